package app.model;

/**
 * EventBus event: the library list has shown its first picture after launch.
 */
public class SquareRefreshEvent {
}
