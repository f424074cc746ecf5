/*
 * The contract between the SDK and each ad network. A caller inits the adapter, loads a unit
 * through the load method of its format and shows it through the matching show method. Results
 * come back through the two callback interfaces. Each event carries the unit id and the request id
 * of its load, so events of different loads of one unit can be told apart.
 */
package com.minovex.adsdk.common;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Map;

import adcore.AdCallback;
import model.AdRequest;
import model.BannerSize;

/**
 * One ad network as the SDK sees it: ad units are loaded with a LoadCallback and shown with a
 * ShowCallback, both keyed by ad unit id. load/showAppOpen are the app-open (splash) format.
 */
public interface Adapter {

    interface LoadCallback {
        void onLoadStart(String adUnitId, String requestId);

        void onLoadSuccess(String adUnitId, String requestId, Bundle extras);

        void onLoadError(String adUnitId, String requestId, AdError2 error);
    }

    interface ShowCallback {
        void onAdShow(String adUnitId, String requestId, boolean impression);

        void onAdImpression(String adUnitId, String requestId, boolean impression, Bundle extras);

        void onAdShowFailed(String adUnitId, String requestId, AdError2 error, Bundle extras);

        void onAdClick(String adUnitId, String requestId, Bundle extras);

        void onAdClose(String adUnitId, String requestId, Bundle extras);

        void onAdReward(String adUnitId, String requestId, Bundle extras);

        /** type 1 is a paid impression (revenue). */
        void onAdEvent(int type, String adUnitId, String requestId, Bundle extras);
    }

    String getNetworkName();

    /**
     * The callback reports the end of init; MediationAdapter's implementation holds loads back
     * until it does.
     */
    void init(Context context, String appId, Map<String, Object> config, AdCallback callback);

    /**
     * Whether the unit has a loaded ad that can be shown now.
     */
    boolean isReady(String adUnitId);

    /** False while a load for the unit is running or its ad object already exists. */
    boolean canLoad(String adUnitId);

    void load(AdRequest adRequest, LoadCallback loadCallback);

    void loadBanner(AdRequest adRequest, BannerSize bannerSize, LoadCallback loadCallback);

    void loadInterstitial(AdRequest adRequest, LoadCallback loadCallback);

    void loadNative(AdRequest adRequest, LoadCallback loadCallback);

    void loadRewarded(AdRequest adRequest, LoadCallback loadCallback);

    /** Stops a banner's auto refresh. */
    void pause(String adUnitId);

    /** Restarts a banner's auto refresh. */
    void resume(String adUnitId);

    void showAppOpen(String adUnitId, ShowCallback showCallback);

    /**
     * Banner and native draw into the caller's container; native also takes a layout resource id
     * for its template.
     */
    void showBanner(String adUnitId, ViewGroup adContainer, ShowCallback showCallback);

    void showInterstitial(String adUnitId, ShowCallback showCallback);

    void showRewarded(String adUnitId, ShowCallback showCallback);

    void showNative(String adUnitId, ViewGroup adContainer, int templateResId, ShowCallback showCallback);

    /** Class names of the network's own ad activities. */
    HashSet<String> getSupportedPermissions();
}
