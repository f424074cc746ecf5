package app.model;

/**
 * EventBus event: the loading view's exit was tapped, so the coloring page closes.
 */
public class FinishEvent {
}
