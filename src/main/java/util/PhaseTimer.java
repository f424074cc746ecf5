/*
 * Keeps three wall-clock stamps in static fields under the class lock; start clears the other two,
 * so the costs need the calls in the order start, stop, end.
 */
package util;

/**
 * Times the SDK start: the config phase runs from start to stop, the init phase from stop to end.
 * Costs are in seconds, 0 for a phase not yet ended.
 */
public final class PhaseTimer {
    private static long startMs;
    private static long stopMs;
    private static long endMs;

    public static synchronized void start() {
        startMs = System.currentTimeMillis();
        stopMs = 0;
        endMs = 0;
    }

    public static synchronized void stop() {
        stopMs = System.currentTimeMillis();
    }

    public static synchronized void end() {
        endMs = System.currentTimeMillis();
    }

    public static synchronized double getConfigCost() {
        // Example: a stop 2500 ms after start gives 2.5.
        return stopMs > 0 && startMs > 0 ? (stopMs - startMs) / 1000.0 : 0;
    }

    public static synchronized double getInitCost() {
        return endMs > 0 && stopMs > 0 ? (endMs - stopMs) / 1000.0 : 0;
    }
}
