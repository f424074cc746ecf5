// Stand-in for the Smaato SDK: no network; ads load at once (on the main looper). A test sets failNextLoad
// to make the next banner, interstitial or rewarded load fail (no ad available).
package com.smaato.sdk.core;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public class SmaatoSdk {
    /** Set only by a test: the next Smaato ad load reports a failure (no ad available). */
    public static boolean failNextLoad;

    private static Config config;
    private static String publisherId;

    public static void init(Application application, Config sdkConfig, String publisher) {
        config = sdkConfig;
        publisherId = publisher;
    }

    /** Consumes the test's failure flag: true once after a test set it. */
    public static synchronized boolean takeFailNextLoad() {
        boolean fail = failNextLoad;
        failNextLoad = false;
        return fail;
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
