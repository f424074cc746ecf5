// Stand-in for Google Mobile Ads: no network; initialization completes at once and ads load at once
// (on the main looper). A test sets failNextLoad to make the next ad load of any format fail (no fill).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /** Set only by a test: the next Google ad load reports a failure (no fill). */
    public static boolean failNextLoad;

    private static boolean appMuted;

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        post(() -> {
            if (listener != null) listener.onInitializationComplete(new InitializationStatus());
        });
    }

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    /** Consumes the test's failure flag: true once after a test set it. */
    public static synchronized boolean takeFailNextLoad() {
        boolean fail = failNextLoad;
        failNextLoad = false;
        return fail;
    }

    /** The error a failed load reports. */
    public static LoadAdError noFill() {
        return new LoadAdError(3, "No ad config.", "com.google.android.gms.ads");
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
