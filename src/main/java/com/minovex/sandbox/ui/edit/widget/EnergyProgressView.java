/*
 * Draws a light grey ring that shrinks as progress grows from 0 to 1. setProgress only stores the
 * value, so the owner must invalidate the view to redraw it.
 */
package com.minovex.sandbox.ui.edit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class EnergyProgressView extends View {
    private Paint paint;
    private float progress;

    private RectF arcRect;

    private int strokeWidth;

    public EnergyProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        // The 5 dp stroke is converted to pixels, and half of it later insets the arc so the
        // stroke is not clipped at the edges.
        strokeWidth = (int) (5 * getResources().getDisplayMetrics().density);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setColor(0xFFD5D5D5);
        arcRect = new RectF();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At exactly 1, nothing is drawn.
        if (progress == 1) {
            return;
        }
        // This value is passed as the sweep angle. It is negative, so the arc runs
        // counter-clockwise from 90° at the bottom: progress 0 gives -360 (a full ring), 0.25
        // gives -270 and 0.75 gives -90.
        float startAngle = -360f + 360f * progress;
        float left = strokeWidth / 2.0f;
        float top = strokeWidth / 2.0f;
        float right = getWidth() - strokeWidth / 2.0f;
        // Bottom also uses the width, so the ring is a circle sized to the view's width.
        float bottom = getWidth() - strokeWidth / 2.0f;
        arcRect.set(left, top, right, bottom);
        canvas.drawArc(arcRect, 90, startAngle, false, paint);
    }

    public EnergyProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }


}
