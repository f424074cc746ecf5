/*
 * Gives the app a static facade over the ad SDK. initAd builds the config and starts the SDK, the
 * load methods queue placements, and the show methods check the current activity's ad-window
 * switch and the ad's validity before asking the SDK to show. Every app listener is wrapped so it
 * receives the app's placement name instead of whatever name the SDK passes. Banners remember
 * their container per placement so hideBanner can clear it later. Event logging adds show id,
 * type, format and entry fields to a copied bundle.
 */
package com.minovex.sandbox.common.ads;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.adsdk.common.AdError2;
import com.minovex.adsdk.common.AppHolder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import ad.stats.AdUnitGroup;
import ad.stats.DataRepository;
import adcore.AdCallback;
import adcore.DebugFlags;
import ads.AdListener;
import app.core2.EventLogger;
import app.mixer.AdFacade;
import app.mixer.ConfigManager;
import model.AdType;
import util.AdLog;

/**
 * The app's entry to the ad SDK. Placements are named by the app ("rewardVideo", "enterEdit",
 * "changeEdit", "editBanner") and the ad config maps each to its ad units. A position names the
 * spot in the app that asks, and a show id ties the events of one ad opportunity together.
 * Listeners hear events with the placement name.
 */
public final class AdManager {
    private static final String TAG = "AdManager";

    /**
     * Weak references keep this map from holding a screen's container alive; there is one entry
     * per placement, and a later showBanner replaces it.
     */
    private static final Map<String, WeakReference<ViewGroup>> bannerContainers = new HashMap<>();

    private AdManager() {
    }

    /**
     * Starts the SDK: its config is read and the networks are started once the app is in front.
     * Loads asked for before that run when it is done. Debuggable builds run it in debug mode.
     */
    public static void initAd(Application application) {
        // FLAG_DEBUGGABLE follows the manifest's debuggable attribute, so non-debuggable builds
        // get TYPE_RELEASE.
        boolean debuggable = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        ConfigManager config = new ConfigManager(application,
                debuggable ? DebugFlags.TYPE_DEBUG : DebugFlags.TYPE_RELEASE, "app");
        AdFacade.start(config, new AdCallback() {
            @Override
            public void onSuccess() {
                AdLog.log(TAG, "ad sdk started");
            }

            @Override
            public void onError(AdError2 error) {
                AdLog.error(TAG, "ad sdk start failed: " + error);
            }
        });
    }

    public static void preload(String placement) {
        AdFacade.load(placement);
    }

    /** Loads every placement of the ad config. */
    public static void preloadAllAds() {
        for (AdType type : AdType.values()) {
            // Walks every ad type and requests each placement id the repository lists for it.
            for (AdUnitGroup group : DataRepository.getInstance().getPlacementsByType(type)) {
                AdFacade.load(group.getPlacementId());
            }
        }
    }

    /** Whether an ad of the placement is loaded, without an event. */
    public static boolean isAdReady(String placement, String position) {
        return AdFacade.isValid(placement, position);
    }

    /**
     * Whether an ad of the placement can show now; the opportunity is recorded under the show id
     * and reported.
     */
    public static boolean canShowAd(String placement, String position, String showId) {
        return AdFacade.isReady(placement, position, showId);
    }

    /** Records and reports an ad opportunity, as canShowAd does. */
    public static void trackRewardShow(String showId, String placement, String position) {
        // The boolean result is dropped, so the call here serves only to record and report the
        // opportunity.
        canShowAd(placement, position, showId);
    }

    /**
     * Loads the placement; the listener replaces the placement's earlier one.
     */
    public static void loadAd(String placement, AdListener listener) {
        // Registering before load means the load's outcome events can reach the new listener.
        AdFacade.registerListener(placement, wrap(placement, listener));
        AdFacade.load(placement);
    }

    /**
     * Shows a loaded rewarded video. The listener hears onRewarded when the user earned the reward
     * and onAdClose when the video is closed or could not show. Returns whether one was shown.
     */
    public static boolean showRewardedAd(String placement, String position, AdListener listener, String showId) {
        Activity activity = AppHolder.getInstance().getCurrentActivity();
        // Checked here, ahead of showFullScreen, so a refused rewarded show still sends onAdClose
        // to the caller; e.g. an activity with its switch off gives onAdClose and false.
        if (!AdWindowHelper.allowsAdWindow(activity) || !AdFacade.isValid(placement, position)) {
            if (listener != null) {
                listener.onAdClose(placement);
            }
            return false;
        }
        return showFullScreen(placement, position, listener, showId);
    }

    /**
     * Shows a loaded interstitial; the listener hears onAdShow and onAdClose. Returns false, and
     * the listener hears nothing, when none was shown.
     */
    public static boolean showInterstitialAd(String placement, String position, AdListener listener, String showId) {
        return showFullScreen(placement, position, listener, showId);
    }

    private static boolean showFullScreen(String placement, String position, AdListener listener, String showId) {
        Activity activity = AppHolder.getInstance().getCurrentActivity();
        if (!AdWindowHelper.allowsAdWindow(activity) || !AdFacade.isValid(placement, position)) {
            return false;
        }
        // Registered only after both checks pass, so a refused show leaves the placement's earlier
        // listener in place.
        AdFacade.registerListener(placement, wrap(placement, listener));
        // The validity of the SDK's show result decides the return value.
        return AdFacade.show(placement, position, showId).isValid();
    }

    public static void showBanner(String placement, ViewGroup container) {
        showBanner(placement, container, null);
    }

    /**
     * Puts the placement's banner into the container, now if one is loaded, else when it loads.
     */
    public static void showBanner(String placement, ViewGroup container, AdListener listener) {
        if (container == null) {
            return;
        }
        // Stored before the SDK call so hideBanner can find the container even if the banner only
        // arrives after a later load.
        bannerContainers.put(placement, new WeakReference<>(container));
        // Without a new listener, the placement's earlier listener is kept.
        if (listener != null) {
            AdFacade.registerListener(placement, wrap(placement, listener));
        }
        container.setVisibility(View.VISIBLE);
        AdFacade.showBanner(placement, container, placement);
        AdFacade.load(placement);
    }

    /** Takes the placement's banner out of the container it was shown in and hides that. */
    public static void hideBanner(String placement) {
        // Removing the entry makes a second hideBanner a no-op; a container that was already
        // collected is skipped as well.
        WeakReference<ViewGroup> ref = bannerContainers.remove(placement);
        ViewGroup container = ref != null ? ref.get() : null;
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }

    /** A bundle holding one value, for the ad events. */
    public static Bundle createBundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    /** A new show id. */
    public static String getAdSessionId() {
        return AdFacade.generateUuid();
    }

    /**
     * Logs an ad event of the app with the show id, the ad type ("rewardVideo"), format
     * ("reward") and entry (the spot in the app) added to the bundle.
     */
    public static void logAdShow(String event, Bundle bundle, String showId, String adType, String adFormat, String entry) {
        // The caller's bundle is copied, so the keys added below never change it.
        Bundle params = bundle != null ? new Bundle(bundle) : new Bundle();
        // A null show id is logged as "void" so the field is always present.
        params.putString("ad_show_id", showId != null ? showId : "void");
        params.putString("ad_type", adType);
        params.putString("ad_format", adFormat);
        params.putString("entry", entry);
        EventLogger.logEventWithBundle(event, params);
    }

    public static void logAdShow(String event, String showId, String adType, String adFormat, String entry) {
        logAdShow(event, null, showId, adType, adFormat, entry);
    }

    private static AdListener wrap(final String placement, final AdListener listener) {
        if (listener == null) {
            // A null listener is passed on as null rather than wrapped.
            return null;
        }
        return new AdListener() {
            @Override
            public void onAdLoaded(String name) {
                // Each callback swaps the SDK's name for the placement captured when the wrapper
                // was built.
                listener.onAdLoaded(placement);
            }

            @Override
            public void onAdLoadFailed(String name, AdError2 error) {
                listener.onAdLoadFailed(placement, error);
            }

            @Override
            public void onAdShow(String name) {
                listener.onAdShow(placement);
            }

            @Override
            public void onAdClick(String name) {
                listener.onAdClick(placement);
            }

            @Override
            public void onAdClose(String name) {
                listener.onAdClose(placement);
            }

            @Override
            public void onRewarded(String name) {
                listener.onRewarded(placement);
            }
        };
    }
}
