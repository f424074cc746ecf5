/*
 * Keeps deferred tasks in a keyed map until AppHolder reports a started activity, then runs them.
 * inFront and pending are guarded by the instance lock, and the instance registers itself with
 * AppHolder when the class is first used.
 */
package core;

import android.app.Activity;

import com.minovex.adsdk.common.AppHolder;

import java.util.LinkedHashMap;
import java.util.Map;

import util.MainThreadExecutor;

/**
 * Runs tasks once the app is in front: at once (on the main thread) when an activity of the app
 * is started, else when the next one starts. A task scheduled again under the same key before it
 * ran replaces the earlier one.
 */
public final class TaskScheduler implements AppHolder.LifecycleCallback {
    private static final TaskScheduler INSTANCE = new TaskScheduler();
    /**
     * Insertion-ordered, so tasks run in the order their keys were first scheduled: scheduling a,
     * b, then a again runs the second a, then b.
     */
    private final Map<String, Runnable> pending = new LinkedHashMap<>();
    private boolean inFront;

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    private TaskScheduler() {
        AppHolder.getInstance().addLifecycleCallback(this);
    }

    public void schedule(String key, Runnable task) {
        boolean runNow;
        AppHolder holder = AppHolder.getInstance();
        synchronized (this) {
            // AppHolder's state is checked too, so a task scheduled before any start callback
            // reached this instance still runs at once when an activity is already in front.
            runNow = inFront || (holder.getCurrentActivity() != null && !holder.isInBackground());
            if (!runNow) {
                pending.put(key, task);
            }
        }
        if (runNow) {
            // Posted outside the lock, so the task never runs while the lock is held.
            MainThreadExecutor.getInstance().post(task);
        }
    }

    @Override
    public void onAppForeground() {
    }

    @Override
    public void onAppBackground() {
        synchronized (this) {
            inFront = false;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Map<String, Runnable> tasks;
        synchronized (this) {
            inFront = true;
            // The map is copied and cleared under the lock and run outside it, so a task that
            // schedules another sees inFront true and posts it instead of changing the map during
            // the loop.
            tasks = new LinkedHashMap<>(pending);
            pending.clear();
        }
        // Unlike schedule, pending tasks run directly on the thread that delivers this callback.
        for (Runnable task : tasks.values()) {
            task.run();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
