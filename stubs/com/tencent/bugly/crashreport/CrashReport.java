// Stand-in for Tencent Bugly crash reporting: a caught exception is written to the log, not uploaded.
package com.tencent.bugly.crashreport;

import android.util.Log;

public class CrashReport {
    private CrashReport() {
    }

    public static void postCatchedException(Throwable thr) {
        Log.w("CrashReport", "caught exception", thr);
    }
}
