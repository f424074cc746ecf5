package events;

/**
 * EventBus event: the share screen has finished.
 */
public class ShareFragmentFinishEvent {
}
