/*
 * Singleton gate keyed by string. Its state is a set of opened keys and a queue of tasks per key,
 * both guarded by the instance lock. Tasks always run outside the lock, on the thread that called
 * dealTask or markTaskCanDeal.
 */
package com.minovex.abtest.business;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tasks that wait for a condition: dealTask runs a task at once when its key was marked as
 * dealable, else keeps it until markTaskCanDeal(key), which runs the kept tasks in order.
 */
public class RelyTaskManager {
    private final Set<String> canDeal = new HashSet<>();
    private final Map<String, List<Runnable>> waiting = new HashMap<>();

    private RelyTaskManager() {
    }

    public static RelyTaskManager get() {
        return Holder.instance;
    }

    public void dealTask(String key, Runnable task) {
        synchronized (this) {
            if (!canDeal.contains(key)) {
                List<Runnable> tasks = waiting.get(key);
                if (tasks == null) {
                    tasks = new ArrayList<>();
                    waiting.put(key, tasks);
                }
                tasks.add(task);
                return;
            }
        }
        // Run after leaving the lock, so a task that calls back into this manager cannot deadlock
        // or hold up other callers.
        task.run();
    }

    public void markTaskCanDeal(String key) {
        List<Runnable> tasks;
        synchronized (this) {
            // add returns false for a key that is already open, so a second mark does nothing and
            // queued tasks run once.
            if (!canDeal.add(key)) {
                return;
            }
            // Removing the queue under the lock means a later dealTask sees the key open and runs
            // at once, so no task can be queued after the drain.
            tasks = waiting.remove(key);
        }
        if (tasks != null) {
            for (Runnable task : tasks) {
                task.run();
            }
        }
    }

    private static final class Holder {
        private static final RelyTaskManager instance = new RelyTaskManager();
    }
}
