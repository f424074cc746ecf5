/*
 * One method maps the memory-cache and first-resource flags to a Transition for the resource.
 */
package app.transition;

/**
 * Gives the transition for a loaded resource, which may depend on where it came from.
 */
public interface TransitionFactory<R> {

    Transition<R> getTransition(boolean isFromMemoryCache, boolean isFirstResource);
}
