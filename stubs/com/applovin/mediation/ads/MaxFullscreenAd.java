// Stand-in for the AppLovin MAX SDK: what the full-screen formats share. An ad loads at once (on the
// main looper); it fails with 204 (no fill) when a test set AppLovinSdk.failNextLoad. Shown, it reports
// displayed, the paid impression, the format's own steps, then hidden.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

abstract class MaxFullscreenAd {
    final String adUnitId;
    private final MaxAdFormat format;
    final Map<String, String> extraParameters = new HashMap<>();
    final Map<String, Object> localExtraParameters = new HashMap<>();
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void setExtraParameter(String key, String value) {
        // Extra parameters are only kept in this stub and nothing reads them; the real SDK sends
        // them with its ad requests.
        extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        final boolean fail = AppLovinSdk.takeFailNextLoad();
        post(() -> {
            if (fail) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
                return;
            }
            loadedAd = new MaxAd(adUnitId, format);
            if (listener != null) listener.onAdLoaded(loadedAd);
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    void show() {
        final MaxAd ad = loadedAd;
        loadedAd = null;
        // All callbacks run in one main-looper task with nothing on screen, so the ad is hidden at
        // once; the real SDK reports hidden only when the user closes the ad.
        post(() -> {
            if (listener == null) return;
            if (ad == null) {
                listener.onAdDisplayFailed(new MaxAd(adUnitId, format), new MaxError(-24, "Ad not ready"));
                return;
            }
            listener.onAdDisplayed(ad);
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
            onShown(ad);
            listener.onAdHidden(ad);
        });
    }

    /** The format's own steps between displayed and hidden. */
    void onShown(MaxAd ad) {
    }
}
