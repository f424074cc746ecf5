/*
 * Draws a new bitmap with an older one laid over its lower part. Progress sets how much of the
 * height, from the bottom up, still shows the old bitmap, and the alpha fraction sets its opacity;
 * both are read only in draw, so callers must invalidate after changing them.
 */
package app.reveal;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RevealDrawable extends BitmapDrawable {
    @Nullable
    private Bitmap previousBitmap;

    private float progress = 1;
    private float alpha = 1;
    private final Paint paint;

    public RevealDrawable(@NonNull Resources res, @Nullable Bitmap previousBitmap, @NonNull Bitmap bitmap) {
        super(res, bitmap);
        this.previousBitmap = previousBitmap;
        this.paint = new Paint();
        paint.setAntiAlias(false);
        // Without anti-aliasing or filtering, scaled pixels keep hard edges.
        paint.setFilterBitmap(false);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        super.draw(canvas); // 绘制新图
        if (previousBitmap != null && progress > 0.001) {
            int w = getBounds().width();
            int h = getBounds().height();
            int saveCount = canvas.save();
            paint.setAlpha((int) (255 * alpha));
            // For h = 200 and progress 0.25 the clip starts at y = 150, leaving the bottom 50
            // pixels; alpha 0.5 gives paint alpha 127.
            canvas.clipRect(0, h * (1 - progress), w, h);
            // Drawn at the canvas origin at its own size, not scaled to the bounds.
            canvas.drawBitmap(previousBitmap, 0, 0, paint);
            canvas.restoreToCount(saveCount);
        }
    }

    public void setAlphaFraction(float alpha) {
        this.alpha = alpha;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    @Override
    public int getOpacity() {
        // Translucent because the overlay may be drawn partly transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void invalidateSelf() {
        super.invalidateSelf();
    }
}
