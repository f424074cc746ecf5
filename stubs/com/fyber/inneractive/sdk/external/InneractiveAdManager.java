// Stand-in for the Fyber Marketplace (Inneractive) SDK: no network; initialization succeeds at once and ad
// spots fill at once (on the main looper). A test sets failNextLoad to make the next ad request fail
// (no fill).
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InneractiveAdManager {
    /** Set only by a test: the next Fyber ad request reports a failure (no fill). */
    public static boolean failNextLoad;

    private static boolean gdprConsent;
    private static String usPrivacyString;

    public static void initialize(Context context, String appId, final OnFyberMarketplaceInitializedListener listener) {
        post(() -> {
            if (listener != null) {
                listener.onFyberMarketplaceInitialized(OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY);
            }
        });
    }

    public static void setGdprConsent(boolean consent) {
        gdprConsent = consent;
    }

    public static void setUSPrivacyString(String value) {
        usPrivacyString = value;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static synchronized boolean takeFailNextLoad() {
        boolean fail = failNextLoad;
        failNextLoad = false;
        return fail;
    }
}
