/*
 * Draws a round palette swatch: a circle filled with the region's color, an optional progress ring
 * around it, and either the region number or a checkmark in a contrasting color. bind must run
 * before the first draw, because onDraw reads the bound ColorRegion. bind turns the region's
 * filled/total counts into an arc angle. Reaching a full 360 degrees either plays a 1.2 s
 * animation (flip, draw the checkmark, shrink away) or, if the region is already marked complete,
 * shows the finished checkmark at once. onLayout rebuilds the ring bounds, text size and checkmark
 * path from the view's width.
 */
package com.obritor.pixel.three.palette;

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
import com.minovex.sandbox.utils.base.DensityUtils;

import app.core2.ResourceUtils;

import sandbox.pixel.number.coloring.book.page.art.free.R;

import app.coloring.palette.ColorRegion;

import app.support.AppUtils;

public class EditColorTextView2 extends View {

  private Rect textBounds = new Rect();
  /**
   * Degrees in a full ring; reaching it counts as complete, and it is also the sweep of the
   * background track.
   */
  private int maxDegree = 360;
  private int currentDegree = 0;

  /**
   * Ring stroke and checkmark stroke width; the fill circle is inset by twice this so it sits
   * inside the ring.
   */
  private int strokeWidth = DensityUtils.dpToPx(App.application, 2.0f);
  private int ringTrackColor = Color.parseColor("#1a000000");
  private boolean showProgressRing;
  private RectF ringBounds = new RectF();
  private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint checkPaint;
  /**
   * Scratch path that receives the partial checkmark segment on each animated frame.
   */
  private Path checkPathDrawn;
  private Path checkPath;
  /**
   * Measures checkPath, so a fraction of its length can be extracted while the checkmark is being
   * drawn.
   */
  private PathMeasure checkMeasure;
  private ValueAnimator animator;
  private float scale = 1.0f; //shrink the view away after the checkmark is drawn
  private float squish = 1.0f; //squish from long side until flat
  private float pathProgress = 1.0f; //fraction of the checkmark drawn, negative draws it whole
  private boolean shrinking;
  private boolean flipping;
  private boolean finished;
  private boolean showCheckmark;
  private ColorRegion progress;

  private boolean complete;

  public EditColorTextView2(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);

    textPaint.setTypeface(ResourceUtils.loadTypeface(context, R.font.nunito_regular));

    checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    checkPaint.setStyle(Paint.Style.STROKE);
    checkPaint.setStrokeJoin(Paint.Join.ROUND);
    checkPaint.setStrokeCap(Paint.Cap.ROUND);
    checkPaint.setStrokeWidth(strokeWidth);
    checkPathDrawn = new Path();
    checkPath = new Path();
    checkMeasure = new PathMeasure();
  }

  /**
   * Maps the animator's 0..2 value onto three phases: 0–0.65 flips the swatch, 0.65–1.4 draws the
   * checkmark, and 1.4–2 shrinks it. Each phase is normalised to 0..1 by fraction, e.g. value 1.0
   * gives pathProgress (1.0−0.65)/0.75 ≈ 0.47.
   */
  private void onAnimatedValue(ValueAnimator a) {
    float value = (float) a.getAnimatedValue();
    if (value <= 0.65f) {
      // squish
      showCheckmark = false;
      flipping = true;
      shrinking = false;
      squish = fraction(value, 0, 0.65f);
    } else if (value <= 1.4f) {
      // checkmark
      showCheckmark = true;
      flipping = false;
      shrinking = false;
      pathProgress = fraction(value, 0.65f, 1.4f);
    } else {
      // shrink away
      showCheckmark = true;
      flipping = false;
      shrinking = true;
      scale = fraction(value, 1.4f, 2);
      pathProgress = 1;
    }
    invalidate();

    // invalidate only schedules a redraw, so setting finished here already makes that final draw,
    // and every later one, return blank until bind resets state.
    if (value == 2) {
      scale = 0;
      pathProgress = 0;
      squish = 0;
      finished = true;
    }
  }


  /**
   * Zeroes every animation input and clears the phase flags; the field initialisers of 1.0 are
   * overwritten here on every bind.
   */
  private void resetState() {
    squish = 0;
    scale = 0;
    pathProgress = 0;
    showCheckmark = false;
    flipping = false;
    shrinking = false;
    finished = false;
  }

  /**
   * Linear position of value between min and max, e.g. fraction(1.7, 1.4, 2) = 0.5; it is not
   * clamped.
   */
  private static float fraction(float value, float min, float max) {
    return (value - min) / (max - min);
  }

  /**
   * At exactly maxDegree, a region not yet flagged complete plays the animation; one already
   * flagged skips straight to a whole checkmark, with pathProgress −1 meaning draw the full path.
   */
  private void setCurrentDegree(int cd) {
    currentDegree = cd;
    if (currentDegree == maxDegree) {
      if (!progress.isComplete) {
        startAnimation();
      } else {
        // just straight up complete, no anim
        cancelAnimation();
        pathProgress = -1;
        showCheckmark = true;
        invalidate();
      }
    } else {
      invalidate();
    }
  }

  /**
   * Flags the region complete before animating, so binding the same region again shows the static
   * checkmark instead of replaying. The animation runs 0 to 2 linearly over 1200 ms.
   */
  public void startAnimation() {
    cancelAnimation();
    progress.isComplete = true;

    animator = ValueAnimator.ofFloat(0f, 2f);
    animator.addUpdateListener(this::onAnimatedValue);
    animator.setDuration(1200);
    animator.setInterpolator(new LinearInterpolator());
    animator.start();
  }

  public void cancelAnimation() {
    if (animator != null) {
      // Detaches the listener first so no further frames reach onAnimatedValue. State is reset
      // only when an animator existed.
      animator.removeAllUpdateListeners();
      animator.cancel();
      animator = null;
      resetState();
    }
  }

  /**
   * Angle is filled/total scaled to 360 and truncated, e.g. 3 of 4 gives 270. resetState is called
   * explicitly because cancelAnimation resets nothing when no animator is running.
   */
  public void bind(ColorRegion cr, boolean showProgressRing) {
    progress = cr;
    this.showProgressRing = showProgressRing;
    int progressValue = cr.filledCount;
    int total = cr.totalCount;
    complete = cr.filledCount == cr.totalCount;
    int currentDegree = (int) ((progressValue * 1.0f / total) * maxDegree);
    cancelAnimation();
    resetState();
    setCurrentDegree(currentDegree);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Stops a running animation once the view leaves the window.
    cancelAnimation();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int mx = getWidth() / 2;
    int my = getHeight() / 2;

    // Used directly as a color int for the fill, the ring and the contrast lookup.
    int colorIndex = progress.colorIndex;

    if (finished) {
      return;
    }

    // Shrink phase: the scale goes from 1 down to 0 around the centre as this.scale rises from 0
    // to 1.
    if (shrinking && scale >= 0) {
      float s = 1.0f - this.scale;
      canvas.scale(s, s, mx, my);
    }
    // Only horizontal scaling, pivoting on the centre column. For squish 0→0.5 the factor goes
    // 1→−1 (flat at 0.25, then mirrored); for 0.5→1 it goes −1→1 (flat again at 0.75). The swatch
    // therefore flips twice.
    if (flipping && squish >= 0) {
      if (squish <= 0.5) {
        float s = 1.0f - this.squish * 4f;
        canvas.scale(s, 1.0f, mx, 0);
      } else {
        float s = this.squish * 4f - 3.0f;
        canvas.scale(s, 1.0f, mx, 0);
      }
    }
    fillPaint.setColor(colorIndex);
    fillPaint.setStyle(Paint.Style.FILL);
    canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - (strokeWidth * 2.0f), fillPaint);

    if (showProgressRing) {
      fillPaint.setStyle(Paint.Style.STROKE);
      fillPaint.setStrokeWidth(strokeWidth);
      fillPaint.setColor(ringTrackColor);
      // Full translucent track first, then the colored arc from the top (−90°) clockwise over
      // currentDegree.
      canvas.drawArc(ringBounds, 0, maxDegree, false, fillPaint);

      fillPaint.setColor(colorIndex);
      canvas.drawArc(ringBounds, -90, currentDegree, false, fillPaint);
    }

    if (showCheckmark) {
      checkPaint.setColor(AppUtils.contrastTextColor(colorIndex));

      // A fraction from 0 to 1 draws that share of the stroke from its start; a negative value
      // draws the whole stored path.
      if (pathProgress >= 0) {
        checkPathDrawn.reset();
        float len = checkMeasure.getLength();
        checkMeasure.getSegment(0, len * pathProgress, checkPathDrawn, true);
        canvas.drawPath(checkPathDrawn, checkPaint);
      } else {
        canvas.drawPath(checkPath, checkPaint);
      }

    } else {
      textPaint.setColor(AppUtils.contrastTextColor(colorIndex));
      int x = mx;
      // Lowers the baseline by half the height of "1" measured in onLayout, which roughly centers
      // the digits vertically.
      int y = my + textBounds.height() / 2;
      canvas.drawText(String.valueOf(progress.regionId), x, y, textPaint);
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Inset by half a stroke so the ring's stroke stays inside the view.
    ringBounds.set(strokeWidth / 2, strokeWidth / 2,
        getWidth() - strokeWidth / 2,
        getHeight() - strokeWidth / 2);

    textPaint.setTextSize(getWidth() / 2.8f);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setFakeBoldText(true);
    textPaint.getTextBounds("1", 0, 1, textBounds);

    // Holds the full width, and it scales both x and y, so the checkmark assumes a square view. At
    // width 100 the points are (35,48), (48,60) and (70,38).
    int fourth = getWidth();
    checkPath.reset();
    checkPath.moveTo(fourth * 0.35f, fourth * .48f);
    checkPath.lineTo(fourth * 0.48f, fourth * .6f);
    checkPath.lineTo(fourth * 0.7f, fourth * .38f);
    // Must follow the path rebuild so the length used in onDraw matches the current path.
    checkMeasure.setPath(checkPath, false);
  }
}
