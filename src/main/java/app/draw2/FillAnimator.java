/*
 * Plays a short ripple on a cell before it is actually filled. Each requested area gets a
 * ValueAnimator that grows a circle from radius 0 to 5 (half a 10 px cell) over 150 ms. On its
 * final value the ripple removes itself and calls DrawEditor.paintArea with animation off, which
 * commits the cell to the layer. Running ripples live in a CopyOnWriteArrayList, so draw can
 * iterate while an update callback removes entries. Whether animation runs is read from settings
 * once, at construction.
 */
package app.draw2;

import app.settings.SettingFragment;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.animation.AccelerateInterpolator;

import com.minovex.sandbox.model.common.pixel.FillArea;
import com.minovex.sandbox.ui.create.draw.widget.DrawImageView;

import java.util.concurrent.CopyOnWriteArrayList;

public class FillAnimator {

    private CopyOnWriteArrayList<RippleAnimator> animators;
    private Paint paint;
    private DrawImageView view;
    private boolean animEnabled;
    private DrawEditor controller;


    public FillAnimator(DrawImageView view, DrawEditor controller) {
        this.controller = controller;
        this.view = view;
        this.paint = new Paint();
        animators = new CopyOnWriteArrayList<>();
        animEnabled = SettingFragment.isFillAnimEnabled();

    }

    /**
     * Ripples are drawn in image coordinates, so the canvas matrix is swapped for the view matrix
     * and put back afterwards.
     */
    public void draw(Canvas canvas, Matrix matrix) {
        if (animators.size() > 0) {
            Matrix oldMatrix = canvas.getMatrix();
            canvas.setMatrix(matrix);
            for (RippleAnimator drawer : animators) {
                if (drawer != null) {
                    drawer.drawRipple(canvas, paint);
                }
            }
            canvas.setMatrix(oldMatrix);
        }
    }


    public void animateArea(FillArea area) {
        if (area != null) {
            if (animEnabled) {
                // A cell that already has a ripple running is ignored, compared by
                // RippleAnimator.area equality.
                for (RippleAnimator animator : animators) {
                    if (animator != null && area.equals(animator.area)) {
                        return;
                    }
                }
                final RippleAnimator animator = new RippleAnimator();
                animator.configure(0, 5, area);
                animators.add(animator);
                animator.start();
            } else {
                // With animation off the cell is committed at once, through the same path a
                // finished ripple uses.
                if (controller != null) {
                    controller.paintArea(area.x, area.y, area.colorWithoutAlpha, false);
                }
            }
        }
    }

    private class RippleAnimator extends ValueAnimator {

        public float progress;
        public float endValue;

        public FillArea area;

        /**
         * When the animated value reaches endValue, the ripple leaves the list before committing.
         * area is then cleared so later drawRipple calls draw nothing. paintArea reads eraser mode
         * again at that moment.
         */
        private void onProgress(ValueAnimator animator) {
            progress = (float) animator.getAnimatedValue();
            view.postInvalidate();
            if (progress == endValue) {
                animators.remove(this);
                if (controller != null && area != null) {
                    controller.paintArea(area.x, area.y, area.colorWithoutAlpha, false);
                }
                area = null;
            }
        }

        public RippleAnimator configure(float from, float to, FillArea area) {
            setFloatValues(from, to);
            this.area = area;
            this.endValue = to;
            setDuration(150);
            addUpdateListener(animator -> onProgress(animator));
            setInterpolator(new AccelerateInterpolator());
            return this;
        }

        /**
         * Mid-animation a circle centered on the cell grows to radius 5. On the final value a full
         * 10 px square is drawn; for example, cell (2, 3) covers x 20 to 30 and y 30 to 40.
         */
        public void drawRipple(Canvas canvas, Paint paint) {
            if (area != null) {
                paint.setColor(area.color);
                if (progress == endValue) {
                    canvas.drawRect(area.x * 10, area.y * 10,
                            area.x * 10 + 10, area.y * 10 + 10, paint);
                } else {
                    canvas.drawCircle(area.x * 10 + 5, area.y * 10 + 5, progress, paint);
                }
            }
        }

        /**
         * Equality and hash follow the area alone, so two ripples on the same cell count as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            RippleAnimator drawer = (RippleAnimator) o;

            return area != null ? area.equals(drawer.area) : drawer.area == null;

        }

        @Override
        public int hashCode() {
            return area != null ? area.hashCode() : 0;
        }
    }

}
