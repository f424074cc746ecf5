/*
 * Receives a finished bitmap together with the pixel size used to produce it.
 */
package app.pixelate;

import android.graphics.Bitmap;

public interface PixelateCallback {
    void onPixelated(Bitmap processedBitmap, int pixelSize);
}
