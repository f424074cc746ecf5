// Stand-in for BubbleSeekBar (com.xw.repo:bubbleseekbar, not served): a seek bar between min and
// max with a coloured track behind the thumb and a bubble showing the progress while dragged. It
// reports the progress to its OnProgressChangedListener while moving, on release, and at the end
// of every change. min, max and progress come from the app attributes bsb_min, bsb_max and
// bsb_progress when the app declares them (defaults 0, 100, 0).
package com.xw.repo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BubbleSeekBar extends View {

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float min;
    private float max;
    private float progress;
    private int trackColor = Color.LTGRAY;
    private int secondTrackColor = 0xFFFF4081;
    private int thumbColor = 0xFFFF4081;
    private int bubbleColor = 0xFFFF4081;
    private boolean dragging;
    private OnProgressChangedListener listener;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        // Only bsb_min, bsb_max and bsb_progress are read, looked up by name at run time; the
        // library also takes its colours, sizes and sections from bsb_ attributes, which here come
        // only from the colour setters.
        min = readFloat(context, attrs, "bsb_min", 0f);
        max = readFloat(context, attrs, "bsb_max", 100f);
        if (max <= min) {
            max = min + 100f;
        }
        progress = clamp(readFloat(context, attrs, "bsb_progress", min));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * density);
    }

    private static float readFloat(Context context, AttributeSet attrs, String name, float fallback) {
        int attrId = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (attrs == null || attrId == 0) {
            return fallback;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attrId});
        try {
            return a.getFloat(0, fallback);
        } finally {
            a.recycle();
        }
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public int getProgress() {
        return Math.round(progress);
    }

    public void setProgress(float progress) {
        this.progress = clamp(progress);
        if (listener != null) {
            listener.onProgressChanged(this, getProgress(), this.progress);
            listener.getProgressOnFinally(this, getProgress(), this.progress);
        }
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public void setSecondTrackColor(int color) {
        secondTrackColor = color;
        invalidate();
    }

    public void setThumbColor(int color) {
        thumbColor = color;
        invalidate();
    }

    public void setBubbleColor(int color) {
        bubbleColor = color;
        invalidate();
    }

    private float clamp(float value) {
        return Math.max(min, Math.min(max, value));
    }

    private float thumbRadius() {
        return 8 * density;
    }

    private float bubbleHeight() {
        return 28 * density;
    }

    private float trackLeft() {
        return getPaddingLeft() + thumbRadius();
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius();
    }

    private float thumbX() {
        return trackLeft() + (trackRight() - trackLeft()) * (progress - min) / (max - min);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bubble's height is reserved inside this view and the bubble is drawn there, whereas
        // the library shows its bubble in a separate floating window above the seek bar.
        int height = (int) (bubbleHeight() + thumbRadius() * 2 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() - getPaddingBottom() - thumbRadius();
        float x = thumbX();
        paint.setStrokeWidth(2 * density);
        paint.setColor(trackColor);
        canvas.drawLine(x, cy, trackRight(), cy, paint);
        paint.setColor(secondTrackColor);
        canvas.drawLine(trackLeft(), cy, x, cy, paint);
        paint.setColor(thumbColor);
        canvas.drawCircle(x, cy, dragging ? thumbRadius() * 1.3f : thumbRadius(), paint);
        if (dragging) {
            float top = getPaddingTop();
            float halfWidth = bubbleHeight() * 0.7f;
            paint.setColor(bubbleColor);
            canvas.drawRoundRect(new RectF(x - halfWidth, top, x + halfWidth, top + bubbleHeight()),
                    bubbleHeight() / 2, bubbleHeight() / 2, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(String.valueOf(getProgress()), x,
                    top + bubbleHeight() / 2 - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    moveTo(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    invalidate();
                    if (listener != null) {
                        listener.getProgressOnActionUp(this, getProgress(), progress);
                        listener.getProgressOnFinally(this, getProgress(), progress);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        float width = trackRight() - trackLeft();
        float value = width <= 0 ? min : min + (max - min) * (x - trackLeft()) / width;
        progress = clamp(value);
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, getProgress(), progress);
        }
    }
}
