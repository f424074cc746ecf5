/*
 * Subclasses call runOnUiThread so their listener code always runs on the main looper.
 */
package com.drarania.purchase.listener;

import android.os.Handler;
import android.os.Looper;

/**
 * Base of the listener proxies: hands a billing callback to the main thread.
 */
public abstract class BaseListener {

    /**
     * Runs at once when already on the main thread, otherwise posts to the main looper.
     */
    protected void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // Posted work runs asynchronously, so from a background thread this returns before the
            // runnable has run.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
