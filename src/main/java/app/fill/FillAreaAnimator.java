/*
 * Plays short feedback animations on filled areas of a pixel grid whose cells are cellSize units
 * wide. startFillAnimation picks a ripple, a Lottie effect or a spark burst and adds it to a
 * shared list. Each animation is a ValueAnimator whose update callback stores its frame state,
 * calls postInvalidate, and removes itself from the list at its end value. The view's draw pass
 * calls drawAnimations, which applies the grid-to-canvas matrix and draws every live animation
 * with one shared Paint. The Lottie composition comes from loadEffect or setEffect and is read
 * when a fill starts.
 */
package app.fill;

import app.settings.SettingFragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.airbnb.lottie.LottieDrawable;
import com.minovex.sandbox.App;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.model.common.pixel.FillArea;
import com.minovex.sandbox.model.effect.ColorEffect;
import com.minovex.sandbox.model.effect.ColorEffectsManager;
import com.minovex.sandbox.ui.edit.widget.EditImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;

public class FillAreaAnimator {

    private final Matrix tempMatrix = new Matrix();
    private PixelFillController callback;
    /**
     * Side of one cell in transMatrix space: cell (x, y) starts at (x * cellSize, y * cellSize),
     * and each animator centers itself on that cell.
     */
    private int cellSize;
    private View view;

    /**
     * Shared by all animations, so the ripple and spark set color, style, width and alpha on each
     * draw rather than relying on earlier values.
     */
    private Paint paint;

    /**
     * Copy-on-write iteration runs over a snapshot, so an animator can remove itself in its update
     * callback while drawAnimations or startFillAnimation is iterating, with no
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<FillAnimation> animations;

    private interface FillAnimation {

        void draw(Canvas canvas, Paint paint);

        FillArea getArea();
    }


    /**
     * Only gates sparks; ripples and Lottie effects play regardless of this flag.
     */
    private boolean animationsEnabled;

    /**
     * When non-null, fills that are not ripples use LottieAnimator instead of sparks.
     */
    private LottieComposition effect;

    public FillAreaAnimator(EditImageView view, PixelFillController callback) {
        this.callback = callback;
        cellSize = view.getPixelImage().getBackgroundSideLength();
        this.view = view;
        paint = new Paint();
        animations = new CopyOnWriteArrayList<>();
        animationsEnabled = SettingFragment.isFillAnimEnabled();
        loadEffect();
    }

    /**
     * Loads synchronously on the calling thread, with the effect id as Lottie's cache key. If no
     * effect is selected or its file name is empty, the effect is cleared and fills fall back to
     * sparks.
     */
    public void loadEffect() {
        ColorEffectsManager manager = ColorEffectsManager.getInstance();
        ColorEffect effect = manager.getSelectedEffect();
        if (effect != null && !TextUtils.isEmpty(effect.getEffectFile())) {
            this.effect = LottieCompositionFactory.fromAssetSync(App.application, effect.getEffectFile(), effect.effectId).getValue();
        } else {
            this.effect = null;
        }
    }

    /**
     * An empty list skips the matrix swap. canvas.setMatrix replaces the matrix rather than
     * concatenating, so transMatrix must map grid units all the way to the canvas. The old matrix
     * is saved first and restored afterwards.
     */
    public void drawAnimations(Canvas canvas, Matrix transMatrix) {
        if (animations.size() > 0) {
            Matrix m = tempMatrix;
            canvas.getMatrix(m);
            canvas.setMatrix(transMatrix);
            for (FillAnimation a : animations) {
                if (a != null) {
                    a.draw(canvas, paint);
                }
            }
            canvas.setMatrix(m);
        }
    }

    /**
     * Allows one animation per area. A null area, an area already animating, or one not filled
     * with its right color gets nothing. Type 2 always gets a ripple; otherwise a loaded effect
     * wins, then sparks if enabled.
     */
    public void startFillAnimation(FillArea area, int colorFillType) {
        if (area == null) {
            return;
        }
        for (FillAnimation a : animations) {
            if (a != null && area.equals(a.getArea())) {
                return;
            }
        }

        if (!area.isRightColor()) {
            return;
        }

        if (colorFillType == 2) {
            RippleAnimator anim = new RippleAnimator();
            // The one-argument start only configures the animator. It joins the list before
            // ValueAnimator.start so the redraw from its first update already includes it.
            anim.start(area);
            animations.add(anim);
            anim.start();

        } else if (effect != null) {
            LottieAnimator anim = new LottieAnimator();
            anim.start(area, view);
            animations.add(anim);
            anim.start();
        } else if (animationsEnabled) {
            SparkAnimator anim = new SparkAnimator();
            anim.start(area);
            animations.add(anim);
            anim.start();
        }
    }

    private class LottieAnimator extends ValueAnimator implements FillAnimation {
        public FillArea area;
        private LottieDrawable drawable;
        private Matrix matrix;
        private float offsetX;
        private float offsetY;
        private float progress;

        public LottieAnimator start(FillArea area, View view) {
            this.area = area;
            setFloatValues(0, 1.0f);
            setDuration(600);
            addUpdateListener(this::onUpdate);
            drawable = new LottieDrawable();
            drawable.setComposition(effect);
            // Shown at 30% of the composition's intrinsic size; these bounds feed the centering
            // offsets below.
            drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * 0.3f), (int) (drawable.getIntrinsicHeight() * 0.3f));
            if (matrix == null) {
                matrix = new Matrix();
            }
            matrix.reset();
            // For example, with cellSize 20, cell (3,4) and scaled width 100: offsetX = 60 + 10
            // - 50 = 20 and offsetY = 80 + 10 - 50 = 40.
            offsetX = area.x * cellSize + cellSize / 2f - drawable.getBounds().width() / 2f;
            offsetY = area.y * cellSize + cellSize / 2f - drawable.getBounds().width() / 2f;
            matrix.postTranslate(offsetX, offsetY);
            return this;
        }

        private void onUpdate(ValueAnimator animator) {
            progress = (float) animator.getAnimatedValue();
            drawable.setProgress(progress);
            view.postInvalidate();
            // The last frame reports exactly 1.0. Removal comes before clearing area because
            // equals compares areas, and a null area then makes any queued draw a no-op.
            if (progress == 1.0f) {
                drawable.clearComposition();
                animations.remove(this);
                area = null;
            }
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            if (area != null) {
                int state = canvas.save();
                Matrix m = canvas.getMatrix();
                float[] values = new float[9];
                m.getValues(values);
                // Entries 0 and 4 are the x and y scale, and 2 and 5 the translation, so the
                // offset is scaled into canvas units. For example, scale 2, translation 10 and
                // offsetX 20 give 10 + 20 * 2 = 50.
                values[2] += offsetX * values[0];
                values[5] += offsetY * values[4];
                matrix.setValues(values);
                canvas.setMatrix(matrix);
                drawable.draw(canvas);
                canvas.restoreToCount(state);
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            LottieAnimator other = (LottieAnimator) obj;

            return area != null ? area.equals(other.area) : other.area == null;
        }

        @Override
        public FillArea getArea() {
            return area;
        }

        @Override
        public int hashCode() {
            return area != null ? area.hashCode() : 0;
        }


    }

    private class RippleAnimator extends ValueAnimator implements FillAnimation {

        public FillArea area;

        private float radius;

        private int centerX;
        private int centerY;

        private float maxRadius = 25f;

        public RippleAnimator start(FillArea area) {
            this.area = area;
            this.centerX = this.area.x * cellSize + cellSize / 2;
            this.centerY = this.area.y * cellSize + cellSize / 2;
            setFloatValues(0, maxRadius);
            // With the long-press feedback test on, the ripple runs 300 ms and accelerates;
            // otherwise it runs 550 ms and decelerates.
            setDuration(BitColorABTestManager.getInstance().longPressFeedback() ? 300 : 550);
            addUpdateListener(this::onUpdate);
            setInterpolator(BitColorABTestManager.getInstance().longPressFeedback() ? new AccelerateInterpolator() : new DecelerateInterpolator());
            return this;
        }

        private void onUpdate(ValueAnimator animator) {
            radius = (float) animator.getAnimatedValue();
            view.postInvalidate();
            if (radius == maxRadius) {
                animations.remove(this);
                area = null;
            }
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            if (area != null) {
                paint.setColor(area.colorWithoutAlpha);
                paint.setStyle(Paint.Style.STROKE);
                // Width grows as radius / 5 while alpha falls linearly to 0. At radius 10, width
                // is 2 and alpha is (1 - 10 / 25) * 255 = 153.
                paint.setStrokeWidth(radius / 5f);
                paint.setAlpha((int) ((1 - radius / maxRadius) * 255));
                canvas.drawCircle(centerX, centerY, radius, paint);
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            RippleAnimator other = (RippleAnimator) obj;

            return area != null ? area.equals(other.area) : other.area == null;
        }

        @Override
        public FillArea getArea() {
            return area;
        }

        @Override
        public int hashCode() {
            return area != null ? area.hashCode() : 0;
        }
    }

    /**
     * Sends 5 to 7 squares (nextInt(3) + 5) from the cell center in random diagonal directions
     * over 350 ms, each fading toward its own floor.
     */
    private class SparkAnimator extends ValueAnimator implements FillAnimation {

        public FillArea area;

        private float sparkSize;

        private List<Particle> particles;

        public SparkAnimator start(FillArea area) {
            this.particles = new ArrayList<>();
            this.area = area;
            this.sparkSize = cellSize / 2.2f;
            Random r = new Random();
            int count = r.nextInt(3) + 5;

            for (int i = 0; i < count; i++) {
                // Top-left corner that centers a square on the cell. With cellSize 22 at x 3,
                // sparkSize is 10 and the result is (int)(66 + 11 - 5) = 72.
                int startX = (int) (this.area.x * cellSize + cellSize / 2 - sparkSize / 2f);
                int startY = (int) (this.area.y * cellSize + cellSize / 2 - sparkSize / 2f);
                // Travel per axis is 1.5 cells plus 0 to 9 units, e.g. 30 to 39 for cellSize 20;
                // each axis gets its own random sign.
                int deltaX = (int) (cellSize * 1.5f + r.nextInt(10));
                int deltaY = (int) (cellSize * 1.5f + r.nextInt(10));
                // Start alpha is 155 to 254, so alpha - 110 is at least 45. The fade floor
                // nextInt(alpha - 110) is then 0 to alpha - 111, always below the start.
                int alpha = r.nextInt(100) + 155;

                particles.add(new Particle(
                        startX,
                        startY,
                        startX + deltaX * (r.nextBoolean() ? 1 : -1),
                        startY + deltaY * (r.nextBoolean() ? 1 : -1),
                        alpha,
                        r.nextInt(alpha - 110)
                ));
            }

            setFloatValues(0, 1);
            setDuration(350);
            addUpdateListener(animator -> onUpdate(count, animator));
            setInterpolator(new LinearInterpolator());
            return this;
        }

        private void onUpdate(int count, ValueAnimator animator) {
            float percent = (float) animator.getAnimatedValue();
            for (int i = 0; i < count; i++) {
                Particle particle = particles.get(i);
                particle.currentX = (int) (particle.startX + percent * (particle.endX - particle.startX));
                particle.currentY = (int) (particle.startY + percent * (particle.endY - particle.startY));
                // Alpha moves linearly from initialAlpha to fadeAmount. With 200 and 50, halfway
                // gives 50 + 0.5 * 150 = 125.
                particle.alpha = (int) (particle.fadeAmount + (1 - percent) * (particle.initialAlpha - particle.fadeAmount));
            }
            view.postInvalidate();
            if (percent == 1) {
                animations.remove(this);
                area = null;
            }
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            if (area != null) {
                // setColor also replaces the paint's alpha, so each particle's alpha is set after
                // it.
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(0);
                paint.setAlpha(255);
                paint.setColor(area.colorWithoutAlpha);
                for (int i = 0; i < particles.size(); i++) {
                    Particle p = particles.get(i);
                    paint.setAlpha(p.alpha);
                    canvas.drawRect(p.currentX, p.currentY, p.currentX + sparkSize, p.currentY + sparkSize, paint);
                }
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            SparkAnimator other = (SparkAnimator) obj;

            return area != null ? area.equals(other.area) : other.area == null;
        }

        @Override
        public FillArea getArea() {
            return area;
        }

        @Override
        public int hashCode() {
            return area != null ? area.hashCode() : 0;
        }

        private class Particle {

            int startX;
            int currentX;
            int endX;

            int startY;
            int endY;
            int currentY;

            int alpha;
            int initialAlpha;

            int fadeAmount;

            public Particle(int x, int y, int endX, int endY, int alpha, int fadeAmount) {
                currentX = x;
                currentY = y;
                startX = x;
                startY = y;
                this.endX = endX;
                this.endY = endY;
                this.alpha = alpha;
                initialAlpha = alpha;
                this.fadeAmount = fadeAmount;
            }
        }
    }

    /**
     * Takes the cell size directly and always enables sparks, without reading the saved setting.
     */
    public FillAreaAnimator(View view, int cellSize) {
        this.cellSize = cellSize;
        this.view = view;
        paint = new Paint();
        animations = new CopyOnWriteArrayList<>();
        animationsEnabled = true;
        loadEffect();
    }

    /**
     * Works like loadEffect but for the given effect; null, or an effect with no file, disables
     * Lottie for later fills.
     */
    public void setEffect(ColorEffect e) {
        if (e != null && !TextUtils.isEmpty(e.getEffectFile())) {
            effect = LottieCompositionFactory.fromAssetSync(App.application, e.getEffectFile(), e.effectId).getValue();
        } else {
            effect = null;
        }
    }
}
