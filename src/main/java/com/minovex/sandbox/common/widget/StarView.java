/*
 * Rating bar that draws starCount star bitmaps in a row, filled up to currentStarCount; the last
 * filled star fades in over an empty one through an alpha-animated paint. A tap sets the rating
 * from the touch X position and reports it to the listener. In playing mode each draw starts a
 * highlight animation. When it finishes, a short pause follows, then the count advances by one and
 * the view redraws, so the stars fill one by one and wrap back to none. Sizes come from the filled
 * bitmap, and the view neither draws stars nor measures itself specially unless both bitmaps load.
 */
package com.minovex.sandbox.common.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import sandbox.pixel.number.coloring.book.page.art.free.R;
import com.minovex.sandbox.utils.base.DensityUtils;

public class StarView extends View {

    private int starCount;
    /**
     * Starts at 5 regardless of starCount. A value of 0 shows every star empty.
     */
    private int currentStarCount = 5;
    private Paint starPaint;
    private Bitmap emptyBitmap;
    private Bitmap filledBitmap;
    private int starWidth;
    private OnStarSelectedListener listener;
    private boolean touchEnabled = true;
    private int starSpacing;
    private Paint highlightPaint;
    private ValueAnimator alphaAnimator;
    private boolean playing;

    public interface OnStarSelectedListener {
        void onStarSelected(int rating);
    }

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public StarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Indices follow the StarView styleable order: 0 playing, 1 empty image, 2 filled image, 3
     * spacing (default 10 dp), 4 count (default 5).
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StarView);
        if (a != null) {
            starPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            playing = a.getBoolean(0, false);
            starCount = a.getInt(4, 5);
            starSpacing = (int) a.getDimension(3, DensityUtils.toPx(context, 10));
            filledBitmap = BitmapFactory.decodeResource(context.getResources(),
                    a.getResourceId(2, -1));
            emptyBitmap = BitmapFactory.decodeResource(context.getResources(),
                    a.getResourceId(1, -1));
            // Star width is taken from the filled image, so both images are expected to share a
            // size.
            if (filledBitmap != null && emptyBitmap != null) {
                starWidth = filledBitmap.getWidth();
            }
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (filledBitmap != null && emptyBitmap != null) {
            for (int i = 0; i < starCount; i++) {
                int x = (i * starWidth) + (i * starSpacing);
                int y = 0;
                Paint paint = starPaint;
                // The highlighted star gets the empty image underneath and the filled image drawn
                // with highlightPaint. As that paint's alpha rises from 150 to 255, the fill fades
                // in.
                if (i == currentStarCount - 1) {
                    canvas.drawBitmap(emptyBitmap, x, y, paint);
                    paint = highlightPaint;
                }
                canvas.drawBitmap(i < currentStarCount ? filledBitmap : emptyBitmap, x, y, paint);
            }
            // While playing, every frame asks to start the animation. The null check inside makes
            // this a no-op while one is already running.
            if (playing) {
                startHighlightAnimation();
            }
        }
    }

    private void startHighlightAnimation() {
        if (alphaAnimator == null) {
            // Alpha runs from 150 to 255 over 150 ms, invalidating on every step.
            alphaAnimator = ValueAnimator.ofInt(150, 255).setDuration(150);
            alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    highlightPaint.setAlpha((Integer) animation.getAnimatedValue());
                    postInvalidate();
                }
            });
            alphaAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Wraps after the last star: with 5 stars the count goes 5, then 0
                            // (all empty), then 1 again. Clearing the animator lets the next
                            // onDraw start the following step.
                            currentStarCount++;
                            currentStarCount = currentStarCount > starCount ? 0 : currentStarCount;
                            alphaAnimator = null;
                            postInvalidate();
                        }
                    }, 150);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            alphaAnimator.start();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (filledBitmap == null || emptyBitmap == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // With 5 stars 60 px wide and 10 px spacing, the width is 5*60 + 4*10 = 340.
        int width = (starWidth * starCount) + ((starCount - 1) * starSpacing);
        int height = filledBitmap.getHeight();
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are still consumed when disabled, so they do not reach the views behind.
        if (!touchEnabled) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Each star owns one star width plus one spacing. With 60 px stars and 10 px spacing,
            // x=135 gives 135/70 = 1, so the rating is 2.
            currentStarCount = (int) (event.getX() / (starWidth + starSpacing)) + 1;
            // In playing mode the running cycle redraws on its own, so only an idle view is
            // invalidated here.
            if (!playing) {
                postInvalidate();
            }
            if (listener != null) {
                listener.onStarSelected(currentStarCount);
            }
        }
        return true;
    }

    public void setOnItemSelectedListener(OnStarSelectedListener listener) {
        this.listener = listener;
    }

    public void setCurrentStarCount(int currentStarCount) {
        this.currentStarCount = currentStarCount;
        invalidate();
    }

    public void setPlaying(boolean playing) {
        boolean oldPlaying = this.playing;
        this.playing = playing;
        // Only a switch from off to on triggers a redraw, which starts the cycle through onDraw.
        // Turning playing off lets the current step finish without starting another.
        if (!oldPlaying && this.playing) {
            postInvalidate();
        }
    }
}
