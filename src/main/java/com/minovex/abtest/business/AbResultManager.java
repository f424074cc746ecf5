/*
 * Hands one A/B test result to a listener, either when the remote request reports back or when a
 * timeout fires, whichever comes first. The single shared instance comes from get(). After init,
 * the first created activity marks the remote-data task in RelyTaskManager as ready.
 * startWaitResult arms the timeout and markGetRemoteResult delivers the real result; notifyResult
 * then drops the handler, which turns later deliveries into no-ops or an immediate fallback.
 */
package com.minovex.abtest.business;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.drarania.abcenter.model.AbFinalData;

public class AbResultManager {
    public static final String TASK_KEY_SDK_REQUEST_REMOTE_DATA = "task_key_sdk_request_remote_data";

    private volatile boolean isInit;
    private boolean isFirstActivityCreate;
    private AbRemoteResultListener mAbRemoteResultListener;
    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that first calls get().
     */
    private Handler mHandler = new Handler();


    public static AbResultManager get() {
        return Holder.singleton;
    }

    private void notifyResult(boolean isRequested, AbFinalData abData) {

        if (mAbRemoteResultListener != null) {
            mAbRemoteResultListener.onResult(isRequested, abData);
        }

        // Clearing pending callbacks cancels the timeout, and nulling the handler marks the result
        // as delivered.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }


    public void init(Application application) {
        if (isInit) {
            return;
        }

        // A null application returns before isInit is set, so a later call with a real application
        // can still register.
        if (application == null) {
            return;
        }

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The flag lets only the first created activity mark the task.
                if (!isFirstActivityCreate) {
                    RelyTaskManager.get().markTaskCanDeal(TASK_KEY_SDK_REQUEST_REMOTE_DATA);
                    isFirstActivityCreate = true;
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

        isInit = true;

    }

    public void markGetRemoteResult(boolean isRequested, AbFinalData abData) {
        if (mHandler == null) {
            return;
        }
        notifyResult(isRequested, abData);
    }


    public void startWaitResult(long timeOutMillis, AbFinalData abData, AbRemoteResultListener listener) {
        mAbRemoteResultListener = listener;

        if (mHandler == null) {
            // A result was already delivered, so hand over the fallback data right away.
            if (listener != null) {
                listener.onResult(false, abData);
            }
            return;
        }

        // On timeout the fallback abData is delivered with isRequested false.
        mHandler.postDelayed(() -> {
            notifyResult(false, abData);
        }, timeOutMillis);

    }


    public interface AbRemoteResultListener {
        void onResult(boolean isRequested, AbFinalData abFinalData);
    }


    private AbResultManager() {
    }

    private static class Holder {
        private static final AbResultManager singleton = new AbResultManager();
    }

}
