/*
 * Process-wide singleton that gathers app and device values and feeds them to AdUnit.meta under
 * numeric keys. It also answers numbered queries through queryInfo. getInstance must succeed
 * before anything else: it resolves a context, runs the module loader, and only on a null loader
 * result builds the instance. Building the instance records static environment values, makes sure
 * a persisted install id exists, and starts the task queue. initState keeps the outcome for
 * callers. The tag setters push only changed values and invalidate SessionStore. scheduleReport
 * posts delayed report work on the worker thread and then runs and flushes queued tasks.
 */
package com.welvarix.ssdk.ces;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.LocaleList;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welvarix.ssdk.AppEnvironment;
import com.welvarix.ssdk.DeviceIdentity;
import com.welvarix.ssdk.DeviceProfile;
import com.welvarix.ssdk.SystemProfile;
import com.welvarix.ssdk.SdkConfig;
import com.welvarix.ssdk.SdkBootstrap;
import com.welvarix.ssdk.ModuleLoader;
import com.welvarix.ssdk.SdkPreferences;
import com.welvarix.ssdk.WorkerThread;
import com.welvarix.ssdk.SessionStore;
import com.welvarix.ssdk.ProcessInfo;
import com.welvarix.ssdk.TaskQueue;
import com.welvarix.ssdk.TaskRunner;
import com.welvarix.ssdk.Reporter;
import com.welvarix.ssdk.BuildInfo;
import com.welvarix.ssdk.ScreenInfo;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

public class SdkCore {
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built object.
     */
    private static volatile SdkCore instance;
    private String userId = null;
    private String deviceTag = null;
    private String extraTag = null;
    private String appKey;
    private int option;
    private int extraOption;
    public Context appContext;
    /**
     * Static guard so reportStaticInfo records its values once per process; it is set only after
     * all of them were sent.
     */
    private static boolean initialized;
    /**
     * Starts at 1 until getInstance finishes; it becomes 0 on success, 4 when no context is found,
     * or the loader's code on a loader result.
     */
    private static int initState = 1;
    private static Map<String, Object> extraInfo = null;
    private static ModuleLoader.LoadResult loadResult = null;

    private SdkCore(Context context, String appKey) {
        this.appContext = context;
        this.appKey = appKey;
    }

    /**
     * Pushes the four tags to AdUnit.meta, then starts the bootstrap and session store and queues
     * the first report. Any failure there is swallowed.
     */
    public void init(String primaryTag, String userId, String deviceTag, String extraTag) {
        this.userId = userId;
        this.deviceTag = deviceTag;
        AdUnit.meta(113, null, primaryTag);
        AdUnit.meta(112, null, deviceTag);
        AdUnit.meta(103, null, userId);
        AdUnit.meta(111, null, extraTag);
        try {
            SdkBootstrap.start();
            SessionStore.init(this.appContext, this.appKey);
            scheduleReport("CZL-L1st");
        } catch (Throwable unused) {
        }
    }

    public void scheduleReport(String tag) {
        try {
            // the first report after init is delayed by ten seconds
            long delay = "CZL-L1st".equals(tag) ? 10000L : 0L;
            // With no worker handler the report is skipped, but the core task still runs and the
            // queue is still flushed.
            Handler handler = WorkerThread.getInstance().getHandler();
            if (handler != null) {
                handler.postDelayed(new ReportTask(this.appContext, tag), delay);
            }
            TaskRunner.execute(new SdkCoreTask(this));
            TaskQueue.flush();
        } catch (Throwable unused) {
        }
    }

    public static SdkCore getInstance(Context context, String appKey, int platform, int option, int extraOption) {
        if (instance == null) {
            synchronized (SdkCore.class) {
                if (instance == null) {
                    // With no context passed, the current Application is fetched reflectively
                    // through ActivityThread.currentApplication; failures leave it null.
                    if (context == null) {
                        Application application = null;
                        try {
                            Class<?> cls = Class.forName("android.app.ActivityThread");
                            application = (Application) cls.getMethod("currentApplication").invoke(null);
                        } catch (Throwable unused) {
                        }
                        context = application != null ? application.getApplicationContext() : null;
                    }
                    // instance stays null on every failure path, so a later call retries the whole
                    // setup.
                    if (context == null) {
                        initState = 4;
                        return null;
                    }
                    SdkConfig.platform = platform;
                    ModuleLoader.LoadResult load = ModuleLoader.load(context, "nms");
                    if (load == null) {
                        instance = new SdkCore(context, appKey);
                        instance.option = option;
                        instance.extraOption = extraOption;
                        instance.reportStaticInfo(context);
                        // Reads the persisted install id, generating and saving a random UUID the
                        // first time, so the same id is sent on later launches.
                        String installId = SdkPreferences.get(context, "iid", "");
                        if (TextUtils.isEmpty(installId)) {
                            installId = UUID.randomUUID().toString();
                            SdkPreferences.put(context, "iid", installId);
                        }
                        if (!TextUtils.isEmpty(installId)) {
                            AdUnit.meta(104, null, installId);
                        }
                        TaskQueue.init(context);
                        initState = 0;
                        TaskRunner.execute(new Runnable() {
                            @Override
                            public void run() {
                                TaskQueue.submit(TaskQueue.currentTask());
                            }
                        });
                    } else {
                        // A non-null loader result aborts setup; its code becomes initState and
                        // the result stays available through getInitResult.
                        initState = load.code;
                        loadResult = load;
                        return null;
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Both static getters return null until an instance exists.
     */
    public static String getUserId() {
        if (instance != null) {
            return instance.userId;
        }
        return null;
    }

    public static String getAppKey() {
        if (instance != null) {
            return instance.appKey;
        }
        return null;
    }

    /**
     * Empty or unchanged ids are ignored, so SessionStore is invalidated only on a real change.
     * The other two tag setters follow the same rule.
     */
    public synchronized void setUserId(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            if (!userId.equals(this.userId)) {
                AdUnit.meta(103, null, userId);
                SessionStore.invalidate();
                this.userId = userId;
            }
        }
    }

    public synchronized void setDeviceTag(String deviceTag) {
        if (!TextUtils.isEmpty(deviceTag)) {
            if (!deviceTag.equals(this.deviceTag)) {
                AdUnit.meta(112, null, deviceTag);
                this.deviceTag = deviceTag;
                SessionStore.invalidate();
            }
        }
    }

    public synchronized void setExtraTag(String extraTag) {
        if (!TextUtils.isEmpty(extraTag)) {
            if (!extraTag.equals(this.extraTag)) {
                AdUnit.meta(111, null, extraTag);
                this.extraTag = extraTag;
                SessionStore.invalidate();
            }
        }
    }

    /**
     * Each lookup has its own try, so one failing source sends an empty string for its key while
     * the rest are still recorded.
     */
    private void reportStaticInfo(Context context) {
        if (context != null && !initialized) {
            try {
                AdUnit.meta(101, null, "1");
                AdUnit.meta(102, null, this.appKey);
                AdUnit.meta(114, null, this.option);
                AdUnit.meta(105, null, "" + Reporter.getNetworkType(context));
                String packageName = null;
                try {
                    packageName = context.getPackageName();
                } catch (Throwable unused) {
                }
                AdUnit.meta(106, null, packageName == null ? "" : packageName.trim());
                String filesDir = null;
                try {
                    filesDir = context.getFilesDir().getAbsolutePath();
                } catch (Throwable unused) {
                }
                AdUnit.meta(107, null, filesDir == null ? "" : filesDir.trim());
                String sourceDir = null;
                try {
                    sourceDir = context.getApplicationInfo().sourceDir;
                } catch (Throwable unused) {
                }
                AdUnit.meta(108, null, sourceDir == null ? "" : sourceDir.trim());
                String externalDir = null;
                try {
                    externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                } catch (Throwable unused) {
                }
                AdUnit.meta(109, null, externalDir == null ? "" : externalDir.trim());
                String dataDir = null;
                try {
                    dataDir = Environment.getDataDirectory().getPath();
                } catch (Throwable unused) {
                }
                AdUnit.meta(110, null, dataDir == null ? "" : dataDir.trim());
                initialized = true;
            } catch (Throwable unused) {
            }
        }
    }

    /**
     * Dispatches on the numeric key and returns null for any key not handled.
     */
    public Object queryInfo(int key, Object arg) {
        if (key == 123) {
            return DeviceIdentity.read(appContext);
        }
        if (key == 121) {
            return LocaleList.getDefault().get(0).getLanguage();
        }
        String value = null;
        if (key == 122) {
            try {
                // Short, standard-time display name of the default time zone (TimeZone.SHORT),
                // trimmed, or empty on failure.
                value = TimeZone.getDefault().getDisplayName(false, 0);
            } catch (Throwable unused) {
            }
            return value != null ? value.trim() : "";
        }
        if (key == 126) {
            return ScreenInfo.describe(appContext);
        }
        if (key == 128) {
            return "";
        }
        if (key == 120) {
            return BuildInfo.describe();
        }
        if (key == 124) {
            return "[]";
        }
        if (key == 130) {
            return null;
        }
        if (key == 145) {
            // wifi enabled flag followed by sim ready flag
            WifiManager wifiManager = (WifiManager) appContext.getApplicationContext().getSystemService("wifi");
            String state;
            if (wifiManager != null) {
                state = wifiManager.isWifiEnabled() ? "1" : "0";
            } else {
                state = "0";
            }
            TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService("phone");
            if (telephonyManager != null) {
                // Two-character string: WiFi enabled, then SIM ready (state 5 is SIM_STATE_READY),
                // e.g. "11" with both, "10" with WiFi on and no ready SIM.
                return state + (telephonyManager.getSimState() != 5 ? "0" : "1");
            }
            return state + "0";
        }
        if (key == 125) {
            return "";
        }
        if (key == 129) {
            return AppEnvironment.describe(appContext);
        }
        if (key == 141) {
            // Reports −1 when there is no context or the setting cannot be read.
            int brightness = -1;
            if (appContext != null) {
                try {
                    brightness = Settings.System.getInt(appContext.getContentResolver(), "screen_brightness", -1);
                } catch (Throwable unused) {
                }
            }
            return String.valueOf(brightness);
        }
        if (key == 131) {
            return SessionStore.snapshot();
        }
        if (key == 132) {
            scheduleReport((String) arg);
            return null;
        }
        if (key == 134) {
            return SystemProfile.getInstance(appContext).describe();
        }
        if (key == 140) {
            return DeviceProfile.getInstance(appContext).summary();
        }
        if (key == 144) {
            return DeviceProfile.getInstance(appContext).details();
        }
        // Serialises extraInfo to JSON, writing null values as empty strings. If setExtraInfo was
        // never called, the null map throws, the error is caught, and "{}" is returned.
        if (key == 133) {
            try {
                JSONObject object = new JSONObject();
                for (Map.Entry<String, Object> entry : extraInfo.entrySet()) {
                    if (entry.getValue() == null) {
                        object.put(entry.getKey(), "");
                        continue;
                    }
                    object.put(entry.getKey(), entry.getValue());
                }
                value = object.toString();
            } catch (Throwable unused) {
            }
            return value == null ? "{}" : value.trim();
        }
        // Keys 135 and 136 share this try, so any failure reading the signing certificate returns
        // null. Flag 64 is GET_SIGNATURES, and only the first signature is used.
        try {
            if (key == 135) {
                // SHA1 fingerprint of the signing certificate as colon separated hex
                byte[] certificate = appContext.getPackageManager()
                        .getPackageInfo(appContext.getPackageName(), 64).signatures[0].toByteArray();
                MessageDigest digest = MessageDigest.getInstance("SHA1");
                if (digest != null) {
                    byte[] hash = digest.digest(certificate);
                    StringBuilder builder = new StringBuilder();
                    for (byte b : hash) {
                        // OR-ing 0x100 forces three hex digits so the substring keeps two
                        // zero-padded ones, e.g. byte 0x0A becomes "10a", then "0A". The trailing
                        // colon is cut off after the loop.
                        builder.append(Integer.toHexString(b & 0xff | 0x100).substring(1, 3).toUpperCase());
                        builder.append(":");
                    }
                    return builder.substring(0, builder.length() - 1);
                }
                return null;
            }
            if (key == 136) {
                return appContext.getPackageManager()
                        .getPackageInfo(appContext.getPackageName(), 64).signatures[0].toByteArray();
            }
        } catch (Throwable unused) {
            return null;
        }
        if (key == 201) {
            try {
                value = Settings.Secure.getString(appContext.getContentResolver(), "android_id");
            } catch (Throwable unused) {
            }
            return value != null ? value.trim() : "";
        }
        if (key == 202) {
            return "";
        }
        // Reads a system property through the hidden SystemProperties.get via reflection; it
        // returns null when the call fails.
        if (key == 236) {
            String property = (String) arg;
            try {
                value = (String) Class.forName("android.os.SystemProperties")
                        .getDeclaredMethod("get", String.class).invoke(null, property);
            } catch (Throwable unused) {
            }
            return value;
        }
        if (key == 142) {
            try {
                value = appContext.getPackageResourcePath();
            } catch (Throwable unused) {
            }
            return value != null ? value.trim() : "";
        }
        if (key == 143) {
            return DeviceIdentity.readExtra(appContext);
        }
        if (key == 146) {
            try {
                return ProcessInfo.read();
            } catch (Throwable unused) {
                return null;
            }
        }
        if (key == 147) {
            // whether the launcher activity is enabled
            boolean enabled = false;
            try {
                PackageManager packageManager = appContext.getPackageManager();
                Intent intent = new Intent("android.intent.action.MAIN", null);
                intent.addCategory("android.intent.category.LAUNCHER");
                intent.setPackage(appContext.getPackageName());
                List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
                if (list != null && !list.isEmpty()) {
                    ResolveInfo info = list.get(0);
                    if (info != null) {
                        ActivityInfo activityInfo = info.activityInfo;
                        int setting = packageManager.getComponentEnabledSetting(
                                new ComponentName(activityInfo.packageName, activityInfo.name));
                        // The default (0) and enabled (1) states count as enabled, and disabled
                        // states give false. An exception during the lookup reports true.
                        if (setting == 0 || setting == 1) {
                            enabled = true;
                        }
                    }
                }
            } catch (Throwable unused) {
                enabled = true;
            }
            return enabled;
        }
        return null;
    }

    public static int getInitState() {
        return initState;
    }

    public static ModuleLoader.LoadResult getInitResult() {
        return loadResult;
    }

    /**
     * A null map is ignored, keeping the previous one. The map is static, so it is shared by
     * queryInfo key 133 and reportCheckClasses.
     */
    public void setExtraInfo(Map<String, Object> map) {
        if (map != null) {
            extraInfo = map;
        }
    }

    /**
     * Runs the report through TaskRunner instead of on the caller's thread.
     */
    public void scheduleRefresh() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                Reporter.report(SdkCore.this.appContext);
            }
        });
    }

    /**
     * Splits the "check_clz" entry on "//" and keeps the names Class.forName can load, which also
     * initialises those classes. The list's toString, e.g. "[a.B, c.D]", is sent under key 159.
     * Nothing is sent when no class is found or the entry is missing or not a string.
     */
    public void reportCheckClasses() {
        String[] split;
        Map<String, Object> info = extraInfo;
        if (info != null) {
            Object obj = info.get("check_clz");
            if (obj instanceof String) {
                String str = (String) obj;
                if (!TextUtils.isEmpty(str)) {
                    split = str.split("//");
                } else {
                    split = null;
                }
                ArrayList arrayList = new ArrayList();
                if (split != null && split.length > 0) {
                    for (String className : split) {
                        try {
                            Class.forName(className);
                            arrayList.add(className);
                        } catch (ClassNotFoundException unused) {
                        }
                    }
                }
                String found = !arrayList.isEmpty() ? arrayList.toString() : null;
                if (!TextUtils.isEmpty(found)) {
                    AdUnit.meta(159, null, found);
                }
            }
        }
    }

    public void flushQueue() {
        TaskRunner.execute(new SdkCoreTask(this));
    }

    /**
     * Returns the singleton without creating it, so it is null before a successful getInstance.
     */
    public static SdkCore currentInstance() {
        return instance;
    }
}
