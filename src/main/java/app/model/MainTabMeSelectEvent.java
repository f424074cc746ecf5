package app.model;

/**
 * EventBus event: the "me" tab of the main screen was selected.
 */
public class MainTabMeSelectEvent {
}
