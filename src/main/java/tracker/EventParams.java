/*
 * A holder that cannot be instantiated, for the two target codes an AnalyzeTask can carry;
 * DEFAULT_TARGET is the one a task starts with.
 */
package tracker;

/**
 * Where an analytics event is meant to go. Every event is stored and uploaded by the learnings
 * pipeline; the target travels with it so the server can route it.
 */
public final class EventParams {
    /** Ordinary app events. */
    public static final int DEFAULT_TARGET = 1;
    /** Key-value events in the form the ad networks' standard events take (e.g. "fb_level"). */
    public static final int KEY_VALUE_TARGET = 2;

    private EventParams() {
    }
}
