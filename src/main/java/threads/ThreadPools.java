/*
 * Two static executors built on one thread factory that makes daemon threads named from a per-pool
 * counter, such as app-serial-1 or app-background-3.
 */
package threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared background executors. executor runs its tasks one at a time in submission order, so the
 * small state updates sent to it never race; backgroundExecutor runs longer loads side by side.
 */
public final class ThreadPools {

    public static final ExecutorService executor = Executors.newSingleThreadExecutor(factory("app-serial"));

    /**
     * A cached pool adds a thread whenever no idle one is free, so the number of tasks running at
     * once is not capped.
     */
    public static final ExecutorService backgroundExecutor = Executors.newCachedThreadPool(factory("app-background"));

    private ThreadPools() {
    }

    private static ThreadFactory factory(String name) {
        // Each pool gets its own counter.
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }
}
