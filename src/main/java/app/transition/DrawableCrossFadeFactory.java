/*
 * Picks how a newly loaded Drawable enters a view. Memory-cache hits get no transition. Any other
 * load gets one of two DrawableCrossFadeTransition instances, each built on first use and then
 * reused. Each instance wraps a result from an inner ViewAnimationTransitionFactory, which runs
 * only when the view has no previous drawable. For a first resource that result is an alpha
 * fade-in; otherwise it is NoTransition.
 */
package app.transition;

import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class DrawableCrossFadeFactory<T extends Drawable> implements TransitionFactory<T> {
    private final int duration;
    private final ViewAnimationTransitionFactory<T> animationFactory;

    private DrawableCrossFadeTransition<T> crossFadeTransition;
    private DrawableCrossFadeTransition<T> noCrossFadeTransition;

    public DrawableCrossFadeFactory() {
        // The default duration is 300 milliseconds.
        this(300);
    }

    public DrawableCrossFadeFactory(int duration) {
        // One duration drives both the fallback alpha animation and the TransitionDrawable
        // cross-fade.
        this(
                new ViewAnimationTransitionFactory<>(new AlphaAnimationFactory(duration)),
                duration);
    }

    DrawableCrossFadeFactory(
            ViewAnimationTransitionFactory<T> factory, int duration) {
        this.animationFactory = factory;
        this.duration = duration;
    }

    /**
     * isFirstResource chooses only the fallback used when there is no previous drawable; both
     * non-cache paths cross-fade when one exists.
     */
    @Override
    public Transition<T> getTransition(boolean isFromMemoryCache, boolean isFirstResource) {
        if (isFromMemoryCache) {
            return NoTransition.getNoTransition();
        } else if (isFirstResource) {
            return getCrossFadeTransition();
        } else {
            return getNoCrossFadeTransition();
        }
    }

    private Transition<T> getCrossFadeTransition() {
        if (crossFadeTransition == null) {
            // With isFromMemoryCache false and isFirstResource true, the inner factory returns its
            // alpha ViewAnimationTransition.
            Transition<T> wrapped = animationFactory.getTransition(false,
                    true /*isFirstResource*/);
            crossFadeTransition = new DrawableCrossFadeTransition<>(wrapped, duration);
        }
        return crossFadeTransition;
    }

    /**
     * Despite its name, this transition still cross-fades when the view already has a drawable;
     * only the fallback differs.
     */
    private Transition<T> getNoCrossFadeTransition() {
        if (noCrossFadeTransition == null) {
            // With isFirstResource false the inner factory returns NoTransition, so a view without
            // a previous drawable gets no animation.
            Transition<T> wrapped = animationFactory.getTransition(false,
                    false /*isFirstResource*/);
            noCrossFadeTransition = new DrawableCrossFadeTransition<>(wrapped, duration);
        }
        return noCrossFadeTransition;
    }

    private static class AlphaAnimationFactory implements ViewAnimationTransition.AnimationFactory {
        private final int duration;

        AlphaAnimationFactory(int duration) {
            this.duration = duration;
        }

        @Override
        public Animation build() {
            // Fades from fully transparent to fully opaque.
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(duration);
            return animation;
        }
    }
}
