// Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif), whose decoder is native code
// the JVM host cannot load. It decodes the GIF's bytes with Glide's pure-Java StandardGifDecoder and
// draws the current frame. It plays from its creation: each frame is shown for the delay the file
// gives it (divided by the speed) on the main looper, loops are counted against the loop count (the
// file's own until set; 0 plays forever), and each listener is told as a loop ends.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GifDrawable extends Drawable {

    private static final GifDecoder.BitmapProvider BITMAPS = new GifDecoder.BitmapProvider() {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    };

    private final StandardGifDecoder decoder = new StandardGifDecoder(BITMAPS);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable nextFrame = this::showNextFrame;
    private final List<AnimationListener> listeners = new CopyOnWriteArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    private volatile Bitmap frame;
    private volatile boolean running;
    private float speed = 1f;
    private int loopCount;
    private int completedLoops;

    /** The GIF file at the given path; IOException if it cannot be read or is no GIF. */
    public GifDrawable(String filePath) throws IOException {
        this(Files.readAllBytes(Paths.get(filePath)));
    }

    private GifDrawable(byte[] bytes) throws IOException {
        if (decoder.read(bytes) != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
            throw new IOException("not a GIF");
        }
        loopCount = decoder.getTotalIterationCount();
        decoder.advance();
        frame = decoder.getNextFrame();
        start();
    }

    /** The GIF of a raw or drawable resource, or null if it cannot be read or is no GIF. */
    public static GifDrawable createFromResource(Resources res, int id) {
        try (InputStream in = res.openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new GifDrawable(out.toByteArray());
        } catch (IOException | Resources.NotFoundException e) {
            return null;
        }
    }

    /** Plays on from the current frame; a recycled or played-out animation stays as it is. */
    public void start() {
        if (running || frame == null || (loopCount != 0 && completedLoops >= loopCount)) {
            return;
        }
        running = true;
        scheduleNextFrame();
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(nextFrame);
    }

    public void pause() {
        stop();
    }

    /** Stops the animation and drops its frame; it draws nothing after. */
    public void recycle() {
        stop();
        frame = null;
    }

    /** How many loops play before the animation stops; 0 plays it forever. */
    public void setLoopCount(int loopCount) {
        // No range check here, unlike the library's setLoopCount, which throws
        // IllegalArgumentException outside 0 to 65535. A negative count makes start() return at
        // once, since completedLoops 0 is already at least the count.
        this.loopCount = loopCount;
    }

    /** Frames are shown for their delay divided by the factor. */
    public void setSpeed(float factor) {
        // No check here, unlike the library, which throws IllegalArgumentException for a factor
        // that is not positive. With 0, delay / speed becomes Infinity (NaN for a zero delay), and
        // the cast in scheduleNextFrame turns that into Long.MAX_VALUE (or 0).
        speed = factor;
    }

    public int getNumberOfFrames() {
        return decoder.getFrameCount();
    }

    public synchronized int getCurrentFrameIndex() {
        return decoder.getCurrentFrameIndex();
    }

    /** The delay of the frame at the index, in milliseconds. */
    public int getFrameDuration(int index) {
        // An index outside the frames gives Glide's -1 here, where the library throws
        // IndexOutOfBoundsException.
        return decoder.getDelay(index);
    }

    public synchronized Bitmap getCurrentFrame() {
        return frame;
    }

    /**
     * Shows the frame that plays at the given time of a loop, in milliseconds from its start; a
     * running animation goes on from there.
     */
    public void seekTo(int position) {
        // A negative position shows frame 0 here, where the library throws
        // IllegalArgumentException.
        synchronized (this) {
            decoder.resetFrameIndex();
            decoder.advance();
            Bitmap shown = decoder.getNextFrame();
            int end = decoder.getDelay(0);
            while (end <= position && decoder.getCurrentFrameIndex() < decoder.getFrameCount() - 1) {
                decoder.advance();
                shown = decoder.getNextFrame();
                end += decoder.getDelay(decoder.getCurrentFrameIndex());
            }
            frame = shown;
        }
        if (running) {
            handler.removeCallbacks(nextFrame);
            scheduleNextFrame();
        }
        invalidateSelf();
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    public void removeAnimationListener(AnimationListener listener) {
        listeners.remove(listener);
    }

    private synchronized void scheduleNextFrame() {
        int delay = decoder.getDelay(decoder.getCurrentFrameIndex());
        handler.postDelayed(nextFrame, (long) (delay / speed));
    }

    private void showNextFrame() {
        boolean loopEnded;
        synchronized (this) {
            if (!running) {
                return;
            }
            loopEnded = decoder.getCurrentFrameIndex() == decoder.getFrameCount() - 1;
            if (loopEnded) {
                completedLoops++;
            }
            if (loopEnded && loopCount != 0 && completedLoops >= loopCount) {
                running = false;
            } else {
                decoder.advance();
                frame = decoder.getNextFrame();
            }
        }
        invalidateSelf();
        if (loopEnded) {
            for (AnimationListener listener : listeners) {
                listener.onAnimationCompleted(completedLoops - 1);
            }
        }
        if (running) {
            scheduleNextFrame();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap shown = frame;
        if (shown != null) {
            canvas.drawBitmap(shown, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return decoder.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return decoder.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        paint.setFilterBitmap(filter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
