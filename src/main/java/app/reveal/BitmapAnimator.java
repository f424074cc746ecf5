/*
 * Blinks a RevealDrawable's overlay twice over 400 ms: a 0 to 1 animator is reshaped by
 * SegmentInterpolator, and each frame the result becomes the drawable's alpha fraction before a
 * redraw.
 */
package app.reveal;

import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

public class BitmapAnimator {

    public static ValueAnimator createRevealAnimator(RevealDrawable drawable) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
        animator.setInterpolator(new SegmentInterpolator());
        animator.addUpdateListener(animation -> applyProgress(drawable, animation));
        animator.setDuration(400);
        return animator;
    }

    // 分段插值器：两次线性地从 1 降到 0 再升回 1
    private static class SegmentInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float x) {
            if (x <= 0.3f) {
                // For x = 0.15 this gives 0.5; segments meet at 0 for x = 0.3 and 0.8 and at 1 for
                // x = 0.5 and 1.
                return 1 - x * 3.3333333f;
            } else if (x <= 0.5f) {
                return 1 - (0.5f - x) * 5f;
            } else if (x <= 0.8f) {
                return (0.8f - x) * 3.3333333f;
            } else {
                return 1 - (1f - x) * 5f;
            }
        }
    }


    private static void applyProgress(RevealDrawable drawable, ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        // Only the alpha changes; the drawable's progress keeps its current value.
        drawable.setAlphaFraction(value);
        drawable.invalidateSelf();
    }
}
