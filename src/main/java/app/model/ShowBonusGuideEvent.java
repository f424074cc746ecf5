package app.model;

/**
 * EventBus event: the bonus category was switched on and the library shows it.
 */
public class ShowBonusGuideEvent {
}
