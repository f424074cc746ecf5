package app.model;

/**
 * EventBus event: the image to color finished downloading.
 */
public class ImageLoadedEvent {
}
