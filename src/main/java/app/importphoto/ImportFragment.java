/*
 * Lets the user pick a photo from the gallery or camera, turns it into a square pixel-art preview
 * and hands the result to the editor. takeSuccess decodes the photo and posts showPreview, which
 * stores it and calls scaleBitmap with the seek bar's midpoint. scaleBitmap resizes to a square of
 * ten pixels per cell and starts a Pixelator, and its onPixelated callback shows the result and
 * clears the scaling flag. Releasing the seek bar rescales at the new size. The next menu item
 * builds a PixelImage from scaledBitmap on the IO scheduler, then finishes the activity, opens the
 * editor and posts ImportDoneEvent.
 */
package app.importphoto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import com.minovex.sandbox.common.event.ImportDoneEvent;

import app.core2.EventLogger;

import app.pixelate.PixelateCallback;
import app.pixelate.Pixelator;

import app.schedule.MainScheduler;

import app.ui.list.PhotoPickerFragment;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.model.common.simple.SimpleObserver;
import com.minovex.sandbox.utils.base.DisplayUtils;
import com.xw.repo.BubbleSeekBar;

import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.EventBus;

import java.io.InputStream;

import com.jph.takephoto.model.TResult;

import pixel.PixelImageFactory;

import io.reactivex.Observable;

import io.reactivex.schedulers.Schedulers;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class ImportFragment extends PhotoPickerFragment implements View.OnClickListener, PixelateCallback {

    private View rootView;
    private ImageView previewImage;
    private BubbleSeekBar seekBar;
    /**
     * Latest decoded photo; every rescale starts from it, so repeated size changes do not compound
     * loss.
     */
    private Bitmap sourceBitmap;
    /**
     * Holds the resized bitmap while pixelation runs and the pixelated result after it;
     * buildPixelImage converts whatever is here.
     */
    private Bitmap scaledBitmap;

    /**
     * True while a Pixelator run is in flight; scaleBitmap ignores new sizes until onPixelated
     * clears it.
     */
    private boolean scaling;
    /**
     * Size of the last scale that actually started, logged as the size parameter when next is
     * tapped.
     */
    private int gridSize;

    private void showPreview(Bitmap b) {
        // The grey filter is set on the view, so the bitmaps stay in colour and only the display
        // is grey.
        ColorMatrix originMatrix = new ColorMatrix();
        originMatrix.setSaturation(0);
        previewImage.setColorFilter(new ColorMatrixColorFilter(originMatrix));

        sourceBitmap = b;
        // Midpoint of the range, truncated; e.g. min 20 and max 60 give 40.
        int size = (int) ((seekBar.getMin() + seekBar.getMax()) / 2F);
        scaleBitmap(size);

        seekBar.setProgress(size);
        // The hint is hidden and the seek bar row shown only once a photo exists.
        rootView.findViewById(R.id.tip).setVisibility(View.GONE);
        ((View) seekBar.getParent()).setVisibility(View.VISIBLE);
    }

    private void scaleBitmap(int size) {
        // A request that arrives while scaling is dropped, not queued, so gridSize keeps the size
        // of the run in progress.
        if (!scaling && sourceBitmap != null) {
            gridSize = size;
            scaling = true;
            // Output is always square, e.g. size 40 gives 400x400, so non-square photos are
            // stretched; filtering is off to keep hard edges.
            int w = size * 10;
            int h = size * 10;
            scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, w, h, false);
            Pixelator pixelator = new Pixelator(scaledBitmap);
            // The callback is this fragment's onPixelated, the only place that resets scaling.
            pixelator.setRegion(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight())
                    .setCallback(ImportFragment.this)
                    .setPixelSize(size)
                    .startPixelate();
        }
    }

    private void adjustPreviewHeight() {
        previewImage = rootView.findViewById(R.id.image);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) previewImage.getLayoutParams();
        // Height equals screen width, giving a square box for the square bitmap; the cast requires
        // a LinearLayout parent.
        layoutParams.height = DisplayUtils.getScreenWidth(getContext());
        previewImage.setLayoutParams(layoutParams);
    }

    private void setupSeekBar() {
        seekBar = rootView.findViewById(R.id.seekbar);
        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int i, float v) {
                // The range is split into thirds: green, then tabIndicatorColor, then red. E.g.
                // range 20 to 60 at 35 gives value 15 against a third of 13.3, so the middle
                // colour.
                float value = v - seekBar.getMin();
                float delta = (seekBar.getMax() - seekBar.getMin());
                int c;
                if (value <= delta / 3) {
                    c = getResources().getColor(R.color.import_seek_bar_green);
                } else if (value <= 2 * delta / 3) {
                    c = getResources().getColor(R.color.tabIndicatorColor);
                } else {
                    c = getResources().getColor(R.color.import_seek_bar_red);
                }

                seekBar.setSecondTrackColor(c);
                seekBar.setThumbColor(c);
                seekBar.setBubbleColor(c);
            }

            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int i, float v) {

            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int i, float v) {
                // Only the release rescales, so dragging does not start a pixelation for each
                // step.
                scaleBitmap(i);
            }
        });
    }

    private void setupToolbar() {
        setHasOptionsMenu(true);
        showMessage(getString(R.string.import_title));
    }

    @Override
    public void takeSuccess(TResult t) {
        Bitmap bitmap = null;
        // The content URI is tried first; any exception is swallowed and decoding falls back to
        // the original file path.
        if (t.getImage().rawUri != null) {
            try (InputStream input = getContext().getContentResolver().openInputStream(t.getImage().rawUri)) {
                bitmap = BitmapFactory.decodeStream(input);
            } catch (Exception e) {
            }
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(t.getImage().getOriginalPath());
        }

        Bitmap b = bitmap;
        // Posted through the view so showPreview changes views on the main thread.
        previewImage.post(() -> {
            showPreview(b);
        });
    }

    @Override
    public void onPixelated(Bitmap bitmap, int i) {
        // Clears the flag and replaces scaledBitmap with the pixelated version, which is what next
        // converts.
        scaling = false;
        scaledBitmap = bitmap;
        previewImage.setImageBitmap(bitmap);
    }

    @Override
    public boolean onKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventLogger.logEventWithParams("src_import", "action", "back");
        }
        // Back is only logged here; handling is left to the superclass.
        return super.onKey(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gallery:
                EventLogger.logEventWithParams("src_import", "action", "picture");
                takePhoto(v.getContext(), true);
                break;
            case R.id.camera:
                EventLogger.logEventWithParams("src_import", "action", "camera");
                takePhoto(v.getContext(), false);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.edit, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_import, container, false);
        setupToolbar();
        adjustPreviewHeight();
        setupSeekBar();
        rootView.findViewById(R.id.gallery).setOnClickListener(this);
        rootView.findViewById(R.id.camera).setOnClickListener(this);
        ScrollView scrollView = rootView.findViewById(R.id.scrollView);
        // Posted so the scroll runs after layout, when the content height is known.
        scrollView.post(() -> scrollToBottom(scrollView));
        EventLogger.logEventWithParams("src_import", "action", "show");
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.next) {
            Bundle b = new Bundle();
            b.putString("size", String.valueOf(gridSize));
            EventLogger.logEventAsync("src_import", "action", "next", b);
            // Without a scaled bitmap, the tap is logged but nothing else happens.
            if (scaledBitmap != null) {
                MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                        .content(R.string.tip_doing)
                        .progress(true, 0)
                        .cancelable(false)
                        .canceledOnTouchOutside(false)
                        .show();
                // The PixelImage is built on the IO scheduler and handled on the main thread. The
                // progress dialog cannot be cancelled, and onNext or onError dismisses it.
                Observable.just("")
                        .subscribeOn(Schedulers.io())
                        .map(this::buildPixelImage)
                        .observeOn(MainScheduler.getMainScheduler())
                        .subscribe(new SimpleObserver<PixelImage>() {

                            @Override
                            public void onNext(PixelImage pixelImage) {
                                dialog.dismiss();
                                // The hosting activity is finished first, then the editor is
                                // started with the built image, and listeners are told through
                                // ImportDoneEvent.
                                getActivity().finish();
                                FullActivity.startEditImage(getActivity(), null,
                                        "import", null, false, false,
                                        pixelImage);
                                EventBus.getDefault().post(new ImportDoneEvent());
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure only the dialog closes; the user stays here and can
                                // tap next again.
                                dialog.dismiss();
                            }
                        });
            }
        }
        // Reports every menu item as handled.
        return true;
    }

    private static void scrollToBottom(ScrollView scrollView) {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    private PixelImage buildPixelImage(String s) throws Exception {
        // Reads scaledBitmap at call time on the IO thread, so it converts the most recent
        // pixelated result.
        return PixelImageFactory.create(App.application, scaledBitmap);
    }

    public static ImportFragment newInstance() {
        return new ImportFragment();
    }

}
