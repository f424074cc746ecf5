package app.model;

/**
 * EventBus event: the hide-completed setting changed, so lists rebuild what they display.
 */
public class FullFillEvent {
}
