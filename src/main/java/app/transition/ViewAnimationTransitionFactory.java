/*
 * Returns NoTransition for memory-cache hits and for resources that are not the first. Otherwise
 * it returns one ViewAnimationTransition, created lazily and reused for later requests.
 */
package app.transition;

public class ViewAnimationTransitionFactory<R> implements TransitionFactory<R> {
    private final ViewAnimationTransition.AnimationFactory animationFactory;
    private Transition<R> cachedTransition;

    ViewAnimationTransitionFactory(ViewAnimationTransition.AnimationFactory factory) {
        this.animationFactory = factory;
    }

    @Override
    public Transition<R> getTransition(boolean isFromMemoryCache, boolean isFirstResource) {
        // Only the pair (false, true) animates; (true, true) and (false, false) both get
        // NoTransition.
        if (isFromMemoryCache || !isFirstResource) {
            return NoTransition.getNoTransition();
        }

        if (cachedTransition == null) {
            cachedTransition = new ViewAnimationTransition<>(animationFactory);
        }

        return cachedTransition;
    }
}
