/*
 * Application class that sets up each process. Before onCreate it works out whether this is the
 * main process and prepares WebView data storage to match. In onCreate it publishes itself through
 * the static application and context fields, starts crash reporting, and runs SDK setup only in
 * the main process. There the lifecycle callbacks count started activities to detect moves between
 * foreground and background, logging each move and scheduling a push job on going to the
 * background. A fresh start must begin with the splash screen; any other first activity is
 * finished and the splash is relaunched.
 */
package com.minovex.sandbox;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import app.core2.EventLogger;
import app.core2.LuidHelper;
import attribution.AttributionConfig;
import attribution.AttributionSdk;
import app.core.PurchaseManager2;
import org.greenrobot.eventbus.EventBus;
import app.support.CommonConfigManager;
import config.ConfigUtils;
import crash.CrashReporter;
import app.daily.DailyManager;
import app.model.MapHolder;
import app.ixritor.FloatWindowManager;
import push.PushScheduler;
import sdkcallback.AttributionListener;
import sdklog.AttributionLogLevel;
import startup.ContextInitializer;
import app.stats.StatsManager;
import app.survey.SurveyPrompter;

import com.liulishuo.filedownloader.FileDownloader;
import com.minovex.purchase.PurchaseHelper;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.common.ads.AdManager;
import com.minovex.sandbox.common.ads.AdWindowHelper;
import com.minovex.sandbox.common.service.push.PushService2;
import com.minovex.sandbox.fix.AndHookPatch;
import com.minovex.sandbox.model.effect.ColorEffectsManager;
import com.minovex.sandbox.ui.welcome.SplashActivity;
import com.minovex.sandbox.utils.base.AppUtils;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import eventsdk.AnalyticsChannel;
import eventsdk.AnalyticsManager;

import tracking.TrackingConfig;
import tracking.TrackingReporter;

public class App extends Application {

    /**
     * Created during class initialisation with no explicit Looper, so it is bound to the looper of
     * the thread that first loads this class.
     */
    public static Handler mainHandler = new Handler();
    /**
     * Set in onCreate; the static package-info getters and the lifecycle callbacks read it, so
     * they must not run before onCreate.
     */
    public static Application application;
    public static Context context;
    public static long foregroundStartTime;
    public static boolean isMainProcess = true;
    private static long backgroundStartTime;
    /**
     * Number of accepted activity starts; while it is zero, the next started activity must be the
     * splash screen.
     */
    private static int startCount;
    private static long initTime;
    /**
     * Started activities that were counted; a change from 0 to 1 or from 1 to 0 marks a foreground
     * or background move.
     */
    private static int foregroundCount;
    private static PackageInfo packageInfo;
    public WebView webView;
    /**
     * Activities rejected by the splash check; their stop events are skipped, so foregroundCount
     * only drops for starts that raised it.
     */
    private final ArrayList<Activity> uncountedActivities = new ArrayList<>();
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // the first activity of a fresh start must be the splash screen
                    if (startCount == 0 && !ensureSplashFirst(activity)) {
                        uncountedActivities.add(activity);
                        return;
                    }
                    startCount++;
                    // Only the first counted start after a background period runs the foreground
                    // work; later starts just raise the count.
                    if (foregroundCount == 0) {
                        foregroundStartTime = System.currentTimeMillis();
                        EventLogger.logSimpleEvent("app_to_fg");
                        // A failure in the foreground hook or in cancelling notification 990002 is
                        // printed and does not stop the float-window and effects steps.
                        try {
                            AppUtils.onAppForeground(application);
                            ((NotificationManager) application.getSystemService("notification"))
                                    .cancel(990002);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        FloatWindowManager.getInstance().removeFloatView(false);
                        FloatWindowManager.reportSwitchState();
                        ColorEffectsManager.getInstance().onAppStart();
                    }
                    foregroundCount++;
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    if (uncountedActivities.remove(activity)) {
                        return;
                    }
                    foregroundCount--;
                    // The last counted activity stopped, so the app has moved to the background.
                    if (foregroundCount == 0) {
                        EventLogger.logSimpleEvent("app_to_bg");
                        backgroundStartTime = System.currentTimeMillis();
                        SurveyPrompter.reset();
                        CommonConfigManager.getInstance().recordAppOpen();
                        PushScheduler.getInstance().requestPushText(application);
                        AppUtils.onAppBackground();
                        ComponentName serviceName = new ComponentName(
                                App.this,
                                PushService2.class);
                        // Job 17 runs PushService2; the one-second override deadline makes the
                        // scheduler run it within about a second even if no other constraint is
                        // met.
                        JobInfo.Builder mBuilder =
                                new JobInfo.Builder(17, serviceName);
                        mBuilder.setOverrideDeadline(1000L);
                        JobScheduler mJobScheduler =
                                (JobScheduler) App.this.getSystemService("jobscheduler");
                        if (mJobScheduler != null) {
                            mJobScheduler.schedule(mBuilder.build());
                        }
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };

    /**
     * Guards initAnalytics so attribution and tracking setup runs at most once per App instance.
     */
    boolean sdkInitialized = false;

    /**
     * Caches this app's PackageInfo on first use; it reads the static application field, so it
     * needs onCreate to have run, and any lookup failure is rethrown unchecked.
     */
    private static void loadPackageInfo() {
        if (packageInfo == null) {
            try {
                packageInfo = application.getPackageManager()
                        .getPackageInfo(application.getPackageName(), 0);
            } catch (Exception e) {
                throw new RuntimeException(
                        "NameNotFoundException when querying own package. Should not happen", e);
            }
        }
    }

    /**
     * The user id passed here comes from AttributionSdk, so this must run after
     * AttributionSdk.init, as initAnalytics does.
     */
    private static void initTracking(long appId) {
        // 初始化埋点 config
        TrackingReporter.init(
                new TrackingConfig.TrackingConfigBuilder(application).setDebug(false).setLogEnabled(false)
                        .setAppId(appId).setUserId(AttributionSdk.getUserId()).setAccountId("YOUR_TRACKING_APP_ID")
                        .build());
    }

    public static long getInitTime() {
        return initTime;
    }

    public static int getForegroundCount() {
        return foregroundCount;
    }

    /**
     * Bridges the StatsManager event callback to EventLogger, passing the three strings through
     * unchanged.
     */
    private static void forwardEvent(String name, String token, String value) {
        EventLogger.logEventWithParams(name, token, value);
    }

    public static String getAppPackageName() {
        loadPackageInfo();
        return packageInfo.packageName;
    }

    public static int getAppVersionCode() {
        loadPackageInfo();
        return packageInfo.versionCode;
    }

    public static String getAppVersionName() {
        loadPackageInfo();
        return packageInfo.versionName;
    }

    /**
     * Finds the current process name by matching its pid in the running-process list, and counts
     * the process as main only when that name equals the package name. A null context, an
     * unavailable list, or no matching pid all give false; with no match the name stays empty. A
     * process named "<package>:remote" also gives false.
     */
    public static boolean checkMainProcess(Context context) {
        if (context == null) {
            return false;
        }

        int pid = android.os.Process.myPid();
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null && activityManager.getRunningAppProcesses() != null) {
            String processName = "";
            for (ActivityManager.RunningAppProcessInfo info : new ArrayList<>(
                    activityManager.getRunningAppProcesses())) {
                if (info.pid == pid) {
                    processName = info.processName;
                    break;
                }
            }
            return processName.equals(context.getPackageName());
        }

        return false;
    }

    /**
     * On API 28 and above, deletes webview_data.lock under app_webview in the app data directory
     * if it exists, and swallows any exception; it is called only for the main process.
     */
    private void deleteWebViewDataLock(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                File webViewDataFile = new File(
                        context.getDataDir().getAbsolutePath() + "/app_webview/webview_data.lock");
                if (webViewDataFile.exists()) {
                    webViewDataFile.delete();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Accepts the activity only if its simple class name is SplashActivity, so the package is not
     * checked; otherwise it redirects and returns false.
     */
    private boolean ensureSplashFirst(Activity activity) {
        if (activity.getClass().getSimpleName().equals("SplashActivity")) {
            return true;
        }
        redirectToSplash(activity);
        return false;
    }

    /**
     * Finishes the activity with no transition and relaunches the splash in a new task, but at
     * most once per 5000 ms, measured against the time stored under last_exception. For example,
     * with a stored time of 10000 and now at 13000, the gap of 3000 is not over 5000, so the
     * activity is only finished. Any exception is swallowed.
     */
    private void redirectToSplash(Activity activity) {
        try {
            activity.finish();
            activity.overridePendingTransition(0, 0);
            long lastException = PreferenceUtils.getLong("last_exception", 0L);
            long now = System.currentTimeMillis();
            if (now - lastException > 5000) {
                PreferenceUtils.putLong("last_exception", now);
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(this, SplashActivity.class);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * On API 28 and above, WebView will not share one data directory between processes. So every
     * non-main process except "<package>:remote" gets the suffix "<process name>_sandbox"; for
     * example, process "pkg:ads" gets "pkg:ads_sandbox".
     */
    private void setWebViewDataDirectorySuffix() {
        if (Build.VERSION.SDK_INT >= 28) {
            String pkgName = Application.getProcessName();
            String remotePackage = String.format("%s:remote", getPackageName());
            if (!remotePackage.equals(pkgName)) {
                WebView.setDataDirectorySuffix(String.format("%s_sandbox", pkgName));
            }
        }
    }

    /**
     * Static entry to createWebView on the running App; it does nothing for a null activity or
     * when the application is not an App.
     */
    public static void preloadWebView(Activity activity, boolean adAvailable) {
        if (activity == null) {
            return;
        }
        if (App.application instanceof App) {
            final App app = ((App) App.application);
            app.createWebView(activity, adAvailable);
        }
    }

    /**
     * Process detection uses the base context because the static fields are still unset here.
     * Setting the WebView suffix this early keeps it ahead of any WebView use in the process,
     * which setDataDirectorySuffix requires.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ContextInitializer.install(this);
        isMainProcess = checkMainProcess(base);
        if (isMainProcess) {
            deleteWebViewDataLock(base);
        } else {
            setWebViewDataDirectorySuffix();
        }
    }

    /**
     * The statics are assigned before initSdks because it passes application to several SDKs.
     * Crash reporting and the time receiver run in every process, while initSdks returns early
     * outside the main process.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        context = this;
        CrashReporter.init(this);
        initSdks();
        DailyManager.instance.registerTimeReceiver();
    }

    /**
     * Main-process-only setup. The lifecycle callbacks are registered here, so foreground and
     * background tracking exists only in the main process. initAnalytics, which also hands the
     * attribution user id to PurchaseHelper, runs before the purchase, A/B test and ad setup.
     */
    private void initSdks() {
        if (!checkMainProcess(this)) {
            return;
        }

        AndHookPatch.initialize(this);

        initTime = System.currentTimeMillis();

        AnalyticsManager.initialize(application);
        AnalyticsManager.setDebugEnabled(false);

        AnalyticsManager.enableChannel(AnalyticsChannel.APP_EVENTS);
        FileDownloader.setup(getApplicationContext());
        CommonConfigManager.getInstance().recordInstallVersionCode();
        registerActivityLifecycleCallbacks(lifecycleCallbacks);

        initAnalytics();

        StatsManager.getInstance()
                .init(this, (event, name, value) -> { App.forwardEvent(event, name, value); });

        PurchaseManager2.getInstance().release();
        BitColorABTestManager.getInstance().init(application, false);
        com.minovex.sandbox.common.abtest.AbTestInitializer.init(application);

        AdManager.initAd(this);
    }

    /**
     * Starts the attribution SDK first, then tracking and PurchaseHelper, because both later steps
     * read AttributionSdk.getUserId.
     */
    private void initAnalytics() {
        if (sdkInitialized) {
            return;
        }
        sdkInitialized = true;
        LuidHelper.refreshLuid();
        AttributionConfig config =
                new AttributionConfig.AttributionSdkBuilder(this).setLogLevel(AttributionLogLevel.SILENCE).setDebug(false)
                        .setAppId("YOUR_TRACKING_APP_ID").setListener(new AttributionListener() {
                            @Override
                            public void onAttributionData(Map<String, String> data) {
                                super.onAttributionData(data);
                                if (!PreferenceUtils.getBoolean("key_apps_flyer_params", false)) {
                                    PreferenceUtils.putBoolean("key_apps_flyer_params", true);
                                    EventBus.getDefault().post(new MapHolder(data));
                                }
                                TrackingReporter.reportAttribution(data);
                            }
                        })
                        .setDevKey("YOUR_DEV_KEY").setSignKey("YOUR_SIGN_KEY")
                        .setAppVersion("3.44.0").build();
        AttributionSdk.init(config);
        initTracking(ConfigUtils.getTrackingAppId(application));

        PurchaseHelper.getInstance().setUserId(AttributionSdk.getUserId());
    }

    /**
     * Creates the shared WebView once, using the application as its context; later calls do
     * nothing while one exists. If construction throws, the error is printed and webView stays
     * null, so the next call tries again. When an ad is available, touch blocking on the activity
     * is lifted during construction and set again afterwards.
     */
    public void createWebView(Activity activity, boolean adAvailable) {
        if (webView == null) {
            if (adAvailable) {
                AdWindowHelper.setTouchBlocked(activity, false);
            }

            try {
                webView = new WebView(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (adAvailable) {
                AdWindowHelper.setTouchBlocked(activity, true);
            }
        }
    }
}
