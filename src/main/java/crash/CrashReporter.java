package crash;

import android.app.Application;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Hands every uncaught exception to the crash report service before the handler that was in place
 * (normally the system one, which ends the process) gets it.
 */
public class CrashReporter {
    private static boolean installed;

    public static synchronized void init(Application application) {
        if (installed) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try {
                CrashReport.postCatchedException(throwable);
            } catch (Throwable ignored) {
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }
}
