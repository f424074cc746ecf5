/*
 * Turns on crash reporting once per process.
 */
package crash;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Starts Bugly crash reporting. Bugly takes its app id from the manifest meta-data "BUGLY_APPID";
 * without one it stays off and crashes reach the system handler as usual.
 */
public class CrashReporter {
    /**
     * Guarded by init's class lock, so concurrent or repeated calls start the reporter only once.
     */
    private static boolean started;

    public static synchronized void init(Application application) {
        if (started) {
            return;
        }
        started = true;
        CrashReport.initCrashReport(application);
    }
}
