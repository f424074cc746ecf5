// Stand-in for the Chartboost SDK: no network; start-up completes at once and a location caches at once
// (on the main looper), reported through the ChartboostDelegate. A test sets failNextLoad to make the
// next cache (interstitial, rewarded or banner) fail (no ad found). Showing a cached location reports
// displayed (and for rewarded video, completed), then dismissed.
package com.chartboost.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.chartboost.sdk.Privacy.model.CCPA;
import com.chartboost.sdk.Privacy.model.GDPR;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    /** Set only by a test: the next Chartboost cache reports a failure (no ad found). */
    public static boolean failNextLoad;

    private static ChartboostDelegate delegate;
    private static boolean started;
    private static GDPR gdpr;
    private static CCPA ccpa;
    private static boolean prefetchVideoContent;
    private static boolean requestInterstitialsInFirstSession;
    private static boolean autoCacheAds;
    private static CBLogging.Level loggingLevel;
    private static final Set<String> cachedInterstitials = new HashSet<>();
    private static final Set<String> cachedRewardedVideos = new HashSet<>();

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static synchronized boolean takeFailNextLoad() {
        boolean fail = failNextLoad;
        failNextLoad = false;
        return fail;
    }

    public static void addDataUseConsent(Context context, GDPR consent) {
        gdpr = consent;
    }

    public static void addDataUseConsent(Context context, CCPA consent) {
        ccpa = consent;
    }

    public static void startWithAppId(Context context, String appId, String appSignature) {
        post(() -> {
            started = true;
            if (delegate != null) delegate.didInitialize();
        });
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void setShouldPrefetchVideoContent(boolean value) {
        prefetchVideoContent = value;
    }

    public static void setShouldRequestInterstitialsInFirstSession(boolean value) {
        requestInterstitialsInFirstSession = value;
    }

    public static void setAutoCacheAds(boolean value) {
        autoCacheAds = value;
    }

    public static void setLoggingLevel(CBLogging.Level level) {
        loggingLevel = level;
    }

    public static boolean hasInterstitial(String location) {
        return cachedInterstitials.contains(location);
    }

    public static boolean hasRewardedVideo(String location) {
        return cachedRewardedVideos.contains(location);
    }

    public static void cacheInterstitial(final String location) {
        final boolean fail = takeFailNextLoad();
        post(() -> {
            if (fail) {
                if (delegate != null) delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                return;
            }
            cachedInterstitials.add(location);
            if (delegate != null) delegate.didCacheInterstitial(location);
        });
    }

    public static void cacheRewardedVideo(final String location) {
        final boolean fail = takeFailNextLoad();
        post(() -> {
            if (fail) {
                if (delegate != null) delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
                return;
            }
            cachedRewardedVideos.add(location);
            if (delegate != null) delegate.didCacheRewardedVideo(location);
        });
    }

    public static void showInterstitial(final String location) {
        final boolean cached = cachedInterstitials.remove(location);
        post(() -> {
            if (delegate == null) return;
            if (!cached) {
                delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                return;
            }
            delegate.didDisplayInterstitial(location);
            delegate.didDismissInterstitial(location);
        });
    }

    public static void showRewardedVideo(final String location) {
        final boolean cached = cachedRewardedVideos.remove(location);
        post(() -> {
            if (delegate == null) return;
            if (!cached) {
                delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
                return;
            }
            delegate.didDisplayRewardedVideo(location);
            delegate.didCompleteRewardedVideo(location, 0);
            delegate.didDismissRewardedVideo(location);
        });
    }
}
