/*
 * Starts three ad SDKs in a fixed order: APS, then PubMatic OpenWrap, then AppLovin MAX. Each is
 * set up from values in `params`, `DebugFlags`, `MuteSettings`, `UserIdProvider` and `PrefsStore`.
 * Each starter is a private nested class that chains builder-style steps. Later steps rely on
 * state that earlier steps set, such as the MAX settings object and SDK instance. The PubMatic
 * part also listens for changes to the stored UID2 token and forwards each new token to OpenWrap.
 * Only the MAX result reaches the caller's `AdCallback`.
 */
package app.ads.max;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.facebook.ads.AdSettings;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.pubmatic.sdk.common.models.POBApplicationInfo;
import com.pubmatic.sdk.common.models.POBExternalUserId;

import adcore.AdCallback;
import adcore.DebugFlags;
import adcore.MuteSettings;
import adcore.PrefsStore;
import adcore.UserIdProvider;

import com.minovex.adsdk.common.AdError2;
import util.AdLog;

import java.net.URL;
import java.util.List;
import java.util.Map;

public class MaxInitHelper {
    /**
     * APS and PubMatic catch and log their own throwables, so a failure there never stops MAX from
     * starting. The callback hears only about MAX: `onSuccess` when the SDK reports it is
     * initialized, or `onError` if building or starting it throws.
     */
    public static void initialize(Application app, Map<String, Object> params, AdCallback callback) {
        ApsInitializer.initialize(app, params);
        PubMaticInitializer.start(app);
        AppLovinInitializer.initialize(app, params, callback);
    }

    private static class ApsInitializer {

        /**
         * Registration needs a non-empty "apsAppKey", and without one it returns after logging. A
         * null `params` or a value that is not a `String` throws inside the inner `try`. That
         * leaves `apsAppId` null, so the method also returns early. Any throwable from the SDK
         * calls is logged and not rethrown.
         */
        private static void initialize(Application app, Map<String, Object> params) {
            AdLog.debug("ADSDK_ApplovinMax_MaxInitHelper", "init Aps");
            try {
                String apsAppId = null;
                try {
                    if (params.containsKey("apsAppKey")) {
                        apsAppId = (String) params.get("apsAppKey");
                    }
                } catch (Throwable e) {
                    if (AdLog.isEnabled()) {
                        AdLog.debug("ADSDK_ApplovinMax_MaxInitHelper", "init Aps get attachNetWorkInfo failed：" + e);
                    }
                }
                if (TextUtils.isEmpty(apsAppId)) {
                    AdLog.debug("ADSDK_ApplovinMax_MaxInitHelper", "init Aps fail apsAppKey is null");
                    return;
                }
                if (AdLog.isEnabled()) {
                    AdLog.debug("ADSDK_ApplovinMax_MaxInitHelper", "init Aps：" + apsAppId);
                }
                // Test mode and logging follow the app-wide `DebugFlags`, so APS matches the debug
                // settings the other SDKs use.
                AdRegistration.enableTesting(DebugFlags.isTestMode());
                AdRegistration.enableLogging(DebugFlags.isVerbose());
                AdRegistration.getInstance(apsAppId, app);
                AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
                AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
            } catch (Throwable t) {
                t.printStackTrace();
                AdLog.error("ADSDK_ApplovinMax_MaxInitHelper", "init Aps exception = " + t.getMessage());
            }
        }
    }

    private static class PubMaticInitializer {

        /**
         * Used to read `PrefsStore` and the package name.
         */
        private final Application application;

        // Held here because preferences keep change listeners only weakly.
        private static SharedPreferences.OnSharedPreferenceChangeListener uid2Listener;

        private PubMaticInitializer(Application app) {
            this.application = app;
        }

        /**
         * Does nothing when no token is stored. Otherwise it registers the token with OpenWrap as
         * an external user id with source "uidapi.com" and atype 2. Exceptions are swallowed, so a
         * bad token never breaks setup or the preference callback.
         */
        private void addUid2ExternalUserId() {
            try {
                String token = MaxAdHelper.getUid2Token(application);
                if (TextUtils.isEmpty(token)) {
                    return;
                }
                POBExternalUserId externalUserId = new POBExternalUserId("uidapi.com", token);
                externalUserId.setAtype(2);
                OpenWrapSDK.addExternalUserId(externalUserId);
            } catch (Exception e) {
                // Ignore errors
            }
        }

        /**
         * Chains the setup steps on one instance. `configureLogging` returns void, so it has to be
         * the last call. Any throwable is logged, and MAX start-up still continues in the outer
         * `initialize`.
         */
        private static void initialize(Application app) {
            AdLog.debug("ADSDK_ApplovinMax_MaxInitHelper", "init PubMatic");
            try {
                new PubMaticInitializer(app)
                        .setApplicationInfo()
                        .setIabUsPrivacyString()
                        .setupUid2()
                        .configureLogging();
            } catch (Throwable t) {
                t.printStackTrace();
                AdLog.error("ADSDK_ApplovinMax_MaxInitHelper", "init PubMatic exception = " + t.getMessage());
            }
        }

        /**
         * Fires for every change in the preference file, so only the "uid2_token" key triggers a
         * push.
         */
        private void onPreferenceChanged(SharedPreferences prefs, String key) {
            if ("uid2_token".equals(key)) {
                addUid2ExternalUserId();
            }
        }

        /**
         * OpenWrap logging is either fully on or fully off, following `DebugFlags.isVerbose()`.
         */
        private void configureLogging() {
            OpenWrapSDK.setLogLevel(DebugFlags.isVerbose() 
                    ? OpenWrapSDK.LogLevel.All 
                    : OpenWrapSDK.LogLevel.Off);
            OpenWrapSDK.allowLocationAccess(false);
        }

        /**
         * Writes the fixed value "1YNN" under "IABUSPrivacy_String" in `PrefsStore`, replacing any
         * earlier value.
         */
        private PubMaticInitializer setIabUsPrivacyString() {
            PrefsStore.edit(application)
                    .putString("IABUSPrivacy_String", "1YNN");
            return this;
        }

        // Passes a changed UID2 token on to PubMatic.
        private void registerPreferenceListener() {
            try {
                PubMaticInitializer self = this;
                // The lambda captures this instance, so the static field also keeps the instance
                // and its `application` reachable for the listener's lifetime. Each call replaces
                // the previously stored listener reference.
                uid2Listener = (prefs, key) -> self.onPreferenceChanged(prefs, key);
                PrefsStore.get(application)
                        .preferences()
                        .registerOnSharedPreferenceChangeListener(uid2Listener);
            } catch (Exception e) {
                // Ignore errors
            }
        }

        /**
         * Chooses the store link by package suffix. A package ending in ".amz", such as
         * "com.x.app.amz", gets the alternate store link, and any other package gets the default
         * store link. If building the URL throws, the exception is printed and `appInfo` is still
         * passed to OpenWrap, without a store URL.
         */
        private PubMaticInitializer setApplicationInfo() {
            POBApplicationInfo appInfo = new POBApplicationInfo();
            try {
                String packageName = application.getPackageName();
                String storeUrl = "https://play.google.com/store/apps/details?id=" + packageName;
                if (!TextUtils.isEmpty(packageName) && packageName.endsWith(".amz")) {
                    storeUrl = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
                }
                appInfo.setStoreURL(new URL(storeUrl));
                AdLog.debug("ADSDK_ApplovinMax_MaxInitHelper", "init PubMatic，add storeURL：" + storeUrl);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            OpenWrapSDK.setApplicationInfo(appInfo);
            return this;
        }

        /**
         * Registers the listener before pushing the current token, so the stored value and any
         * later change both reach OpenWrap.
         */
        private PubMaticInitializer setupUid2() {
            try {
                registerPreferenceListener();
                addUid2ExternalUserId();
            } catch (Exception e) {
                // Ignore errors
            }
            return this;
        }

        /**
         * Package-visible entry point used by the outer `initialize`.
         */
        static void start(Application app) {
            initialize(app);
        }
    }

    private static class AppLovinInitializer {
        private final Application application;
        private final Map<String, Object> parameters;
        /**
         * Created by `disableInitDelay` and null until then, so every step that touches settings
         * must run after it.
         */
        private AppLovinSdkSettings settings;
        /**
         * Set by `createSdk`; `setUserIdentifier` and `initSdk` dereference it, so they must run
         * after that step.
         */
        private AppLovinSdk sdk;

        private AppLovinInitializer(Application app, Map<String, Object> params) {
            this.application = app;
            this.parameters = params;
        }

        /**
         * Creates the settings object as well as setting the delay to "0". Every later settings
         * step depends on this call running first.
         */
        private AppLovinInitializer disableInitDelay() {
            this.settings = new AppLovinSdkSettings(application);
            settings.setExtraParameter("initialization_delay_ms", "0");
            return this;
        }

        /**
         * Joins the list with commas into one extra parameter. For example, ["a", "b", "c"]
         * becomes "a,b,c". A missing key, null or empty list leaves the settings unchanged.
         */
        private AppLovinInitializer setDisabledB2bAdUnitIds() {
            if (!parameters.containsKey("disable_b2b_ad_unit_ids")) {
                return this;
            }
            // The value must be a `List` of strings. Anything else throws outside any local `try`,
            // so `initialize` catches it and reports `onError`.
            @SuppressWarnings("unchecked")
            List<String> adUnitIds = (List<String>) parameters.get("disable_b2b_ad_unit_ids");
            if (adUnitIds == null || adUnitIds.isEmpty()) {
                return this;
            }
            StringBuilder concatenated = new StringBuilder();
            for (int i = 0; i < adUnitIds.size(); i++) {
                concatenated.append(adUnitIds.get(i));
                if (i != adUnitIds.size() - 1) {
                    concatenated.append(",");
                }
            }
            settings.setExtraParameter("disable_b2b_ad_unit_ids", concatenated.toString());
            if (AdLog.isEnabled()) {
                AdLog.debug("ADSDK_ApplovinMax_MaxInitHelper", "disable_b2b_ad_unit_ids:" + concatenated);
            }
            return this;
        }

        /**
         * Step order matters. Privacy settings come first. `disableInitDelay` must precede the
         * three settings steps because it creates `settings`, and `createSdk` must precede
         * `setUserIdentifier` and `initSdk`. A throwable from any step is logged and reported once
         * through `callback.onError` with `INIT_ERROR`, so `callback` must not be null.
         */
        private static void initialize(Application app, Map<String, Object> params, AdCallback callback) {
            try {
                new AppLovinInitializer(app, params)
                        .applyPrivacySettings()
                        .disableInitDelay()
                        .configureSettings()
                        .setAllAdUnitIds()
                        .setDisabledB2bAdUnitIds()
                        .createSdk()
                        .setUserIdentifier()
                        .initSdk(callback);
            } catch (Throwable t) {
                t.printStackTrace();
                AdLog.error("ADSDK_ApplovinMax_MaxInitHelper", "init Max exception = " + t.getMessage());
                callback.onError(AdError2.INIT_ERROR.withMessage(t.getMessage()));
            }
        }

        /**
         * `startTime` is captured before `initializeSdk` so the success log shows the elapsed
         * milliseconds. The mediation provider is set before initialization starts. On success,
         * `MaxInitObserver` is notified before `callback.onSuccess`.
         */
        private void initSdk(AdCallback callback) {
            if (AdLog.isEnabled()) {
                AdLog.debug("ADSDK_ApplovinMax_MaxInitHelper", "init Max");
                AdLog.debug("ADSDK_ApplovinMax_MaxInitHelper", "init Max AppLovinSdkSetting: " + sdk.getSettings().toString());
                AdLog.debug("ADSDK_ApplovinMax_MaxInitHelper", "init Max UserIdentifier: " + sdk.getUserIdentifier());
            }
            long startTime = System.currentTimeMillis();
            sdk.setMediationProvider("max");
            sdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration sdkConfiguration) {
                    if (AdLog.isEnabled()) {
                        AdLog.debug("ADSDK_ApplovinMax_MaxInitHelper", "init Max success，cost time：" + (System.currentTimeMillis() - startTime));
                        AdLog.debug("ADSDK_ApplovinMax_MaxInitHelper", "init Max success：" + sdkConfiguration.toString());
                    }
                    MaxInitObserver.onSdkInitialized(application);
                    callback.onSuccess();
                }
            });
        }

        /**
         * Passes the "allAdUnitIds" list to the settings only when it is a non-empty list. A value
         * that is not a `List` is caught and printed, and then treated as absent.
         */
        private AppLovinInitializer setAllAdUnitIds() {
            List<String> adUnitIds = null;
            try {
                adUnitIds = (List<String>) parameters.get("allAdUnitIds");
            } catch (Throwable t) {
                t.printStackTrace();
            }
            if (adUnitIds != null && !adUnitIds.isEmpty()) {
                settings.setInitializationAdUnitIds(adUnitIds);
            }
            return this;
        }

        /**
         * Location collection is always off here. Verbose logging follows `DebugFlags`, and muting
         * follows `MuteSettings`.
         */
        private AppLovinInitializer configureSettings() {
            settings.setVerboseLogging(DebugFlags.isVerbose());
            settings.setLocationCollectionEnabled(false);
            settings.setMuted(MuteSettings.isMuted());
            return this;
        }

        /**
         * Applies fixed privacy values regardless of `params`: consent granted, not age
         * restricted, do-not-sell off, and an empty data-processing option list for the Audience
         * Network settings. It runs before the SDK instance is created.
         */
        private AppLovinInitializer applyPrivacySettings() {
            AdSettings.setDataProcessingOptions(new String[]{});
            AppLovinPrivacySettings.setHasUserConsent(true, application);
            AppLovinPrivacySettings.setIsAgeRestrictedUser(false, application);
            AppLovinPrivacySettings.setDoNotSell(false, application);
            return this;
        }

        /**
         * An empty or null id leaves the SDK's user identifier unset.
         */
        private AppLovinInitializer setUserIdentifier() {
            String userId = UserIdProvider.getInstance().getUserId(application);
            if (!TextUtils.isEmpty(userId)) {
                sdk.setUserIdentifier(userId);
            }
            return this;
        }

        /**
         * Builds the instance from the configured `settings`, which is why all settings steps must
         * run before this one.
         */
        private AppLovinInitializer createSdk() {
            this.sdk = AppLovinSdk.getInstance(settings, application);
            return this;
        }
    }
}
