/*
 * TextView that overlays a circular progress ring on its normal text. The ring is a full grey
 * track circle plus a green arc whose sweep is proportional to progress, starting at 12 o'clock
 * and running clockwise. It is drawn only for progress strictly between 0 and 100; at either end
 * only the text shows. setProgress stores the value and requests a redraw.
 */
package com.minovex.sandbox.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * 带环形圆的textview
 */
public class ProgressTextView extends AppCompatTextView {
    private Paint trackPaint;
    private Paint progressPaint;
    /**
     * Ring thickness, taken from the s2 dimension. Both paints use it, with round caps.
     */
    private int strokeWidth;
    private final RectF arcBounds = new RectF();
    private int progress;

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ProgressTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.s2);
        trackPaint = new Paint();
        trackPaint.setColor(0xFFD8D8D8);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(0xFF5FDA57);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Values 0 and 100 skip the ring entirely, so a complete ring is never drawn.
        if (progress != 0 && progress != 100) {
            int width = getWidth();
            int height = getHeight();
            // The radius is reduced by half the stroke so the stroke stays inside the view: 100 px
            // wide with a 4 px stroke gives radius 48.
            canvas.drawCircle((float) width / 2.0F, (float) height / 2.0F, Math.min(width, height) / 2.0F - (float) this.strokeWidth / 2.0F, this.trackPaint);
            this.arcBounds.set((float) this.strokeWidth / 2.0F, (float) this.strokeWidth / 2.0F, (float) width - (float) this.strokeWidth / 2.0F, (float) height - (float) this.strokeWidth / 2.0F);
            // Sweep is 360 * progress / 100 starting from -90 degrees, so progress 25 sweeps 90
            // degrees to 3 o'clock. Values outside 0 to 100 are not clamped.
            canvas.drawArc(this.arcBounds, -90.0F, 360.0F * ((float) this.progress / 100.0F), false, this.progressPaint);

        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate lets callers update the progress from a thread other than the UI thread.
        postInvalidate();
    }
}
