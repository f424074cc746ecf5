/*
 * Writes debug lines under the tag "AbTest" only while the volatile flag is on; String.valueOf
 * turns a null message into "null" instead of failing.
 */
package com.minovex.abtest.util;

import android.util.Log;

/**
 * Debug log of the A/B test SDK; silent unless turned on at init.
 */
public class AbTestLog {
    private static volatile boolean showLog;

    private AbTestLog() {
    }

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    public static boolean isShowLog() {
        return showLog;
    }

    public static void log(String message) {
        if (showLog) {
            Log.d("AbTest", String.valueOf(message));
        }
    }
}
