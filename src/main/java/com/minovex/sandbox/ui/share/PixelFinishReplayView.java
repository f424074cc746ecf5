/*
 * Replays a finished pixel image cell by cell on screen while a background thread encodes the same
 * fill sequence into an MP4 file in the cache. Callers use load() first, which sets the image, the
 * listener, the cell scale and the colour mask. Then prepare() decodes the base bitmap, allocates
 * the replay bitmap and its canvas, builds the VideoRenderer and computes frameStep. startReplay()
 * then fills cells through a postDelayed chain on the UI thread and starts encoding unless an
 * export already finished. The UI thread and the encoder thread share areas, frameStep, scale,
 * stopped, drawBottom, baseBitmap and the colour mask, and stopReplay() ends both loops through
 * the stopped flag.
 */
package com.minovex.sandbox.ui.share;

import app.settings.SettingFragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.minovex.sandbox.model.common.pixel.FillArea;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.model.effect.PixelShape;
import com.minovex.sandbox.utils.base.BitmapUtils;

import video.VideoEncoder;

import popup.ShapeAdapter;

import storage.CacheDirUtils;

import app.render.ShapeBitmapRenderer;

import pl.droidsonroids.gif.GifDrawable;

import java.io.File;
import java.util.List;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class PixelFinishReplayView extends AppCompatImageView {
    /**
     * Pixels per image cell in replayBitmap; stays 1 unless load() finds a coloured image, where
     * it becomes the background side length.
     */
    private int scale = 1;
    /**
     * True while the drawAreas chain is running; onDraw shows the base layer only then.
     */
    private boolean drawing;
    private Bitmap baseBitmap;
    private Bitmap replayBitmap;
    private PixelImage pixelImage;
    private List<FillArea> areas;

    /**
     * Checked by drawAreas and by the encoder loop, so setting it halts both the on-screen replay
     * and the video.
     */
    private boolean stopped;
    private boolean customDrawEnabled = true;

    private Paint paint = new Paint();
    private Matrix matrix = new Matrix();
    private ShapeBitmapRenderer shapeRenderer;

    /**
     * When non-null, loadDisplayBitmap returns this instead of decoding the display image, so both
     * the final overlay and the video's finished frames use the shape rendering.
     */
    private Bitmap shapeBitmap;

    /**
     * SRC_IN keeps the source only where the destination already has alpha, so drawing
     * coloredBitmap with it recolours the cells filled so far and leaves empty cells transparent.
     */
    private PorterDuffXfermode xfermode;
    private Bitmap coloredBitmap;

    private VideoRenderer renderer;

    private Canvas canvas;
    private ReplayCallback listener;

    /**
     * Output path in the cache "video" directory; the constructor deletes it so a file from an
     * earlier run is not left in place.
     */
    private File exportVideoFile = new File(CacheDirUtils.getDir(getContext(), "video"), "my_pixel_art.mp4");

    private boolean exportFinished;
    private boolean drawBottom;
    private Bitmap overlayBitmap;
    /**
     * Number of cells drawn between repaints and between encoded video frames, computed in
     * loadAreas.
     */
    private int frameStep;

    public PixelFinishReplayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        exportVideoFile.delete();
    }


    /**
     * Fills cell i as a scale-by-scale square on replayBitmap; it recurses synchronously until an
     * index divisible by frameStep, then repaints and yields to the main looper, so recursion
     * depth stays below frameStep.
     */
    private void drawAreas(int i) {
        if (stopped) {
            return;
        }
        drawing = true;

        // End of the chain: with decode false, loadDisplayBitmap returns shapeBitmap or null, so
        // the overlay is the shape rendering only when a non-square shape was chosen.
        if (i >= areas.size() || canvas == null) {
            overlayBitmap = loadDisplayBitmap(getWidth(), getHeight(), false);
            drawing = false;
            invalidate();
            if (listener != null) {
                listener.onDrawFinished();
            }
            return;
        }
        FillArea fillArea = areas.get(i);
        paint.setColor(fillArea.color);
        int left = fillArea.x * scale;
        int top = fillArea.y * scale;

        canvas.drawRect(left, top, left + scale, top + scale, paint);
        // Index 0 is always a frame boundary, so the first cell appears at once; with frameStep
        // 50, repaints happen after cells 0, 50, 100 and so on.
        if (i % frameStep == 0) {
            if (coloredBitmap != null) {
                paint.setColor(Color.BLACK);
                paint.setXfermode(xfermode);
                canvas.drawBitmap(coloredBitmap, 0, 0, paint);
                paint.setXfermode(null);
            }
            invalidate();
            // Posting breaks the recursion and gives the view a chance to draw the new frame
            // before the next batch.
            postDelayed(() -> {
                drawNext(i);
            }, 1);
        } else {
            drawAreas(i + 1);
        }
    }

    /**
     * Loads the fill order once and picks a target duration by size, then frameStep = size /
     * (drawTime / 22). For example, 8000 areas give drawTime 3500, 3500/22 = 159, and 8000/159 =
     * 50. Fewer than 136 areas would yield 0, which the max clamps to 1.
     */
    private void loadAreas() {
        if (areas == null) {
            areas = pixelImage.loadAreaSet();
            int drawTime = 4000;
            if (areas.size() < 5000) {
                drawTime = 3000;
            } else if (areas.size() < 10000) {
                drawTime = 3500;
            }
            frameStep = Math.max(areas.size() / (drawTime / 22), 1);
        }
    }

    /**
     * The base image is decoded as mutable RGB_565, while the replay bitmap is ARGB_8888 so
     * unfilled cells stay transparent. If decoding throws, the catch leaves canvas unchanged and a
     * fresh VideoRenderer is still built from replayBitmap.
     */
    private void initBitmaps(PixelImage pixelImage) {
        exportFinished = false;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inMutable = true;
            baseBitmap = BitmapFactory.decodeFile(pixelImage.getInitImageLocalStorageFile().getAbsolutePath(), options);
            replayBitmap = Bitmap.createBitmap(baseBitmap.getWidth() * scale, baseBitmap.getHeight() * scale, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(replayBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new renderer each time means a new encoder thread slot, since startEncoding only
        // refuses when its own thread is still running.
        renderer = new VideoRenderer().initFrame();
    }


    /**
     * Requires load() first, because initBitmaps and loadAreas read pixelImage, scale and
     * coloredBitmap.
     */
    public void prepare() {
        setDrawBottom(SettingFragment.isShowShadingEnabled());
        initBitmaps(pixelImage);
        loadAreas();
    }


    /**
     * Paints the decoded finished image, fitted to the replay bitmap's size, onto the replay
     * canvas; prepare() must have run so replayBitmap and canvas exist.
     */
    public void showDisplayImage() {
        Bitmap displayImage = loadDisplayBitmap(replayBitmap.getWidth(), replayBitmap.getHeight(), true);
        if (displayImage != null) {
            canvas.drawColor(Color.TRANSPARENT);
            canvas.drawBitmap(displayImage, 0, 0, paint);
            invalidate();
        }
    }

    /**
     * Clears the replay bitmap to transparent and turns off filtering so cells stay sharp, then
     * starts the draw chain; encoding starts only while no export has finished since the last
     * prepare() or clearExportFinished().
     */
    public void startReplay() {
        stopped = false;
        overlayBitmap = null;

        paint.setFilterBitmap(false);
        paint.setDither(false);
        paint.setAntiAlias(false);
        if (replayBitmap != null) {
            replayBitmap.eraseColor(0);
        }
        loadAreas();
        drawAreas(0);
        if (!exportFinished) {
            renderer.startEncoding();
        }
    }

    /**
     * The encoder thread then skips the GIF and ending frames, leaves exportFinished unset and
     * still stops the encoder and notifies the listener.
     */
    public void stopReplay() {
        stopped = true;
        drawing = false;
    }


    /**
     * Fits the replay bitmap centred in the view with one ratio. For example, a 1080-pixel view
     * and a 2000-pixel replay (100 cells at scale 20) give a ratio of 0.54. The base layer holds
     * one pixel per cell, so it is scaled by ratio*scale (10.8) to cover the same area.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!customDrawEnabled) {
            return;
        }
        int w = getWidth();
        int h = getHeight();

        if (replayBitmap == null) {
            return;
        }

        int replayW = replayBitmap.getWidth();
        int replayH = replayBitmap.getHeight();

        float ratio = Math.min(w * 1f / replayW, h * 1f / replayH);
        if (paint != null) {
            paint.setAlpha(0xFF);
            paint.setFilterBitmap(false);
        }

        // The base layer covers the same area as the replay, and is drawn only while a replay is
        // running.
        if (baseBitmap != null && drawBottom && drawing) {
            matrix.setScale(ratio * scale, ratio * scale);
            matrix.postTranslate((w - ratio * replayW) / 2, (h - ratio * replayH) / 2);
            canvas.drawBitmap(baseBitmap, matrix, paint);
        }

        if (replayBitmap != null) {
            matrix.setScale(ratio, ratio);

            matrix.postTranslate((w - replayW * ratio) / 2, (h - ratio * replayH) / 2);

            canvas.drawBitmap(replayBitmap, matrix, paint);
        }
        // The overlay has its own size, so it gets its own fit ratio, and filtering is enabled
        // because it is a smooth rendering rather than blocky cells.
        if (overlayBitmap != null) {
            paint.setFilterBitmap(true);
            paint.setDither(true);
            paint.setAntiAlias(true);

            float ratio2 = Math.min(w * 1f / overlayBitmap.getWidth(), h * 1f / overlayBitmap.getHeight());
            matrix.setScale(ratio2, ratio2);
            matrix.postTranslate((w - overlayBitmap.getWidth() * ratio2) / 2,
                    (h - ratio2 * overlayBitmap.getHeight()) / 2);
            canvas.drawBitmap(overlayBitmap, matrix, paint);
        }
    }

    // the height is always forced to the measured width
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.EXACTLY | MeasureSpec.getSize(widthMeasureSpec));
    }

    /**
     * With decode true, it decodes the display image to roughly viewW by viewH and rescales it if
     * the size differs, keeping the unscaled bitmap on OutOfMemoryError. With decode false, it
     * only reads bounds and returns null unless shapeBitmap is set.
     */
    public Bitmap loadDisplayBitmap(int viewW, int viewH, boolean decode) {
        if (shapeBitmap != null) {
            return shapeBitmap;
        }
        Bitmap bitmap = null;
        if (decode) {
            bitmap = BitmapUtils.decodeFile(pixelImage.getDisplayImageLocalStorageFile().getAbsolutePath(), viewW, viewH);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pixelImage.getDisplayImageLocalStorageFile().getAbsolutePath(), options);
        }
        if (bitmap != null && (bitmap.getWidth() != viewW || bitmap.getHeight() != viewH)) {
            try {
                bitmap = BitmapUtils.scale(bitmap, viewW, viewH);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Square shapes clear both the shape bitmap and the overlay; other shapes are rendered once
     * and shown as the overlay. Requires load() to have created shapeRenderer.
     */
    public void setShapeBitmap(PixelShape shape) {
        if (ShapeAdapter.isSquareShape(shape)) {
            shapeBitmap = null;
            overlayBitmap = null;
        } else {
            shapeBitmap = shapeRenderer.render(shape);
            overlayBitmap = shapeBitmap;
        }
        invalidate();
    }

    /**
     * Coloured images use a larger cell scale plus the SRC_IN mask so replayed cells take their
     * colours from the coloured image.
     */
    public void load(PixelImage pixelImage, ReplayCallback listener) {
        this.pixelImage = pixelImage;
        this.listener = listener;
        shapeRenderer = new ShapeBitmapRenderer(pixelImage, false);
        if (pixelImage.isColored()) {
            scale = pixelImage.getBackgroundSideLength();
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
            coloredBitmap = BitmapFactory.decodeFile(pixelImage.getColoredImageLocalStorageFile().getAbsolutePath());
        }
    }

    /**
     * Continues the chain with the next index after the posted delay.
     */
    private void drawNext(int i) {
        drawAreas(i + 1);
    }


    public File getExportVideoFile() {
        return exportVideoFile;
    }

    public void setDrawBottom(boolean drawBottom) {
        this.drawBottom = drawBottom;
    }


    /**
     * onDrawFinished runs on the UI thread at the end of drawAreas; onExportFinished is posted to
     * the UI thread from the encoder thread.
     */
    public interface ReplayCallback {
        void onDrawFinished();

        void onExportFinished(boolean success);
    }

    /**
     * When false, onDraw draws only what the ImageView itself draws.
     */
    public void setEnableCustomDraw(boolean customDrawEnabled) {
        this.customDrawEnabled = customDrawEnabled;
    }

    public boolean isDrawing() {
        return drawing;
    }

    public boolean isExportFinished() {
        return exportFinished;
    }

    /**
     * Lets the next startReplay encode the video again.
     */
    public void clearExportFinished() {
        exportFinished = false;
    }

    /**
     * Renders the replay into an encoder-sized frame on its own thread, reusing the view's areas,
     * frameStep and mask.
     */
    private class VideoRenderer {
        private int frameWidth;
        private int frameHeight;
        private Bitmap frame;
        private Canvas frameCanvas;
        private Paint framePaint;
        private VideoEncoder encoder;
        private Thread thread;
        private final Matrix frameMatrix = new Matrix();

        /**
         * Coloured images already hold scale pixels per cell, so the frame matches the replay
         * size; otherwise each cell becomes 10 pixels. Odd sizes are bumped to even ones, for
         * example 101 becomes 102.
         */
        private VideoRenderer initFrame() {
            try {
                if (coloredBitmap != null) {
                    frameWidth = replayBitmap.getWidth();
                    frameHeight = replayBitmap.getHeight();
                } else {
                    frameWidth = replayBitmap.getWidth() * 10;
                    frameHeight = replayBitmap.getHeight() * 10;
                }
                frameWidth = frameWidth % 2 != 0 ? frameWidth + 1 : frameWidth;
                frameHeight = frameHeight % 2 != 0 ? frameHeight + 1 : frameHeight;

                frame = Bitmap.createScaledBitmap(replayBitmap, frameWidth, frameHeight, true);
                frameCanvas = new Canvas(frame);
                framePaint = new Paint();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return this;
        }

        private void drawAreaToFrame(FillArea area, Canvas canvas) {
            if (canvas == null) {
                return;
            }
            // Maps scale 1 to the 10-pixel cells used by initFrame for uncoloured images.
            int scale = PixelFinishReplayView.this.scale == 1 ? 10 : PixelFinishReplayView.this.scale;
            framePaint.setColor(area.color);
            int left = area.x * scale;
            int top = area.y * scale;
            canvas.drawRect(left, top, left + scale, top + scale, framePaint);
        }

        /**
         * Returns early while a previous encoding thread is alive; the thread clears itself when
         * it ends.
         */
        private void startEncoding() {
            if (thread != null) {
                return;
            }
            thread = new Thread() {
                @Override
                public void run() {
                    try {
                        encoder = new VideoEncoder(exportVideoFile,
                                frameWidth,
                                frameHeight, 125_000);
                        encoder.start();

                        Canvas tempCanvas = null;
                        Bitmap tempBitmap = null;

                        // For coloured images, the white and base layers go into a separate copy
                        // each frame so the mask only touches the cells; otherwise the frame is
                        // filled with white and the base is drawn once and then painted over.
                        if (coloredBitmap != null) {
                            tempBitmap = frame.copy(frame.getConfig(), true);
                            tempCanvas = new Canvas(tempBitmap);
                        } else {
                            frameCanvas.drawColor(Color.WHITE);
                            if (baseBitmap != null && drawBottom) {
                                float scale = frameWidth * 1f / baseBitmap.getWidth();
                                frameMatrix.setScale(scale, scale);
                                frameCanvas.drawBitmap(baseBitmap, frameMatrix, framePaint);
                            }
                        }

                        // draw pixel image
                        for (int i = 0; i < areas.size() && !stopped; i++) {
                            FillArea fillArea = areas.get(i);
                            drawAreaToFrame(fillArea, frameCanvas);
                            if (i % frameStep == 0) {
                                // Recolours the filled cells through the mask, then composites
                                // white, the optional base and the cells into tempBitmap for
                                // encoding.
                                if (tempCanvas != null) {
                                    framePaint.setColor(Color.BLACK);
                                    framePaint.setXfermode(xfermode);

                                    frameCanvas.drawBitmap(coloredBitmap, 0, 0, framePaint);
                                    framePaint.setXfermode(null);
                                    tempCanvas.drawColor(Color.WHITE);

                                    if (baseBitmap != null && drawBottom) {
                                        float scale = frameWidth * 1f / baseBitmap.getWidth();
                                        frameMatrix.setScale(scale, scale);
                                        tempCanvas.drawBitmap(baseBitmap, frameMatrix, framePaint);
                                    }

                                    tempCanvas.drawBitmap(frame, 0, 0, framePaint);
                                    encoder.addFrame(tempBitmap);
                                } else {
                                    encoder.addFrame(frame);
                                }
                            }

                        }

                        // The GIF loops and ending frames are added only when the replay ran to
                        // completion.
                        if (!stopped) {
                            if (pixelImage.isGIF()) {
                                // end with gif animation
                                GifDrawable gifDrawable = null;
                                try {
                                    gifDrawable = new GifDrawable(pixelImage.getGIFImageLocalStorageFile().getAbsolutePath());
                                    gifDrawable.setFilterBitmap(false);
                                    // Plays the GIF three times, seeking to the running sum of
                                    // frame durations so each frame is captured in order.
                                    for (int loop = 1; loop <= 3; loop++) {
                                        int videoTime = 0;
                                        for (int i = 0; i < gifDrawable.getNumberOfFrames(); i++) {
                                            gifDrawable.seekTo(videoTime);
                                            Bitmap gifFrame = Bitmap.createScaledBitmap(gifDrawable.getCurrentFrame(), frame.getWidth(), frame.getHeight(), true);
                                            encoder.addFrame(gifFrame);
                                            videoTime += gifDrawable.getFrameDuration(i);
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // add the finished image and the ending frames
                            try {
                                // Adds 24 frames of the finished image, then 24 frames of the
                                // ending resource when it decodes. An exception here is caught
                                // locally, so exportFinished is still set.
                                Bitmap displayBitmap = loadDisplayBitmap(frameWidth, frameHeight, true);
                                if (displayBitmap.getWidth() != frameWidth || displayBitmap.getHeight() != frameHeight) {
                                    displayBitmap = Bitmap.createScaledBitmap(displayBitmap, frameWidth, frameHeight, false);
                                }
                                int i = 0;
                                while (i < 24) {
                                    encoder.addFrame(displayBitmap);
                                    i++;
                                }
                                Bitmap endBitmap;
                                try {
                                    endBitmap = BitmapUtils.decodeResource(R.drawable.video_ending, frameWidth, frameHeight);
                                    if (endBitmap != null) {
                                        if (endBitmap.getWidth() != frameWidth || endBitmap.getHeight() != frameHeight) {
                                            endBitmap = BitmapUtils.scale(endBitmap, frameWidth, frameHeight);
                                        }
                                    }
                                } catch (OutOfMemoryError error) {
                                    endBitmap = null;
                                }
                                if (endBitmap != null) {
                                    for (i = 0; i < 24; i++) {
                                        encoder.addFrame(endBitmap);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            exportFinished = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            // Stops the encoder whether the loop completed, stopped early or
                            // threw.
                            encoder.stop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    encoder = null;
                    // Clearing the thread lets a later startEncoding on this renderer run again.
                    thread = null;
                    // Delivers the result on the UI thread, since the listener may touch views.
                    post(() -> {
                        if (listener != null) {
                            listener.onExportFinished(exportFinished);
                        }
                    });
                }
            };
            thread.start();
        }
    }

}
