/*
 * Static Bitmap helpers, several public methods being plain aliases of another. The decoders run
 * two BitmapFactory passes over one Options object: bounds first, then pixels at the size
 * sampleSize picks. The blur copies pixels into an int array, runs boxBlur along rows then columns
 * three times, and writes back into a mutable copy.
 */
package com.minovex.sandbox.utils.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.minovex.sandbox.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap loading, scaling, saving and simple pixel effects.
 */
public class BitmapUtils {

    /**
     * Writes the bitmap as PNG, creating the parent folder. False when the bitmap is null or the
     * write fails.
     */
    public static boolean saveAsPng(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        // A failed mkdirs is not checked; the stream then throws FileNotFoundException, an
        // IOException, and the result is false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect; compress's own success flag
            // is returned.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean saveToFile(Bitmap bitmap, File file) {
        return saveAsPng(bitmap, file);
    }

    /**
     * Decodes a bitmap from the app's assets; null when missing or undecodable.
     */
    public static Bitmap loadAssetBitmap(String assetPath) {
        // Needs App.application set; an undecodable stream makes decodeStream return null, which
        // is passed back unchanged.
        try (InputStream in = App.application.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap loadBitmap(String assetPath) {
        return loadAssetBitmap(assetPath);
    }

    /**
     * Scales without filtering, which keeps the hard edges of pixel art.
     */
    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        // Equal size returns the source itself, not a copy, so the caller must not recycle one
        // while still using the other.
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return scale(bitmap, width, height);
    }

    /**
     * Decodes a file at the largest power-of-two reduction that stays at least width x height.
     */
    public static Bitmap decodeFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeResource(int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(App.application.getResources(), resId, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(App.application.getResources(), resId, options);
    }

    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        // Non-positive targets mean no reduction. If the bounds pass failed, outWidth is -1, so
        // the loop never runs and sample stays 1.
        if (width <= 0 || height <= 0) {
            return sample;
        }
        // Example: a 1000x800 image for 200x200: 500x400 fits so 2, 250x200 fits so 4, 125x100
        // fails, giving 4 and a 250x200 decode.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * A copy drawn with the given alpha (0-255); null when the source is null or memory runs out.
     */
    public static Bitmap applyAlpha(Bitmap source, int alpha) {
        if (source == null) {
            return null;
        }
        try {
            Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // Paint alpha scales each pixel's existing alpha, so transparent areas stay
            // transparent.
            paint.setAlpha(alpha);
            canvas.drawBitmap(source, 0, 0, paint);
            return result;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Box blur: the bitmap is reduced by sampling (1 keeps its size), blurred with the radius in
     * pixels, three passes each way. Returns a new bitmap; the source is not changed.
     */
    public static Bitmap blurBitmap(Context context, Bitmap source, int radius, int sampling) {
        if (source == null) {
            return null;
        }
        // Sampling below 1 counts as 1, and each side stays at least one pixel: a 3x3 source at
        // sampling 4 blurs a 1x1 bitmap.
        int s = Math.max(1, sampling);
        int w = Math.max(1, source.getWidth() / s);
        int h = Math.max(1, source.getHeight() / s);
        Bitmap bitmap = Bitmap.createScaledBitmap(source, w, h, true);
        // createScaledBitmap may return the source itself or an immutable bitmap; copying keeps
        // the caller's bitmap unchanged and lets setPixels succeed.
        if (bitmap == source || !bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (radius < 1) {
            return bitmap;
        }
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Three box passes approximate a Gaussian; rows go into tmp and columns back into pixels,
        // so each pass ends in pixels.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, radius, true);
            boxBlur(tmp, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Sliding-window mean along each row or column: after each output it drops the sample r behind
     * and adds the one r+1 ahead, so a line costs O(len) whatever the radius.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            long a = 0, red = 0, g = 0, b = 0;
            int count = 0;
            // Borders are not padded, so count shrinks near them; for example, r=2 at i=0 averages
            // samples 0..2 with count 3.
            for (int i = -r; i <= r; i++) {
                if (i >= 0 && i < len) {
                    int c = in[index(line, i, w, horizontal)];
                    // The unsigned shift keeps alpha in 0-255; the other channels mask off sign
                    // bits with 0xff.
                    a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                    count++;
                }
            }
            for (int i = 0; i < len; i++) {
                // count is at least 1 here because sample i always lies inside its own window.
                out[index(line, i, w, horizontal)] = (int) (a / count) << 24 | (int) (red / count) << 16
                        | (int) (g / count) << 8 | (int) (b / count);
                // Once i is written, dropping i-r and adding i+r+1 leaves the window at
                // i+1-r..i+1+r for the next output.
                int leave = i - r;
                if (leave >= 0) {
                    int c = in[index(line, leave, w, horizontal)];
                    a -= c >>> 24; red -= (c >> 16) & 0xff; g -= (c >> 8) & 0xff; b -= c & 0xff;
                    count--;
                }
                int enter = i + r + 1;
                if (enter < len) {
                    int c = in[index(line, enter, w, horizontal)];
                    a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                    count++;
                }
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        // Both arrays are row-major with stride w: the horizontal pass reads line as y and i as x,
        // the vertical pass the reverse.
        return horizontal ? line * w + i : i * w + line;
    }
}
