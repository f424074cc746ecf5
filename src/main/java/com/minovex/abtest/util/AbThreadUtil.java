/*
 * Gives the SDK a main-thread Handler and one named worker thread, both held as static singletons.
 */
package com.minovex.abtest.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The two threads of the A/B test SDK: the main thread, and one worker that runs its disk and
 * network work in submission order.
 */
public class AbThreadUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * A single-thread executor, so jobs never overlap and each one sees the effects of those
     * before it.
     */
    private static final ExecutorService SINGLE = Executors.newSingleThreadExecutor(r -> new Thread(r, "abtest-worker"));

    private AbThreadUtil() {
    }

    /** Runs at once when already on the main thread, else posts. */
    public static void runOnUiThread(Runnable runnable) {
        // Running inline keeps the call synchronous on the main thread; from any other thread the
        // runnable runs later, after messages posted earlier.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static void runOnSingleThread(Runnable runnable) {
        SINGLE.execute(runnable);
    }
}
