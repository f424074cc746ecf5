/*
 * Draws one line of text: a resource string filled with the formatted time left until endTime. The
 * view redraws itself once a second. onMeasure measures the current text and stores the font
 * metrics, and onDraw needs those metrics to place the baseline, so nothing is drawn before the
 * first measure pass. When the time runs out, endTime moves a day ahead and the finish listener is
 * called.
 */
package com.minovex.sandbox.ui.daily;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import text.EventFilter;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class CountDownTextView extends View {

    private float textSize;
    private int textColor;
    private String text;
    private Paint textPaint;
    private Rect textBounds = new Rect();
    private Paint.FontMetrics fontMetrics;
    public interface FinishListener {
        void onFinish();
    }
    /**
     * Recomputes the remaining time at once and uses postInvalidate, so the redraw request is
     * queued on the UI thread.
     */
    public void setEndTime(long endTimeMills) {
        this.endTime = endTimeMills;
        remainingMillis = endTime - System.currentTimeMillis();
        postInvalidate();
    }
    /**
     * Starts at Long.MAX_VALUE so the remaining time stays hugely positive, and the finish branch
     * cannot fire, until setEndTime is called.
     */
    private long endTime = Long.MAX_VALUE;
    private long remainingMillis;
    private FinishListener finishListener;

    public CountDownTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public void setOnFinishTimeListener(FinishListener listener) {
        this.finishListener = listener;
    }

    public CountDownTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CountDownTextView);
        // The styleable entries are read by index: index 1 as the text size and index 0 as the
        // color, both defaulting to 0.
        textSize = a.getDimension(1, 0);
        textColor = a.getColor(0, 0);
        // Built with remainingMillis still 0, so onMeasure has a string to size before any end
        // time is set.
        text = getTextStr();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        a.recycle();
    }

    private String getTextStr() {
        return getResources().getString(R.string.tomorrows_daily_gift_s,
            EventFilter.formatDuration(remainingMillis));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed from the wall clock on every frame, so a late frame still shows the correct
        // time.
        remainingMillis = endTime - System.currentTimeMillis();
        text = getTextStr();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        if (fontMetrics != null) {
            // The baseline is placed at the view height minus the font descent, so descenders end
            // at the bottom edge.
            canvas.drawText(text,
                0,
                getHeight() - fontMetrics.descent,
                textPaint);
        }
        // Queues the next frame one second ahead, which keeps the tick loop running for as long as
        // the view draws.
        postInvalidateDelayed(1000);
        if (remainingMillis < 0) {
            // restart the countdown for the next day
            endTime =System.currentTimeMillis() + 86400000L;
            if (finishListener != null) {
                finishListener.onFinish();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,  int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int wantedWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int wantedHeight = MeasureSpec.getSize(heightMeasureSpec);

        this.textPaint.setTextSize(this.textSize);
        this.textPaint.getTextBounds(this.text, 0, this.text.length(), this.textBounds);
        float width = this.textPaint.measureText(this.text);
        this.fontMetrics = this.textPaint.getFontMetrics();
        // Adding 0.5 before the int cast rounds the measured text width to the nearest pixel.
        int measuredWidth = (int) (this.getPaddingLeft() + width + this.getPaddingRight() + 0.5F);
        int measuredHeight = this
            .getPaddingTop() + this.textBounds.height() + this.getPaddingBottom();
        // A wrap_content (AT_MOST) side takes the text size plus padding, and an exact side keeps
        // its spec size. When both are exact, the size set by super.onMeasure stands. For example,
        // 200px of text with 8px padding on each side measures 216px wide.
        if (modeWidth == MeasureSpec.AT_MOST && modeHeight == MeasureSpec.AT_MOST) {
            this.setMeasuredDimension(measuredWidth, measuredHeight);
        } else if (modeWidth == MeasureSpec.AT_MOST) {
            this.setMeasuredDimension(measuredWidth, wantedHeight);
        } else if (modeHeight == MeasureSpec.AT_MOST) {
            this.setMeasuredDimension(wantedWidth, measuredHeight);
        }
    }

}
