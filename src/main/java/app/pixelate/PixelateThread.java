package app.pixelate;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * One-shot worker: draws blocks straight into the given bitmap, then posts that same bitmap to the
 * callback.
 */
class PixelateThread extends Thread {
    private Paint paint;
    private Bitmap bitmap;
    private double scale, regionWidth, regionHeight;
    private int width, height; // bitmap
    private PixelateCallback callback;
    private boolean running = false;
    private int regionX = -1, regionY = -1;

    public PixelateThread() {
        paint = new Paint();
    }

    private void drawPixels(Canvas canvas) {
        // Start to draw a subbitmap on a selected target region.
        double chunkSize, calcScale, beginX = 0, beginY = 0;
        // Region mode needs both x and y above 0; 0 or -1 pixelates the whole bitmap.
        if (regionX > 0 && regionY > 0) {
            // Calculate pixel size according to the specified scale of the view,
            // rather than the scale of the original bitmap.
            chunkSize = regionWidth / scale;
            // Example: regionWidth 240, scale 12 gives chunkSize 20; regionHeight 100 gives 5
            // rows.
            calcScale = Math.ceil(regionHeight / chunkSize);
            // Compute right starting x and y.
            double beginAlignedX = Math.floor(regionX / chunkSize);
            double beginAlignedY = ((int)Math.floor(regionY / chunkSize)) * chunkSize;
            // Start coordinates are snapped down to a multiple of chunkSize, then moved up by
            // half regionHeight and left by half regionWidth.
            beginY = beginAlignedY - regionHeight / 2;
            beginX = (int)beginAlignedX * chunkSize - regionWidth / 2;
        } else {
            // Pixelate the whole bitmap.
            chunkSize = width / scale;
            regionHeight = chunkSize;
            calcScale = Math.ceil(height / chunkSize);
        }

        double pos_x, pos_y, x ,y;
        for (int row = 0; row < calcScale; row++) {
            y = beginY + row * chunkSize;
            for (int col = 0; col < scale; col++) {
                x = beginX + col * chunkSize;
                pos_x = x + chunkSize/2;
                pos_y = y + chunkSize/2;
                // Each block takes the colour of the source pixel at its centre; blocks whose
                // centre lies outside the bitmap are skipped.
                if ((pos_x < width && pos_x >= 0) && (pos_y < height && pos_y >= 0)) {
                    int pixel = bitmap.getPixel((int)pos_x, (int)pos_y);
                    paint.setColor(pixel);

                    // Draw the current pixelated block onto the bitmap.
                    canvas.drawRect((float)x, (float)y, (float)(x + chunkSize), (float)(y + chunkSize), paint);
                }
            }
        }
        // callback must be set before start(); it is invoked without a null check.
        running = false;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPixelated(bitmap, (int)scale);
            }
        });
    }

    public void setRegion(int x, int y, int width, int height) {
        regionX = x;
        regionY = y;
        regionWidth = width;
        regionHeight = height;
    }

    public void setBitmap(@NonNull Bitmap bmp) {
        bitmap = bmp;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    @Override
    public void run() {
        if (!isRunning()) {
            running = true;
            drawPixels(new Canvas(bitmap));
        }
    }

    @Override
    public synchronized void start() {
        super.start();
    }

    boolean isRunning() {
        return running;
    }

    public void setPixelSize(int size) {
        // Sizes below 2 become 1, meaning a single block across the width.
        scale = size > 1 ? size : 1d;
    }

    public void setCallback(PixelateCallback callback) {
        this.callback = callback;
    }
}
