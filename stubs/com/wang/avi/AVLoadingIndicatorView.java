// Stand-in for AVLoadingIndicatorView (com.wang.avi:library, not served): a loading indicator
// drawing the library's default "ball pulse", three dots that grow and shrink in turn while shown.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    private static final long PERIOD_MS = 750;
    private static final long[] DELAYS_MS = {120, 240, 360};
    private static final int DEFAULT_SIZE_DP = 48;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * attrs reach only View here: the library also reads indicatorName and indicatorColor from
     * them, but this stub always draws white ball-pulse dots.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float spacing = 4;
        float radius = (Math.min(width, height) - spacing * 2) / 6;
        float x = getPaddingLeft() + width / 2f - (radius * 2 + spacing);
        float y = getPaddingTop() + height / 2f;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < 3; i++) {
            // Each dot scales 1 -> 0.3 -> 1 over one period, started with its own delay.
            float phase = ((now + PERIOD_MS - DELAYS_MS[i]) % PERIOD_MS) / (float) PERIOD_MS;
            float scale = phase < 0.5f ? 1f - 1.4f * phase : 0.3f + 1.4f * (phase - 0.5f);
            canvas.drawCircle(x + i * (radius * 2 + spacing), y, radius * scale, paint);
        }
        if (getVisibility() == VISIBLE && isAttachedToWindow()) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            invalidate();
        }
    }
}
