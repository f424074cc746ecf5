/*
 * On API levels below 28, initialize uses AndHook to replace two methods inside the running
 * process: apply on the concrete SharedPreferences editor class, and acquire on the Firebase
 * installations CrossProcessLock class. Each replacement is a static method in a nested class. Its
 * first parameter is the hooked receiver, and it reaches the replaced method through
 * HookHelper.invoke*Origin. PrefHookRelease and PrefHookDebug share isMainThread to decide how
 * apply writes. initialize hooks only PrefHookRelease and FirebaseInstallationHook; PrefHookDebug
 * and WebViewHookDebug are not hooked by it.
 */
package com.minovex.sandbox.fix;

import andhook.lib.AndHook;
import andhook.lib.HookHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.io.IOException;
import java.util.Set;

/**
 * Fix Some method IMPLEMENT
 */
public class AndHookPatch {
    private static String getThreadInfo() {
        return "Thread[" + Thread.currentThread().getName() + "]";
    }

    public static void initialize(Context context) {
        // On SDK 28 and above initialize returns without hooking anything.
        if (Build.VERSION.SDK_INT  < 28) {
            // replace apply of the SharedPreferences.Editor implementation
            Class<?> spEditorImplClass = PreferenceManager.getDefaultSharedPreferences(context).edit().getClass();
            // AndHook's native library is loaded before the first HookHelper.hook call.
            AndHook.ensureNativeLibraryLoaded(null);
            // The replacement is looked up by the name "apply" in PrefHookRelease and installed
            // over apply in the editor implementation class.
            HookHelper.hook(PrefHookRelease.class,
                    PrefHookRelease.class.getClassLoader(),
                    "apply",
                    spEditorImplClass, true);
            // replace acquire of the Firebase installations cross process lock
            Class<?> clz = HookHelper.findClass("com.google.firebase.installations.CrossProcessLock");
            HookHelper.hook(
                    FirebaseInstallationHook.class, FirebaseInstallationHook.class.getClassLoader(), "acquire", clz, true
            );
        }
    }

    /**
     * Compares the main looper with the calling thread's looper; a thread without a looper gets
     * null from myLooper, so the result is false.
     */
    private static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Hook as SharedPreferences.Editor implementation class
     */
    static class PrefHookRelease {
        /**
         * On the main thread the original asynchronous apply runs. On any other thread the real
         * commit writes synchronously, so the background caller waits for the write and the
         * boolean result is dropped.
         */
        public static void apply(SharedPreferences.Editor editor) {
            if (isMainThread()) {
                HookHelper.invokeVoidOrigin(editor);
            } else {
                editor.commit();
            }
        }
    }

    /**
     * Same apply routing as PrefHookRelease, with every editor call logged before its HookHelper call.
     */
    static class PrefHookDebug {
        private static final boolean LOG_ENABLE = false;
        private static final String TAG = "Hook_Editor";

        private static void apply(SharedPreferences.Editor editor) {
            // The log label names the path taken below: off the main thread apply becomes commit.
            if (!isMainThread()) {
                logd("commit (origin apply)");
            } else {
                logd("apply");
            }
            if (isMainThread()) {
                HookHelper.invokeVoidOrigin(editor); // origin
            } else {
                editor.commit();
            }
        }

        /**
         * Like the put and remove methods below, this logs and then forwards the same arguments to
         * the original, returning the editor it gives back so call chains keep working.
         */
        private static SharedPreferences.Editor clear(SharedPreferences.Editor get) {
            logd("clear");
            return (SharedPreferences.Editor) HookHelper.invokeObjectOrigin(get);
        }

        private static boolean commit(SharedPreferences.Editor get) {
            // A commit on the main thread is logged at warning level; elsewhere it is logged at
            // debug level.
            if (isMainThread()) {
                logw("commit");
            } else {
                logd("commit");
            }
            return HookHelper.invokeBooleanOrigin(get);
        }

        private static SharedPreferences.Editor putBoolean(SharedPreferences.Editor get, String p1, boolean p2) {
            logd("putBoolean key=" + p1 + ", value=" + p2);
            return (SharedPreferences.Editor) HookHelper.invokeObjectOrigin(get, p1, p2);
        }

        private static SharedPreferences.Editor putFloat(SharedPreferences.Editor get, String p1, float p2) {
            logd("putFloat key=" + p1 + ", value=" + p2);
            return (SharedPreferences.Editor) HookHelper.invokeObjectOrigin(get, p1, p2);
        }

        private static SharedPreferences.Editor putInt(SharedPreferences.Editor get, String p1, int p2) {
            logd("putInt key=" + p1 + ", value=" + p2);
            return (SharedPreferences.Editor) HookHelper.invokeObjectOrigin(get, p1, p2);
        }

        private static SharedPreferences.Editor putLong(SharedPreferences.Editor get, String p1, long p2) {
            logd("putLong key=" + p1 + ", value=" + p2);
            return (SharedPreferences.Editor) HookHelper.invokeObjectOrigin(get, p1, p2);
        }

        private static SharedPreferences.Editor putString(SharedPreferences.Editor get, String p1, String p2) {
            // Values longer than 50 characters are logged as warnings; for example, a 60-character
            // value goes to logw, while a null value takes the debug branch.
            if (p2 != null && p2.length() > 50) {
                logw("putString key=" + p1 + ", value=" + p2);
            } else {
                logd("putString key=" + p1 + ", value=" + p2);
            }
            return (SharedPreferences.Editor) HookHelper.invokeObjectOrigin(get, p1, p2);
        }

        private static SharedPreferences.Editor putStringSet(SharedPreferences.Editor get, String p1, Set<String> p2) {
            // String sets are always logged at warning level.
            logw("putStringSet key=" + p1 + ", value=" + p2);
            return (SharedPreferences.Editor) HookHelper.invokeObjectOrigin(get, p1, p2);
        }

        private static SharedPreferences.Editor remove(SharedPreferences.Editor get, String p1) {
            logd("remove key=" + p1);
            return (SharedPreferences.Editor) HookHelper.invokeObjectOrigin(get, p1);
        }

        /**
         * logw and logd have empty bodies, so the messages callers build are discarded.
         */
        private static void logw(String msg) {
        }

        private static void logd(String msg) {
        }
    }

    static class WebViewHookDebug {
        private static final String TAG = "Hook_WebView";

        /**
         * Named after the constructor it stands in for; it runs the original constructor with the
         * same arguments, and t0 times that call.
         */
        public static void WebView(WebView webView, Context context, AttributeSet attrs, int defStyleAttr) throws IOException {
            long t0 = System.currentTimeMillis();
            new StringBuilder().append("WebView <init> ").append(context.getClass().getName()).append(" Thread=").append(Thread.currentThread().getName());
            HookHelper.invokeVoidOrigin(webView, context, attrs, defStyleAttr);
            new StringBuilder().append("WebView <init>").append(" end cost= ").append((System.currentTimeMillis() - t0));
        }
    }

    static class FirebaseInstallationHook {
        /**
         * Any Exception or Error thrown by the original acquire is swallowed, and null is
         * returned, so callers of the hooked lock receive null instead of an exception.
         */
        public static Object acquire(Object origin, Context context, String p1) {
            try {
                return HookHelper.invokeObjectOrigin(origin, context, p1);
            } catch (Exception e) {
                // ignored
            } catch (Error e) {
                // ignored
            }
            return null;
        }
    }
}
