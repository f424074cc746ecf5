/*
 * An eagerly created singleton whose one Handler is bound to the main Looper, plus static lookups
 * that give a package's versionName or "void".
 */
package util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread, and reads the versions of the system packages the ad networks
 * run on ("void" when one is missing).
 */
public final class MainThreadExecutor {
    private static final MainThreadExecutor INSTANCE = new MainThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MainThreadExecutor getInstance() {
        return INSTANCE;
    }

    private MainThreadExecutor() {
    }

    public void post(Runnable runnable) {
        // The runnable always runs later, even when post is called on the main thread; the boolean
        // returned by Handler.post is dropped.
        handler.post(runnable);
    }

    public static String getWebViewVersion(Context context) {
        return packageVersion(context, "com.google.android.webview");
    }

    public static String getPlayServiceVersion(Context context) {
        return packageVersion(context, "com.google.android.gms");
    }

    private static String packageVersion(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionName != null ? info.versionName : "void";
        } catch (Throwable e) {
            return "void";
        }
    }
}
