package app.model;

/**
 * EventBus event: a picture was saved and the rate prompt is due.
 */
public class ShowRateEvent {
}
