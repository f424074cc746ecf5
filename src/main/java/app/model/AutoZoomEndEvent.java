package app.model;

/**
 * EventBus event: the automatic zoom-in of the coloring page ended.
 */
public class AutoZoomEndEvent {
}
