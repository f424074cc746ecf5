/*
 * Queues runnables on one shared executor thread that is never shut down here.
 */
package core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread on which the ad SDK's analytics events are sent, in order.
 */
public final class EventDispatcher {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
