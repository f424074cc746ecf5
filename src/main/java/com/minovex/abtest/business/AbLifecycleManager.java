/*
 * Singleton that registers activity callbacks in init and opens the remote-config task in
 * RelyTaskManager when a non-excluded activity is created. Only onActivityCreated does work; the
 * other callbacks are empty. Activities to skip must be added to DisObserveActivityManager before
 * they are created, because the check happens at creation time.
 */
package com.minovex.abtest.business;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Watches the app's activities: the first one created that is not on the dis-observe list lets
 * the remote config request run (RelyTaskManager key "task_key_sdk_request_remote_data").
 */
public class AbLifecycleManager {
    /**
     * The dealTask call for the remote request must use this exact string, or its task is never
     * released.
     */
    public static final String TASK_KEY_SDK_REQUEST_REMOTE_DATA = "task_key_sdk_request_remote_data";

    private boolean isInit;

    private AbLifecycleManager() {
    }

    public static AbLifecycleManager get() {
        return Holder.instance;
    }

    /**
     * Synchronized with isInit so repeated or concurrent calls register the callbacks only once; a
     * null application returns without setting isInit, so a later call can still init.
     */
    public synchronized void init(Application application) {
        if (isInit || application == null) {
            return;
        }
        isInit = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // This runs on every qualifying creation, but markTaskCanDeal ignores keys already
                // marked, so queued tasks run once. An activity created before init is never seen.
                if (!DisObserveActivityManager.get().isDisObserve(activity)) {
                    RelyTaskManager.get().markTaskCanDeal(TASK_KEY_SDK_REQUEST_REMOTE_DATA);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Holder idiom: the instance is built on first get(), and class loading makes that
     * thread-safe.
     */
    private static final class Holder {
        private static final AbLifecycleManager instance = new AbLifecycleManager();
    }
}
