/*
 * Shared do-nothing Transition and TransitionFactory. One static NoTransition instance serves
 * every type parameter through unchecked casts. Those casts hold because transition never touches
 * its arguments and always returns false. The nested factory returns that same instance for every
 * combination of flags.
 */
package app.transition;

public class NoTransition<R> implements Transition<R> {
    private static final NoTransition<?> NO_TRANSITION = new NoTransition<>();
    private static final TransitionFactory<?> NO_TRANSITION_FACTORY =
            new NoTransitionFactory<Object>();

    @SuppressWarnings("unchecked")
    public static <R> Transition<R> getNoTransition() {
        return (Transition<R>) NO_TRANSITION;
    }

    @SuppressWarnings("unchecked")
    public static <R> TransitionFactory<R> getNoTransitionFactory() {
        return (TransitionFactory<R>) NO_TRANSITION_FACTORY;
    }

    @Override
    public boolean transition(R current, ViewAdapter adapter) {
        // False reports that nothing was applied to the adapter.
        return false;
    }

    public static class NoTransitionFactory<R> implements TransitionFactory<R> {
        @SuppressWarnings("unchecked")
        @Override
        public Transition<R> getTransition(boolean isFromMemoryCache, boolean isFirstResource) {
            return (Transition<R>) NO_TRANSITION;
        }
    }
}
