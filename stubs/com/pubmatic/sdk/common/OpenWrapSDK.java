// Stand-in for the PubMatic OpenWrap SDK: no network; settings are kept and ads load at once (on the main
// looper). A test sets failNextLoad to make the next banner or interstitial load fail (no fill, 1002).
package com.pubmatic.sdk.common;

import android.os.Handler;
import android.os.Looper;

import com.pubmatic.sdk.common.models.POBApplicationInfo;
import com.pubmatic.sdk.common.models.POBExternalUserId;

import java.util.ArrayList;
import java.util.List;

public class OpenWrapSDK {
    /** Set only by a test: the next PubMatic ad load reports a failure (no fill). */
    public static boolean failNextLoad;

    private static final List<POBExternalUserId> externalUserIds = new ArrayList<>();
    private static POBApplicationInfo applicationInfo;
    private static LogLevel logLevel = LogLevel.Off;
    private static boolean locationAccess;

    /**
     * The SDK's LogLevel also has Verbose, Debug, Info, Warn and Error; this stub keeps only All
     * and Off.
     */
    public enum LogLevel {
        All, Off
    }

    public static void addExternalUserId(POBExternalUserId id) {
        externalUserIds.add(id);
    }

    public static void setApplicationInfo(POBApplicationInfo info) {
        applicationInfo = info;
    }

    /**
     * Only stored; nothing here logs.
     */
    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public static void allowLocationAccess(boolean allow) {
        locationAccess = allow;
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
