/*
 * Confirmation dialog that previews a pixel image before colouring starts and runs a callback when
 * the user confirms. Each show calls loadPreviewImage, which tries the display file, then the init
 * file, and otherwise renders the image's URL through Glide with a colouring transform and shows
 * it grey. The imageLoaded flag gates the colour-now button, so finishIfLoaded dismisses and runs
 * onConfirm only once a preview has arrived. The close icon and back both log closeChooseDialog
 * with the source path, and dismiss releases whichever preview was set.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;

import app.gallery.PixelColoringRenderer;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.utils.anal.ThemeAnalytics;


import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;



import java.io.File;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class PrepareColorDialog extends AppCompatDialog {

    private final PixelImage pixelImage;

    private ImageView previewView;

    /**
     * Set at once for local files, but only in Glide's onResourceReady on the network path; until
     * then confirm taps are ignored.
     */
    private boolean imageLoaded;

    /**
     * Non-null only after the Glide path was taken, which tells dismiss whether to clear a request
     * or just the drawable.
     */
    private ImageViewTarget<?> loadTarget;

    /**
     * May be null; confirming then only closes the dialog.
     */
    private final Runnable onConfirm;

    private final String sourcePath;

    public PrepareColorDialog(Context context, String source, PixelImage pixelImage, Runnable onConfirm) {
        super(context, R.style.Dialog_NoTitle);
        this.pixelImage = pixelImage;
        this.onConfirm = onConfirm;
        this.sourcePath = source;
        // Outside taps do not close it; only the close icon, back or a confirmed tap do.
        setCanceledOnTouchOutside(false);
    }

    private void finishIfLoaded() {
        // Taps that arrive before a preview exists are dropped, not queued.
        if (!imageLoaded) {
            return;
        }
        // Dismissing first releases the preview before the callback moves on.
        dismiss();
        if (onConfirm != null) {
            onConfirm.run();
        }
    }

    private void loadPreviewImage() {
        // Lookup order: the display file is preferred, then the init file, then a network render.
        File file = pixelImage.getDisplayImageLocalStorageFile();
        if (file.exists()) {
            imageLoaded = true;
            Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
            BitmapDrawable drawable = new BitmapDrawable(getContext().getResources(), b);
            // Anti-aliasing and filtering are off to keep pixel edges hard when the small bitmap
            // is scaled up.
            drawable.setAntiAlias(false);
            drawable.setFilterBitmap(false);
            previewView.setImageDrawable(drawable);
        } else {
            file = pixelImage.getInitImageLocalStorageFile();
            if (file.exists()) {
                imageLoaded = true;
                Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
                BitmapDrawable drawable = new BitmapDrawable(getContext().getResources(), b);
                drawable.setAntiAlias(false);
                drawable.setFilterBitmap(false);
                previewView.setImageDrawable(drawable);
            } else {
                // Reset because this runs on every show, and an earlier show may have set it.
                imageLoaded = false;
                ImageViewTarget<Bitmap> target = new ImageViewTarget<Bitmap>(previewView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(App.application.getResources(), resource);
                        bitmapDrawable.setFilterBitmap(false);
                        bitmapDrawable.setAntiAlias(false);
                        ColorMatrix grayMatrix = new ColorMatrix();
                        // Saturation 0 renders the bitmap in grey, unlike the local files, which
                        // show as stored.
                        grayMatrix.setSaturation(0);
                        bitmapDrawable.setColorFilter(new ColorMatrixColorFilter(grayMatrix));
                        previewView.setImageDrawable(bitmapDrawable);
                    }
                };
                // Memory and disk caching are both off, so each show renders again from the URL.
                Glide.with(previewView.getContext())
                        .asBitmap()
                        .load(pixelImage.getFixedRawUrl())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .transform(new PixelColoringRenderer(App.application, pixelImage, false, -1, false, null))
                        .priority(Priority.HIGH)
                        .placeholder(R.drawable.ic_place_holder)
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target,
                                                        boolean isFirstResource) {
                                // Returning false leaves failure handling to Glide; imageLoaded
                                // stays false, so confirming does nothing.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                                           DataSource dataSource, boolean isFirstResource) {
                                imageLoaded = true;
                                // Returning false lets Glide still hand the bitmap to
                                // target.setResource.
                                return false;
                            }
                        }).into(target);
                loadTarget = target;
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (previewView != null) {
            if (loadTarget == null) {
                previewView.setImageDrawable(null);
            } else {
                // Clearing through Glide cancels a pending load and frees its bitmap, instead of
                // only dropping the drawable.
                Glide.with(getContext()).clear(loadTarget);
                loadTarget = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back both closes and logs, the same as the close icon.
        super.onBackPressed();
        ThemeAnalytics.closeChooseDialog(sourcePath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_scene_prepare_color);
        previewView = findViewById(R.id.iv_image);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeAnalytics.closeChooseDialog(sourcePath);
                dismiss();
            }
        });
        findViewById(R.id.tv_color_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishIfLoaded();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The load runs after super.show because previewView is looked up in onCreate, which runs
        // during the first show.
        loadPreviewImage();
    }
}
