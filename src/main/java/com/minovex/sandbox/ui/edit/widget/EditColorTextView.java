/*
 * Draws one palette circle for a color number: a filled disc with the number, an optional ring
 * whose arc shows how much of that number is filled, and a check mark once the arc reaches 360
 * degrees. bind computes the arc and either jumps or animates to it. Reaching 360 plays a check
 * animation once per PixelColor, whose played flag lives on the PixelColor, and later completions
 * show the finished check directly. onDraw reads pixelColor without a null check, so bind must run
 * before the first draw; onLayout supplies the ring rectangle, text size and check path.
 */
package com.minovex.sandbox.ui.edit.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.model.effect.PixelColor;
import com.minovex.sandbox.utils.base.DensityUtils;

import app.core2.ResourceUtils;

import sandbox.pixel.number.coloring.book.page.art.free.R;

import app.support.AppUtils;

public class EditColorTextView extends View {
    private boolean showRing;

    private int maxDegree = 360;
    private PixelColor pixelColor;

    private int currentDegree = 0;

    private RectF ringRect = new RectF();
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect textBounds = new Rect();
    private Paint checkPaint;
    private Path checkPath;
    private Path fullCheckPath;
    private PathMeasure pathMeasure;
    private ValueAnimator animator;



    /**
     * Portion removed during the final shrink phase, 0 to 1; the drawn scale is 1 minus this.
     */
    private float shrinkScale = 1;
    /**
     * Squeeze phase position, 0 to 1, mapped to a horizontal scale in onDraw.
     */
    private float squeezeScale = 1f;
    private boolean shrinking;
    /**
     * Fraction of the check path drawn; -1 selects the precomputed full path.
     */
    private float checkProgress = 1;
    private boolean showCheck;
    private boolean squeezing;
    private boolean fullyFilled;
    private int strokeWidth = DensityUtils.dpToPx(App.application, 2);
    private int trackColor = Color.parseColor("#1a000000");
    /**
     * Set when the check animation ends; onDraw then draws nothing until resetState clears it.
     */
    private boolean finished;

    public EditColorTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTypeface(ResourceUtils.loadTypeface(context, R.font.nunito_regular));

        checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        checkPaint.setStyle(Paint.Style.STROKE);
        checkPaint.setStrokeJoin(Paint.Join.ROUND);
        checkPaint.setStrokeCap(Paint.Cap.ROUND);
        checkPaint.setStrokeWidth(strokeWidth);

        checkPath = new Path();
        fullCheckPath = new Path();
        pathMeasure = new PathMeasure();
    }

    /**
     * Animates the arc linearly from the current degree to the target over 300 ms, after stopping
     * any running animation.
     */
    private void animateToDegree(int degree) {
        cancelAnim();
        animator = ValueAnimator.ofInt(currentDegree, degree);
        animator.addUpdateListener(animation -> onDegreeChanged(animation));
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(300);
        animator.start();
    }

    private void onDegreeChanged(ValueAnimator animation) {
        int degree = (int) animation.getAnimatedValue();
        setCurrentDegree(degree);
    }

    /**
     * The timeline runs from 0 to 2. Up to 0.65 the disc squeezes, from 0.65 to 1.4 the check
     * stroke draws in, and from 1.4 to 2 everything shrinks; e.g. 1.025 is halfway through drawing
     * the check.
     */
    private void applyAnimationFrame(ValueAnimator animation) {
        float time = (float) animation.getAnimatedValue();
        // time >= 0
        if (time <= 0.65f) {
            showCheck = false;
            squeezing = true;
            shrinking = false;
            squeezeScale = ratio(time, 0, 0.65f);
        } else if (time <= 1.4f) {
            showCheck = true;
            squeezing = false;
            shrinking = false;
            checkProgress = ratio(time, 0.65f, 1.4f);
        } else {
            // time <= 2
            showCheck = true;
            squeezing = false;
            shrinking = true;
            shrinkScale = ratio(time, 1.4f, 2f);
            checkProgress = 1;
        }
        invalidate();

        // The last frame delivers exactly the end value 2; the scales are zeroed and finished
        // blanks the view from then on.
        if (time == 2) {
            shrinkScale = 0;
            checkProgress = 0;
            squeezeScale = 0;
            finished = true;
        }
    }

    public void playCheckAnim() {
        cancelAnim();
        // Marked as played when the animation starts, not when it ends, so it is not replayed for
        // this color later.
        pixelColor.setPlayedRightAnim(true);
        animator = ValueAnimator.ofFloat(0, 2);
        animator.addUpdateListener(animation -> applyAnimationFrame(animation));
        animator.setDuration(1200);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    private void resetState() {
        squeezeScale = 0;
        shrinkScale = 0;
        checkProgress = 0;
        showCheck = false;
        squeezing = false;
        shrinking = false;
        finished = false;
    }

    /**
     * Resets the drawing state only when an animator existed.
     */
    public void cancelAnim() {
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
            resetState();
        }
    }

    public void bind(PixelColor pixelColor, boolean showRing, PixelImage pixelImage) {
        // A recycled item stops the animation it was running for its previous color.
        if (pixelColor != this.pixelColor) {
            cancelAnim();
        }
        this.pixelColor = pixelColor;

        this.showRing = showRing;

        int tipNumber = pixelColor.getTipNumber();
        fullyFilled = pixelImage.isFullFillByNumber(tipNumber);

        // The filled share of this number, scaled to 0..360 and truncated; e.g. 30 of 120 cells
        // gives 90 degrees.
        int progress = (int) ( 1.0f * pixelImage.getFilledCountByNumber(tipNumber) / pixelImage.getTotalCountByNumber(tipNumber) * maxDegree);

        resetState();

        if (progress  != currentDegree) {
            // Increases under 5 degrees and every decrease jump straight to the new value; larger
            // increases animate.
            if (progress - currentDegree < 5) {
                setCurrentDegree(progress);
            } else {
                animateToDegree(progress);
            }
        }
    }

    private void setCurrentDegree(int currentDegree) {
        this.currentDegree = currentDegree;
        // A first completion plays the check animation; later ones show the whole check at once
        // through checkProgress -1.
        if (currentDegree == maxDegree ) {
            if(!pixelColor.isPlayedRightAnim()){
                playCheckAnim();
            } else {
                cancelAnim();
                showCheck = true;
                checkProgress = -1;
                invalidate();
            }
        }else {
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnim();
    }


    @Override
    protected void onDraw(Canvas canvas) {


        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;

        int colorFill = pixelColor.getLastColor();

        // Once finished, nothing is drawn and the cell stays blank.
        if (finished) return;

        if (shrinking && shrinkScale >= 0) {
            canvas.scale(1 - shrinkScale, 1 - shrinkScale, centerX, centerY);
        }

        // Values 0 to 0.5 map to an x scale from 1 down to -1, and 0.5 to 1 map back from -1 to 1,
        // so the disc flattens, mirrors and returns; 0.25 and 0.75 both give a zero-width disc.
        if (squeezing && squeezeScale >= 0) {
            if (squeezeScale <= 0.5f) {
                canvas.scale(1 - squeezeScale * 4, 1, centerX, 0);
            } else {
                canvas.scale(squeezeScale * 4 - 3, 1, centerX, 0);
            }
        }
        fillPaint.setColor(colorFill);
        fillPaint.setStyle(Paint.Style.FILL);
        // The radius leaves two stroke widths inside the view edge, so the disc does not touch the
        // ring.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - strokeWidth * 2, fillPaint);

        if (showRing) {
            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setStrokeWidth(strokeWidth);

            fillPaint.setColor(trackColor);
            // A full gray track is drawn first, then the colored arc from the top (-90) clockwise
            // by currentDegree.
            canvas.drawArc(ringRect, 0, maxDegree, false, fillPaint);

            fillPaint.setColor(colorFill);
            canvas.drawArc(ringRect, -90, currentDegree, false, fillPaint);
        }


        if (showCheck) {
            checkPaint.setColor(AppUtils.contrastTextColor(colorFill));
            if (checkProgress >= 0) {
                checkPath.reset();
                // getSegment with startWithMoveTo true copies the first checkProgress fraction of
                // the path's length into checkPath.
                pathMeasure.getSegment(0, pathMeasure.getLength() * checkProgress, checkPath, true);
                canvas.drawPath(checkPath, checkPaint);

            } else {
                canvas.drawPath(fullCheckPath, checkPaint);
            }
        } else {
            textPaint.setColor(AppUtils.contrastTextColor(colorFill));
            canvas.drawText(String.valueOf(pixelColor.getTipNumber()), centerX, centerY + textBounds.height() / 2, textPaint);
        }

    }

    private static float ratio(float value, float start, float end) {
        return (value - start) / (end - start);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The rectangle is inset by half the stroke so the ring's stroke stays inside the view.
        ringRect.set(strokeWidth / 2, strokeWidth / 2, getWidth() - strokeWidth / 2, getHeight() - strokeWidth / 2);

        textPaint.setTextSize(getWidth() / 2.8f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        textPaint.getTextBounds("1", 0, 1, textBounds);

        int w = getWidth();
        fullCheckPath.reset();
        // The check vertices use the width for both axes, so the mark sits as placed only in a
        // square view.
        fullCheckPath.moveTo(w * 0.35f, w * 0.48f);
        fullCheckPath.lineTo(w * 0.48f, w * 0.60f);
        fullCheckPath.lineTo(w * 0.7f, w * 0.38f);

        // The PathMeasure is re-pointed after the path is rebuilt so getSegment measures the
        // current size.
        pathMeasure.setPath(fullCheckPath, false);
    }
}
