/*
 * Lets the user pick a photo from the gallery or camera, shows it in greyscale and turns it into a
 * pixel grid whose size comes from a seek bar; the Next menu item converts the result to a
 * PixelImage and opens it full screen. A picked file is decoded in takeSuccess, shown by
 * showBitmap on the UI thread, and pixelated at the seek bar's midpoint; later sizes are requested
 * when the user releases the thumb. pixelate hands work to the pixelate library and sets the
 * pixelating flag, which stays set until a(Bitmap, int) stores the returned bitmap and displays
 * it. The stored pixelatedBitmap is what the conversion on Next reads.
 */
package com.minovex.sandbox.ui.create.imp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jph.takephoto.model.TResult;
import com.minovex.sandbox.App;
import sandbox.pixel.number.coloring.book.page.art.free.R;
import com.minovex.sandbox.util.common.ScreenUtil;
import com.minovex.sandbox.core.analytics.Analytics;
import com.minovex.sandbox.core.convert.PixelImageConverter;
import com.minovex.sandbox.common.event.ImportDoneEvent;
import com.minovex.sandbox.common.ui.FullActivity;
import com.minovex.sandbox.common.ui.PickImageFragment;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.model.common.simple.SimpleObserver;
import com.xw.repo.BubbleSeekBar;

import org.greenrobot.eventbus.EventBus;

public class ImportFragment extends PickImageFragment implements View.OnClickListener, nl.dionsegijn.pixelate.a_2 {
    private ImageView imageView;
    private BubbleSeekBar seekBar;

    /**
     * Source for every pixelation; null until a photo is decoded, and while null pixelate does
     * nothing.
     */
    private Bitmap originalBitmap;
    private Bitmap pixelatedBitmap;
    /**
     * Last size passed to pixelate; only used for the analytics bundle on Next.
     */
    private int pixelSize;
    /**
     * Set by pixelate and cleared in a(Bitmap, int); while set, further pixelate requests are
     * dropped, not queued.
     */
    private boolean pixelating;

    private View rootView;

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_import, container, false);
        initToolbar();
        initImageView();
        initSeekBar();
        rootView.findViewById(R.id.gallery).setOnClickListener(this);
        rootView.findViewById(R.id.camera).setOnClickListener(this);
        final ScrollView scrollView = rootView.findViewById(R.id.scrollView);
        // Posted so the scroll runs after layout, when the content height is known.
        scrollView.post(() -> scrollToBottom(scrollView));
        Analytics.logEvent(Analytics.PAGE_IMPORT, Analytics.EVENT_CATEGORY, "show");

        return rootView;
    }

    private static void scrollToBottom(final ScrollView scrollView) {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void initSeekBar() {
        seekBar = rootView.findViewById(R.id.seekbar);
        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int i, float v) {
                int color;
                // Colours the thumb by which third of the range it is in, e.g. min 10, max 70:
                // v=25 gives 15 ≤ 20 (green), v=45 gives 35 ≤ 40 (indicator colour), v=60 is red.
                float relativeValue = v - seekBar.getMin();
                float totalRange = seekBar.getMax() - seekBar.getMin();
                if (relativeValue <= totalRange / 3) {
                    color = getResources().getColor(R.color.import_seek_bar_green);
                } else if (relativeValue <= totalRange * 2 / 3) {
                    color = getResources().getColor(R.color.tabIndicatorColor);
                } else {
                    color = getResources().getColor(R.color.import_seek_bar_red);
                }
                seekBar.setSecondTrackColor(color);
                seekBar.setThumbColor(color);
                seekBar.setBubbleColor(color);
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int i, float v) {
                // Pixelates only when the thumb is released, not on every drag step.
                pixelate(i);
            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int i, float v) {
            }
        });
    }

    private void initImageView() {
        imageView = rootView.findViewById(R.id.image);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        // Makes the image as tall as the screen, so the page scrolls to reach the controls below
        // it.
        lp.height = ScreenUtil.getScreenHeight(getContext());
        imageView.setLayoutParams(lp);
    }

    private void initToolbar() {
        setHasOptionsMenu(true);
        showMessage(getString(R.string.import_title));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.edit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.next) {
            Bundle bundle = new Bundle();
            bundle.putString("size", String.valueOf(pixelSize));
            Analytics.logEvent(Analytics.PAGE_IMPORT, Analytics.EVENT_CATEGORY, "next", bundle);
            // Analytics is logged even when no photo has been pixelated, in which case Next does
            // nothing else.
            if (pixelatedBitmap != null) {
                final MaterialDialog progressDialog =
                        new MaterialDialog.Builder(getActivity()).content(R.string.tip_doing).progress(true, 0).cancelable(false).canceledOnTouchOutside(false).show();
                // The emitted value only triggers the chain; conversion runs on the io scheduler
                // and the result is delivered on the main thread.
                Observable.just("")
                        .subscribeOn(Schedulers.io())
                        .map(o -> ImportFragment.this.createPixelImage((String) o))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SimpleObserver<PixelImage>() {
                            @Override
                            public void onNext(@NonNull PixelImage pixelImage) {
                                finishWithImage(pixelImage);
                            }

                            public void finishWithImage(PixelImage pixelImage) {
                                // The dialog is dismissed before this activity finishes; the new
                                // activity is started through the same activity reference and the
                                // event is posted afterwards.
                                progressDialog.dismiss();
                                getActivity().finish();
                                FullActivity.start(getActivity(), null, "import", false, pixelImage);
                                EventBus.getDefault().post(new ImportDoneEvent());
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                // On failure the dialog closes and the user stays on this screen
                                // with the current image.
                                progressDialog.dismiss();
                            }
                        });
            }
        }
        // Every item is reported as handled, including ones other than Next.
        return true;
    }

    private PixelImage createPixelImage(String path) throws Exception {
        // Reads the pixelatedBitmap field as it is when the io thread runs; the path argument is
        // not used.
        return PixelImageConverter.convert(App.instance, pixelatedBitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.gallery:
            Analytics.logEvent(Analytics.PAGE_IMPORT, Analytics.EVENT_CATEGORY, "picture");
            // true picks from the gallery and false from the camera, per the two buttons.
            pickPhoto(true);
            break;
        case R.id.camera:
            Analytics.logEvent(Analytics.PAGE_IMPORT, Analytics.EVENT_CATEGORY, "camera");
            pickPhoto(false);
            break;
        }
    }

    @Override public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            Analytics.logEvent(Analytics.PAGE_IMPORT, Analytics.EVENT_CATEGORY, "back");
        }
        return super.handleKeyEvent(keyCode, event);
    }

    @Override public void takeSuccess(TResult result) {
        // If the file cannot be decoded the bitmap is null, so showBitmap clears originalBitmap
        // and pixelate returns without work.
        final Bitmap bitmap = BitmapFactory.decodeFile(result.getImage().getOriginalPath());
        imageView.post(() -> showBitmap(bitmap));
    }

    private void showBitmap(Bitmap bitmap) {
        // 黑白
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 greys only what the ImageView shows; the stored bitmaps keep their colours
        // for conversion.
        matrix.setSaturation(0);
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
        originalBitmap = bitmap;

        // Starts at the middle of the range, e.g. min 10 and max 70 give 40.
        int progress = (int) ((seekBar.getMin() + seekBar.getMax()) / 2f);
        pixelate(progress);
        seekBar.setProgress(progress);

        rootView.findViewById(R.id.tip).setVisibility(View.GONE);
        ((View) seekBar.getParent()).setVisibility(View.VISIBLE);
    }

    private void pixelate(int size) {
        if (pixelating || originalBitmap == null) {
            return;
        }
        pixelSize = size;
        pixelating = true;
        // Scales to a square of size*10 per side without filtering, so aspect ratio is not kept;
        // size 30 gives 300 by 300.
        pixelatedBitmap = Bitmap.createScaledBitmap(originalBitmap, size * 10, size * 10, false);
        // Passes the full bitmap bounds, this fragment as the listener and the size to the
        // library's pixelation call.
        new nl.dionsegijn.pixelate.b_2(pixelatedBitmap)
                .a(0, 0, pixelatedBitmap.getWidth(), pixelatedBitmap.getHeight())
                .a(this)
                .a(size)
                .a();
    }

    @Override public void a(Bitmap bitmap, int i) {
        pixelating = false;
        // Replaces the scaled input with the returned bitmap, so Next converts the pixelated
        // result; the int argument is ignored.
        pixelatedBitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    public static ImportFragment newInstance() {
        return new ImportFragment();
    }
}
