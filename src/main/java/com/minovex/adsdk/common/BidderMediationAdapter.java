/*
 * Routes bidder-style load and show calls for banner, native, interstitial and rewarded ads to
 * abstract cached-ad hooks that a platform subclass implements. Each load records its listener and
 * request under the ad unit id in inherited maps and starts a timeout check. It then calls the
 * hook at once when isInit is set, or hands it to cacheLoad, which runs the hook on success or
 * reports the error. Each show takes the cached response out of mCacheMaps, reports a show error
 * when none is there, and otherwise passes it to the matching hook. Banner and native shows also
 * swap the response kept in mShowedAdMap and destroy the one they replace.
 */
package com.minovex.adsdk.common;

import android.content.Context;
import android.view.ViewGroup;

import com.minovex.adsdk.common.AdErrorCodes.AdError2;

import org.json.JSONObject;

public abstract class BidderMediationAdapter extends MediationAdapter {

    /**
     * Subclass hooks that issue the real platform load. They run only once the platform is
     * initialized, either directly or from the cacheLoad callback, and receive the same listener
     * and config given to the public load method.
     */
    protected abstract void loadCachedBannerAd(final String adUnitId, final AdLoadRequest adRequest,
                                               final BannerParams bannerParams,
                                               final Adapter.AdLoadListener listener, JSONObject config);

    protected abstract void loadCachedNativeAd(final String adUnitId, final AdLoadRequest adRequest,
                                               final Adapter.AdLoadListener listener, JSONObject config);

    protected abstract void loadCachedInterstitialAd(final String adUnitId, final AdLoadRequest adRequest,
                                                     final Adapter.AdLoadListener listener, JSONObject config);

    protected abstract void loadCachedRewardedAd(final String adUnitId, final AdLoadRequest adRequest,
                                                 final Adapter.AdLoadListener listener, JSONObject config);

    /**
     * Banner load entry point. The superclass call runs first; this class then records per-unit
     * state and chooses between an immediate and a deferred hook call.
     */
    @Override
    public void loadBidderBannerAd(final AdLoadRequest adRequest,
                                   final BannerParams bannerParams, final Adapter.AdLoadListener listener,
                                   JSONObject config) {
        super.loadBidderBannerAd(adRequest, bannerParams, listener, config);
        final String adUnitId = adRequest.adUnitId;
        // launchTimeoutCheckTask and notifyLoadError are given only the ad unit id and request id,
        // so the listener and request are stored first, keyed by that id.
        mAdLoadListenerMap.put(adUnitId, listener);
        mRunningMaps.put(adUnitId, adRequest);
        // The timeout check starts before the load is issued, so in the deferred path it also
        // covers the time spent waiting for initialization.
        launchTimeoutCheckTask(adUnitId);
        if (DebugLogger.isLogEnabled()) {
            getPlatform();
        }
        // When isInit is true the hook runs synchronously on the calling thread; otherwise it runs
        // whenever cacheLoad invokes onResult.
        if (isInit) {
            loadCachedBannerAd(adUnitId, adRequest, bannerParams, listener, config);
        } else {
            // Defer the load until the platform SDK has been initialized
            cacheLoad(adUnitId, new CacheLoadCallback() {
                @Override
                public void onResult(boolean success, AdError2 error) {
                    if (success) {
                        loadCachedBannerAd(adUnitId, adRequest, bannerParams, listener, config);
                    } else {
                        // When initialization fails the hook is never called; the error from
                        // cacheLoad is reported with the request id taken from adRequest.
                        notifyLoadError(adUnitId, getAdRequestId(adRequest), error);
                    }
                }
            });
        }
    }

    /**
     * Same sequence as the banner load, without banner parameters: record the listener and
     * request, start the timeout check, then load now or after cacheLoad succeeds.
     */
    @Override
    public void loadBidderNativeAd(final AdLoadRequest adRequest,
                                   final Adapter.AdLoadListener listener, JSONObject config) {
        super.loadBidderNativeAd(adRequest, listener, config);

        final String adUnitId = adRequest.adUnitId;
        mAdLoadListenerMap.put(adUnitId, listener);
        mRunningMaps.put(adUnitId, adRequest);
        launchTimeoutCheckTask(adUnitId);
        if (DebugLogger.isLogEnabled()) {
            getPlatform();
        }
        if (isInit) {
            loadCachedNativeAd(adUnitId, adRequest, listener, config);
        } else {
            cacheLoad(adUnitId, new CacheLoadCallback() {
                @Override
                public void onResult(boolean success, AdError2 error) {
                    if (success) {
                        loadCachedNativeAd(adUnitId, adRequest, listener, config);
                    } else {
                        notifyLoadError(adUnitId, getAdRequestId(adRequest), error);
                    }
                }
            });
        }
    }

    /**
     * Same sequence as the native load, ending in loadCachedInterstitialAd.
     */
    @Override
    public void loadBidderInterstitialAd(final AdLoadRequest adRequest,
                                         final Adapter.AdLoadListener listener, JSONObject config) {
        super.loadBidderInterstitialAd(adRequest, listener, config);
        final String adUnitId = adRequest.adUnitId;
        mAdLoadListenerMap.put(adUnitId, listener);
        mRunningMaps.put(adUnitId, adRequest);
        launchTimeoutCheckTask(adUnitId);
        if (DebugLogger.isLogEnabled()) {
            getPlatform();
        }
        if (isInit) {
            loadCachedInterstitialAd(adUnitId, adRequest, listener, config);
        } else {
            cacheLoad(adUnitId, new CacheLoadCallback() {
                @Override
                public void onResult(boolean success, AdError2 error) {
                    if (success) {
                        loadCachedInterstitialAd(adUnitId, adRequest, listener, config);
                    } else {
                        notifyLoadError(adUnitId, getAdRequestId(adRequest), error);
                    }
                }
            });
        }
    }

    /**
     * Same sequence as the native load, ending in loadCachedRewardedAd.
     */
    @Override
    public void loadBidderRewardedAd(final AdLoadRequest adRequest,
                                     final Adapter.AdLoadListener listener, JSONObject config) {

        super.loadBidderRewardedAd(adRequest, listener, config);
        final String adUnitId = adRequest.adUnitId;
        mAdLoadListenerMap.put(adUnitId, listener);
        mRunningMaps.put(adUnitId, adRequest);
        launchTimeoutCheckTask(adUnitId);
        if (DebugLogger.isLogEnabled()) {
            getPlatform();
        }
        if (isInit) {
            loadCachedRewardedAd(adUnitId, adRequest, listener, config);
        } else {
            cacheLoad(adUnitId, new CacheLoadCallback() {
                @Override
                public void onResult(boolean success, AdError2 error) {
                    if (success) {
                        loadCachedRewardedAd(adUnitId, adRequest, listener, config);
                    } else {
                        notifyLoadError(adUnitId, getAdRequestId(adRequest), error);
                    }
                }
            });
        }
    }


    /**
     * Show hooks receive a response that has already been removed from mCacheMaps and checked for
     * null, so they never see a missing one.
     */
    protected abstract void showCachedBannerAd(final String adUnitId, final AdResponse requestAdResponse,
                                               final ViewGroup container);

    protected abstract void showCachedNativeAd(final String adUnitId, final ViewGroup container,
                                               final int layoutId, final AdResponse requestAdResponse);

    protected abstract void showCachedInterstitialAd(final String adUnitId, final AdResponse adResponse);

    protected abstract void showCachedRewardedAd(final String adUnitId, final AdResponse adResponse);

    /**
     * The show listener is stored first, even when the show then fails for lack of a cached ad.
     */
    @Override
    public void showBidderBannerAd(final String adUnitId, final ViewGroup container, Adapter.AdShowListener showListener) {
        super.showBidderBannerAd(adUnitId, container, showListener);
        mInnerAdListenerMap.put(adUnitId, showListener);
        // remove, not get: one show consumes a cached response. A second show of the same unit
        // fails with NoCacheAdToShow unless the cache has been refilled.
        AdResponse requestAdResponse = mCacheMaps.remove(adUnitId);
        if (requestAdResponse == null) {
            notifyShowError(adUnitId, AdError2.SHOW_ERROR.withMessage("NoCacheAdToShow"));
            return;
        }
        // The previously shown response is taken out before the new one is displayed but destroyed
        // only at the end, so the old banner is released after its replacement is in place. It is
        // null on a unit's first show.
        AdResponse destroyItem = mShowedAdMap.remove(adUnitId);
        showCachedBannerAd(adUnitId, requestAdResponse, container);
        mShowedAdMap.put(adUnitId, requestAdResponse);

        // A null container skips recordCtx but does not stop the show; the hook has already
        // received the container as given.
        if (container != null) {
            Context context = container.getContext();
            recordCtx(context, adUnitId);
        }
        doDestroy(destroyItem);
    }

    /**
     * Follows the banner show, passing layoutId through to showCachedNativeAd.
     */
    @Override
    public void showBidderNativeAd(final String adUnitId, ViewGroup container, int layoutId, Adapter.AdShowListener showListener) {
        super.showBidderNativeAd(adUnitId, container, layoutId, showListener);
        mInnerAdListenerMap.put(adUnitId, showListener);
        AdResponse requestAdResponse = mCacheMaps.remove(adUnitId);
        if (requestAdResponse == null) {
            notifyShowError(adUnitId, AdError2.SHOW_ERROR.withMessage("NoCacheAdToShow"));
            return;
        }
        AdResponse destroyItem = mShowedAdMap.remove(adUnitId);
        showCachedNativeAd(adUnitId, container, layoutId, requestAdResponse);
        mShowedAdMap.put(adUnitId, requestAdResponse);

        if (container != null) {
            Context context = container.getContext();
            recordCtx(context, adUnitId);
        }
        doDestroy(destroyItem);
    }

    /**
     * Full-screen show that only consumes the cached response; unlike banner and native, nothing
     * is kept in mShowedAdMap or destroyed here.
     */
    @Override
    public void showBidderInterstitialAd(final String adUnitId, final Adapter.AdShowListener showListener) {
        super.showBidderInterstitialAd(adUnitId, showListener);
        mInnerAdListenerMap.put(adUnitId, showListener);
        AdResponse requestAdResponse = mCacheMaps.remove(adUnitId);
        if (requestAdResponse == null) {
            notifyShowError(adUnitId, AdError2.SHOW_ERROR.withMessage("NoCacheAdToShow"));
            return;
        }
        showCachedInterstitialAd(adUnitId, requestAdResponse);
    }

    @Override
    public void showBidderRewardedAd(final String adUnitId, final Adapter.AdShowListener showListener) {
        super.showBidderRewardedAd(adUnitId, showListener);
        mInnerAdListenerMap.put(adUnitId, showListener);
        AdResponse requestAdResponse = mCacheMaps.remove(adUnitId);
        if (requestAdResponse == null) {
            notifyShowError(adUnitId, AdError2.SHOW_ERROR.withMessage("NoCacheAdToShow"));
            return;
        }
        showCachedRewardedAd(adUnitId, requestAdResponse);
    }
}
