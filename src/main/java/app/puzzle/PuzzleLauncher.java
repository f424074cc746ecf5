/*
 * Posts to the handler, checks that the fragment is still active, then shows the preview dialog.
 * Its confirm action calls PixelListAdapter.openImage with fixed source labels and passes onOpened
 * through.
 */
package app.puzzle;

import android.app.Activity;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.utils.base.ContextUtils;

import app.dialog.PrepareColorDialog;
import app.gallery.PixelListAdapter;

/**
 * Offers the unfinished picture again: a preview dialog whose "colour now" opens the colouring
 * screen the way a tap in the library does.
 */
public final class PuzzleLauncher {

    private PuzzleLauncher() {
    }

    public static void openPuzzle(Fragment fragment, Handler handler, PixelImage image, Runnable onOpened) {
        handler.post(() -> {
            // If the fragment has gone by the time the post runs, nothing is shown and onOpened
            // never runs.
            if (!ContextUtils.isFragmentActive(fragment)) {
                return;
            }
            Activity activity = fragment.getActivity();
            new PrepareColorDialog(activity, "library_continue", image, () ->
                    PixelListAdapter.openImage(activity, image, image.is3D(), null, false, false,
                            "square_list", "continue", onOpened)).show();
        });
    }
}
