package app.model;

/**
 * EventBus event: the my-works screen became visible.
 */
public class MeFragmentVisibleEvent {
}
