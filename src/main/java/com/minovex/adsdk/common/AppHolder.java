/*
 * Singleton that follows the app's activities once setContext has registered it with the
 * Application. A counter of started activities marks foreground and background: the first start
 * fires onAppForeground and the last stop fires onAppBackground. currentActivity holds the latest
 * created or resumed activity through a weak reference, so a finished activity can still be
 * collected. Listeners are copied before each dispatch, so one can be added from inside a
 * callback.
 */
package com.minovex.adsdk.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder of the application context for the ad SDK. Once a context is set it follows
 * the activities of the app: the one on screen, whether the app is in background, and it passes
 * each activity step on to the registered LifecycleCallbacks.
 */
public class AppHolder {

    public interface LifecycleCallback {
        void onAppForeground();

        void onAppBackground();

        void onActivityStarted(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityDestroyed(Activity activity);
    }

    private Application application;
    private WeakReference<Activity> currentActivity;
    /**
     * Number of started activities not yet stopped. Example: A starts (1, foreground), B starts
     * (2), A stops (1), B stops (0, background).
     */
    private int startedCount;
    /**
     * Stays true after the first start, so isInBackground can tell a cold start apart from a real
     * trip to the background.
     */
    private boolean everStarted;
    private final List<LifecycleCallback> callbacks = new ArrayList<>();

    /**
     * Holder idiom: the JVM builds INSTANCE on the first getInstance call, and class init makes
     * that thread-safe.
     */
    private static class InstanceHolder {
        private static final AppHolder INSTANCE = new AppHolder();
    }

    public static AppHolder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private AppHolder() {
    }

    /**
     * Only the first context is taken; its application is then followed for activity steps.
     */
    public synchronized void setContext(Context context) {
        // Later calls are ignored, even with another context; a null context is ignored too and
        // leaves the holder unset.
        if (application != null || context == null) {
            return;
        }
        // The cast throws ClassCastException if the application context is not an Application,
        // which registration needs.
        application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
                everStarted = true;
                for (LifecycleCallback callback : snapshot()) {
                    // Foreground is sent inside the loop, so each listener gets it just before its
                    // onActivityStarted for the same activity.
                    if (startedCount == 1) {
                        callback.onAppForeground();
                    }
                    callback.onActivityStarted(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
                for (LifecycleCallback callback : snapshot()) {
                    callback.onActivityResumed(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                for (LifecycleCallback callback : snapshot()) {
                    callback.onActivityPaused(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Clamped at 0, so a stop without a counted start cannot drive the count negative.
                startedCount = Math.max(0, startedCount - 1);
                if (startedCount == 0) {
                    for (LifecycleCallback callback : snapshot()) {
                        callback.onAppBackground();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed activity is the one tracked, so destroying an
                // activity in the back keeps the current one.
                if (getCurrentActivity() == activity) {
                    currentActivity = null;
                }
                for (LifecycleCallback callback : snapshot()) {
                    callback.onActivityDestroyed(activity);
                }
            }
        });
    }

    public Context getContext() {
        return application;
    }

    public Application getApplication() {
        return application;
    }

    /** The activity created or resumed last and not destroyed since, or null. */
    public Activity getCurrentActivity() {
        return currentActivity != null ? currentActivity.get() : null;
    }

    /**
     * True while no activity of the app is started, once one has been; before the first start the
     * app is still coming to front.
     */
    public boolean isInBackground() {
        return everStarted && startedCount == 0;
    }

    public synchronized void addLifecycleCallback(LifecycleCallback callback) {
        // Null and duplicates are skipped, so each listener gets each event once.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * Copying under the lock lets dispatch run outside it and allows adds during a callback.
     */
    private synchronized List<LifecycleCallback> snapshot() {
        return new ArrayList<>(callbacks);
    }
}
