/*
 * Maintains one Matrix that maps bitmap pixels to view pixels, and every gesture, animation and
 * query goes through it. setImage and onSizeChanged reset and refit it once both a bitmap and a
 * nonzero size exist. onTouchEvent feeds pinches to the scale detector and applies finger-centroid
 * movement as translation, while ZoomAnimator rewrites the matrix on each frame. After each
 * change, clampTranslation centres or bounds the offset and invalidate redraws; the mapping
 * helpers invert the same matrix to convert between the two coordinate spaces.
 */
package app.gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;

import com.minovex.sandbox.model.common.pixel.FillArea;

/**
 * A view that shows one bitmap under a scale-and-translate matrix. Two fingers zoom (and pan),
 * one finger pans. The smallest scale fits the whole bitmap into the view; getScale() is the
 * absolute factor from bitmap pixels to view pixels. Subclasses draw through onDrawBitmap.
 */
public class ZoomImageView extends View {

    /**
     * Callbacks of the zoom views; every method does nothing unless overridden.
     */
    public static class EventListener {
        public void onScaleChanged(float scale) {
        }

        public void onTouchDown(MotionEvent event) {
        }

        /**
         * scaling is true when the gesture that ended used two fingers.
         */
        public void onTouchUp(MotionEvent event, boolean scaling) {
        }

        public void onLongPress() {
        }

        public void onImageReady() {
        }

        public void onFillArea(FillArea area) {
        }
    }

    protected Bitmap bitmap;
    /**
     * The live transform; its scale is always uniform, so MSCALE_X alone is the zoom factor.
     */
    private final Matrix matrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final Matrix inverse = new Matrix();
    /**
     * Scratch array reused by getScale, getTranslation and clampTranslation.
     */
    private final float[] values = new float[9];
    private final Paint bitmapPaint = new Paint();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Requested upper bound; getMaxScale raises it to minScale when the fit scale is larger.
     */
    private float maxScale = 4f;
    /**
     * The fit scale set by fitImage; it stays 1 until a bitmap and a size are both known.
     */
    private float minScale = 1f;
    /**
     * Set once fitImage has run for the current bitmap and size; setImage and onSizeChanged clear
     * it so the next call refits.
     */
    private boolean fitted;
    private boolean panEnabled = true;
    private boolean zoomEnabled = true;
    /**
     * Centroid of the pointers at the previous event; a move translates by the difference.
     */
    private float lastFocusX;
    private float lastFocusY;
    /**
     * The animation in progress, if any; starting another cancels it, and an interruptible one
     * ends at ACTION_DOWN.
     */
    private ZoomAnimator runningAnimator;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pixel art stays sharp when scaled.
        bitmapPaint.setFilterBitmap(false);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!zoomEnabled || bitmap == null) {
                    return false;
                }
                // Worked example: at scale 2, a detector factor of 3 with a maximum of 4 clamps
                // the target to 4, so the matrix is scaled by 4 / 2 = 2 about the focus, not by 3.
                float target = clampScale(getScale() * detector.getScaleFactor());
                float factor = target / getScale();
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                clampTranslation();
                invalidate();
                return true;
            }
        });
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        fitted = false;
        // Does nothing until the view has a size; onSizeChanged completes the fit then.
        fitImage();
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    /**
     * Never below the fit scale, so a small view can still be zoomed back to fit.
     */
    public float getMaxScale() {
        return Math.max(maxScale, minScale);
    }

    public float getScale() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public void getTranslation(PointF out) {
        matrix.getValues(values);
        out.set(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    public void setPanEnabled(boolean panEnabled) {
        this.panEnabled = panEnabled;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    /**
     * View coordinates to bitmap pixels; null while there is no bitmap.
     */
    @Nullable
    public PointF mapToImagePoint(float x, float y) {
        if (bitmap == null) {
            return null;
        }
        float[] p = {x, y};
        // The inverse is recomputed on every call, so it reflects the matrix as it is now.
        matrix.invert(inverse);
        inverse.mapPoints(p);
        return new PointF(p[0], p[1]);
    }

    /**
     * Bitmap pixels to view coordinates, written into out.
     */
    public void mapToView(float x, float y, PointF out) {
        float[] p = {x, y};
        matrix.mapPoints(p);
        out.set(p[0], p[1]);
    }

    /**
     * The part of the bitmap on screen, in bitmap pixels.
     */
    public void getDisplayRect(Rect out) {
        if (bitmap == null) {
            out.setEmpty();
            return;
        }
        RectF r = new RectF(0, 0, getWidth(), getHeight());
        matrix.invert(inverse);
        inverse.mapRect(r);
        // intersect clips the region to the bitmap and returns false when the two do not overlap
        // at all.
        if (!r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            out.setEmpty();
            return;
        }
        // Rounds outward so partly visible edge pixels are included; left 3.4 and right 10.2
        // become 3 and 11.
        out.set((int) Math.floor(r.left), (int) Math.floor(r.top), (int) Math.ceil(r.right), (int) Math.ceil(r.bottom));
    }

    /**
     * Zooms to scale, keeping the bitmap point under the view center (centered by default).
     */
    public ZoomAnimator animateScale(float scale) {
        // mapToImagePoint gives null without a bitmap, in which case start() only runs the end
        // action.
        return new ZoomAnimator(scale, mapToImagePoint(getWidth() / 2f, getHeight() / 2f));
    }

    /**
     * Zooms to scale around the given bitmap point. Centered (the default), the point moves to the
     * view center; otherwise it keeps its place on screen.
     */
    public ZoomAnimator animateScaleTo(float scale, PointF imagePoint) {
        return new ZoomAnimator(scale, imagePoint);
    }

    /**
     * Animates to the largest scale around the view center; then runs end, if given.
     */
    public void zoomIn(@Nullable Runnable end) {
        animateScale(getMaxScale()).setEndAction(end).start();
    }

    /**
     * Animates back to the fitted, centered bitmap; then runs end, if given.
     */
    public void resetZoom(@Nullable Runnable end) {
        if (bitmap == null) {
            if (end != null) {
                end.run();
            }
            return;
        }
        // The fit scale plus the bitmap's centre reproduces fitImage's layout, because at that
        // scale clampTranslation centres the bitmap on any axis it does not fill.
        animateScaleTo(minScale, new PointF(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f)).setEndAction(end).start();
    }

    protected void onDrawBitmap(Canvas canvas, Bitmap bitmap, Matrix matrix, Paint paint) {
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            // A copy, because subclasses may change the matrix they are given.
            drawMatrix.set(matrix);
            onDrawBitmap(canvas, bitmap, drawMatrix, bitmapPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size needs a new fit scale, so the current zoom and pan are discarded.
        fitted = false;
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The view's own handling gives the long click.
        super.onTouchEvent(event);
        if (bitmap == null) {
            // The event is consumed even without a bitmap, so the rest of the gesture still comes
            // to this view.
            return true;
        }
        int action = event.getActionMasked();
        // A new touch stops an interruptible animation before the gesture takes over the matrix.
        if (action == MotionEvent.ACTION_DOWN && runningAnimator != null && runningAnimator.interruptible) {
            runningAnimator.cancel();
        }
        // The detector sees every event first, so a pinch can scale and the code below can
        // translate within the same event.
        scaleDetector.onTouchEvent(event);

        float focusX = 0;
        float focusY = 0;
        // On ACTION_POINTER_UP the lifting pointer is still in the event, so it is left out of the
        // centroid; otherwise the focus would jump and the next move would pan the picture.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip) {
                continue;
            }
            focusX += event.getX(i);
            focusY += event.getY(i);
            count++;
        }
        if (count > 0) {
            focusX /= count;
            focusY /= count;
        }
        switch (action) {
            // Any change in finger count resets the reference point, so adding or lifting a finger
            // causes no jump.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                lastFocusX = focusX;
                lastFocusY = focusY;
                break;
            case MotionEvent.ACTION_MOVE:
                // With two or more fingers the view pans along with the pinch only when zoom is
                // enabled; with one finger it pans only when pan is enabled.
                boolean canMove = event.getPointerCount() > 1 ? zoomEnabled : panEnabled;
                if (canMove) {
                    matrix.postTranslate(focusX - lastFocusX, focusY - lastFocusY);
                    clampTranslation();
                    invalidate();
                }
                // The reference point is updated even when movement is blocked, so enabling it
                // mid-gesture does not apply the distance moved meanwhile.
                lastFocusX = focusX;
                lastFocusY = focusY;
                break;
            default:
                break;
        }
        return true;
    }

    private void fitImage() {
        // Until both a bitmap and a laid-out size exist, the matrix keeps its previous values.
        if (fitted || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        fitted = true;
        // Worked example: a 100x50 bitmap in a 400x400 view gives min(4, 8) = 4, so it is drawn
        // 400x200 and offset (0, 100) to centre it vertically.
        minScale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        matrix.setScale(minScale, minScale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * minScale) / 2f, (getHeight() - bitmap.getHeight() * minScale) / 2f);
    }

    private float clampScale(float scale) {
        // Bounds the scale to [minScale, getMaxScale()]; because getMaxScale is never below
        // minScale, the range is never empty.
        return Math.max(minScale, Math.min(getMaxScale(), scale));
    }

    /**
     * A bitmap narrower than the view is centered on that axis; a wider one may not leave a gap
     * at either edge.
     */
    private void clampTranslation() {
        if (bitmap == null) {
            return;
        }
        matrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        values[Matrix.MTRANS_X] = clampAxis(values[Matrix.MTRANS_X], bitmap.getWidth() * scale, getWidth());
        values[Matrix.MTRANS_Y] = clampAxis(values[Matrix.MTRANS_Y], bitmap.getHeight() * scale, getHeight());
        matrix.setValues(values);
    }

    private static float clampAxis(float trans, float content, float view) {
        // Worked example: a view of 400 with content of 300 fixes the offset at 50; content of 800
        // bounds it to [-400, 0], so a pan to -500 stops at -400 and a pan to 20 stops at 0.
        if (content <= view) {
            return (view - content) / 2f;
        }
        return Math.max(view - content, Math.min(0, trans));
    }

    /**
     * Builder for one zoom animation. start() does nothing without a bitmap.
     */
    public class ZoomAnimator {
        /**
         * Clamped in start() against the limits in effect at that moment.
         */
        private final float targetScale;
        @Nullable
        private final PointF focus;
        private boolean centered = true;
        private long duration = 300;
        private int easing;
        private boolean interruptible = true;
        private Runnable endAction;
        private ValueAnimator animator;

        ZoomAnimator(float targetScale, @Nullable PointF focus) {
            this.targetScale = targetScale;
            this.focus = focus;
        }

        public ZoomAnimator setCentered(boolean centered) {
            this.centered = centered;
            return this;
        }

        public ZoomAnimator setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        /**
         * 0 accelerates then decelerates, 1 only decelerates.
         */
        public ZoomAnimator setEasing(int easing) {
            this.easing = easing;
            return this;
        }

        /**
         * An interruptible animation stops when a finger touches the view.
         */
        public ZoomAnimator setInterruptible(boolean interruptible) {
            this.interruptible = interruptible;
            return this;
        }

        public ZoomAnimator setEndAction(@Nullable Runnable endAction) {
            this.endAction = endAction;
            return this;
        }

        public void cancel() {
            if (animator != null) {
                animator.cancel();
            }
        }

        public void start() {
            if (bitmap == null || focus == null) {
                if (endAction != null) {
                    endAction.run();
                }
                return;
            }
            if (runningAnimator != null) {
                // Cancelling first lets the old animation clear runningAnimator before this one
                // claims it.
                runningAnimator.cancel();
            }
            runningAnimator = this;
            // The start and end values are captured once, so each frame interpolates between fixed
            // points instead of building on the previous frame's matrix.
            final float startScale = getScale();
            final float endScale = clampScale(targetScale);
            final PointF from = new PointF();
            mapToView(focus.x, focus.y, from);
            final float toX = centered ? getWidth() / 2f : from.x;
            final float toY = centered ? getHeight() / 2f : from.y;
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(duration);
            animator.setInterpolator(easing == 1 ? new DecelerateInterpolator() : new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(a -> {
                float f = (float) a.getAnimatedValue();
                // Worked example: going from scale 2 to 4, f = 0.5 gives s = 3, with the focus
                // halfway between its start position and its target.
                float s = startScale + (endScale - startScale) * f;
                float x = from.x + (toX - from.x) * f;
                float y = from.y + (toY - from.y) * f;
                matrix.setScale(s, s);
                // Rebuilding the matrix from scratch puts the focus point exactly at (x, y), since
                // focus.x * s + x - focus.x * s = x; clampTranslation may still shift it near the
                // edges.
                matrix.postTranslate(x - focus.x * s, y - focus.y * s);
                clampTranslation();
                invalidate();
            });
            // The end action also runs when the animation is cut short, so callers waiting for
            // the zoom always go on.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Keeps a later animation that has already replaced this one from being
                    // cleared.
                    if (runningAnimator == ZoomAnimator.this) {
                        runningAnimator = null;
                    }
                    if (endAction != null) {
                        endAction.run();
                    }
                }
            });
            animator.start();
        }
    }
}
