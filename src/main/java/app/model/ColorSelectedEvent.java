package app.model;

/**
 * EventBus event: the user picked another color in the coloring page's palette.
 */
public class ColorSelectedEvent {
}
