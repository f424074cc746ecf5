/*
 * Carries the views, image, category and context captured when the dialog was built, and forwards
 * the dismiss event to UnlockDialog.handleDismiss. That method releases the GIF drawable, logs the
 * cancel event and restores immersive mode.
 */
package rewarddialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ImageView;

import com.minovex.sandbox.common.widget.WatchVideoButton;
import com.minovex.sandbox.model.common.pixel.PixelImage;

public final class DismissListener implements DialogInterface.OnDismissListener {

    public final ImageView imageView;
    public final WatchVideoButton button;
    public final PixelImage image;
    public final String categoryId;
    /**
     * Kept as a plain Context; the immersive-mode step runs only when it is an Activity.
     */
    public final Context activityContext;

    public final UnlockDialog owner;

    public DismissListener(UnlockDialog owner, ImageView imageView, WatchVideoButton button,
                    PixelImage image, String categoryId, Context activityContext) {
        this.owner = owner;
        this.imageView = imageView;
        this.button = button;
        this.image = image;
        this.categoryId = categoryId;
        this.activityContext = activityContext;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        UnlockDialog.handleDismiss(owner, imageView, button, image, categoryId, activityContext, dialog);
    }
}
