package app.model;

/**
 * EventBus event: a color change in the coloring page may show an interstitial.
 */
public class ChangeColorRequestEvent {
}
