package app.pixelate;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.NonNull;

/**
 * Runs pixelation on a background PixelateThread and hands the result to an ImageView and the
 * callback on the main thread.
 */
public class Pixelator implements PixelateCallback{

    private PixelateThread worker;
    private Bitmap bitmap;
    private int pixelSize = 12;
    private PixelateCallback callback;
    private boolean showOnView = true;
    private ImageView imageView;
    private int regionX, regionY, regionWidth, regionHeight = -1;

    public Pixelator(@NonNull Bitmap bitmap) {
        worker = new PixelateThread();
        setBitmap(bitmap);
    }

    public void startPixelate() {
        // A thread can only be started once, so a used worker is replaced too
        if (worker == null || worker.isRunning() || worker.getState() != Thread.State.NEW) {
            worker = new PixelateThread();
        }
        // Each run draws into its own copy, so neither a running worker's bitmap nor one already
        // shown is drawn into again.
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        worker.setBitmap(bitmap);
        worker.setPixelSize(pixelSize);
        // A region is forwarded only when neither x nor y is -1.
        if (regionX != -1 && regionY != -1) {
            worker.setRegion(regionX, regionY, regionWidth, regionHeight);
        }
        worker.setCallback(this);
        worker.start();
    }

    public Pixelator setRegion(int x, int y, int width, int height) {
        this.regionX = x;
        this.regionY = y;
        this.regionWidth = width;
        this.regionHeight = height;
        return this;
    }

    @Override
    public void onPixelated(Bitmap processedBitmap, int pixelSize) {
        if (showOnView && imageView != null) {
            imageView.setImageBitmap(processedBitmap);
        }
        if (callback != null) {
            callback.onPixelated(processedBitmap, pixelSize);
        }
    }

    public Pixelator setBitmap(Bitmap bitmap) {
        // The worker draws into a copy of this copy in place, so the caller's bitmap is untouched;
        // calling startPixelate again without a new setBitmap pixelates the previous result.
        this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        return this;
    }

    public Pixelator setPixelSize(int size) {
        this.pixelSize = size;
        return this;
    }

    public Pixelator setCallback(PixelateCallback callback) {
        this.callback = callback;
        return this;
    }
}
