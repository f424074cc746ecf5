// Stand-in for the AppLovin SDK (and MAX): no network; initialization completes at once and ads load
// at once. A test sets failNextLoad to make the next ad load of any AppLovin/MAX format fail.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    /** Set only by a test: the next AppLovin or MAX ad load reports a failure (no fill). */
    public static boolean failNextLoad;

    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings;
    private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();
    private final AppLovinAdService adService = new AppLovinAdService();
    private String userIdentifier;
    private String mediationProvider;

    private AppLovinSdk(AppLovinSdkSettings settings) {
        this.settings = settings;
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(new AppLovinSdkSettings(context));
        }
        return instance;
    }

    public static synchronized AppLovinSdk getInstance(AppLovinSdkSettings settings, Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(settings);
        }
        return instance;
    }

    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        // The SDK key is ignored in this stub.
        return getInstance(settings, context);
    }

    /** Consumes the test's failure flag: true once after a test set it. */
    public static synchronized boolean takeFailNextLoad() {
        boolean fail = failNextLoad;
        failNextLoad = false;
        return fail;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void initializeSdk(final SdkInitializationListener listener) {
        post(() -> {
            if (listener != null) listener.onSdkInitialized(configuration);
        });
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    /**
     * The provider is only kept; nothing in this stub reads it.
     */
    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }
}
