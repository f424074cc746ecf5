/*
 * Adapts the AppLovin MAX SDK to the mediation base class. For each ad format it builds the MAX ad
 * object, attaches UID2 data, retry and test-mode extras, and a revenue forwarder, then starts
 * loading. MAX listener callbacks are turned into the inherited notify* events, each keyed by the
 * ad unit id and a request id. Banner, interstitial and rewarded loads start only after an Amazon
 * APS bid callback returns. The display* methods show an ad that has loaded, and isAdValid reports
 * readiness for each format. Native ad views are inflated once per layout id and reused across
 * ads.
 */
package com.minovex.adsdk.mediation.applovinmax;

import android.app.Activity;
import android.app.Application;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdResponse;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinSdkUtils;

import model.AdType;
import model.BannerSize;
import adcore.DebugFlags;
import adcore.AdCallback;
import com.minovex.adsdk.common.AdPlatform;

import util.AdLog;
import com.minovex.adsdk.common.AdError2;
import adutil.BannerSizeHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import app.ads.max.MaxInitHelper;
import app.ads.max.MaxAdHelper;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class MaxAdapter extends MaxMediationAdapter {

    /**
     * Cache of inflated native ad views keyed by layout resource id. Entries are never removed, so
     * a single view instance is reused by every native ad rendered with the same layout.
     */
    private Map<Integer, MaxNativeAdView> nativeAdViews = new HashMap<>();

    /**
     * Returns the cached view for layoutId, or builds one on first use. The binder maps fixed
     * resource ids for title, body, advertiser, icon, media, options and call-to-action, so any
     * layout passed here must contain views with those ids.
     */
    private MaxNativeAdView getNativeAdView(int layoutId) {
        MaxNativeAdView fetchedView = nativeAdViews.get(layoutId);
        if (fetchedView == null) {
            long t0 = System.currentTimeMillis();
            MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(layoutId)
                    .setTitleTextViewId(R.id.native_title)
                    .setBodyTextViewId(R.id.native_body)
                    .setAdvertiserTextViewId(R.id.native_advertiser)
                    .setIconImageViewId(R.id.native_icon)
                    .setMediaContentViewGroupId(R.id.native_media)
                    .setOptionsContentViewGroupId(R.id.native_options)
                    .setCallToActionButtonId(R.id.native_cta)
                    .build();

            // The logged time covers only building the binder, because the view itself is
            // constructed after this log line.
            if (AdLog.isEnabled()) {
                AdLog.log("ADSDK_ApplovinMax", "inflate native ad view cost time:" + (System.currentTimeMillis() - t0));
            }
            // The view is built on the application context, not an activity, because it is cached
            // and outlives any single screen.
            fetchedView = new MaxNativeAdView(binder, getAppContext());

            // Putting the view in the cache here means later calls skip both the binder build and
            // the view construction.
            nativeAdViews.put(layoutId, fetchedView);
        }
        return fetchedView;
    }


    /**
     * Creates an app-open ad and starts its load right away. Load, failure, display-failure, close
     * and click events are forwarded under the request id that getRequestId returns for this ad
     * unit. The revenue forwarder reports impressions and revenue separately.
     */
    @Override
    public MaxAppOpenAd createAppOpenAd(String adUnitId, Map<String, Object> adConfig) {
        if (AdLog.isEnabled()) {
            AdLog.log("ADSDK_ApplovinMax", "loadAppOpenAd：" + adUnitId);
        }
        // App-open ads are built on the application context, so unlike the other formats they do
        // not need a current activity and never return null.
        final MaxAppOpenAd appOpenAd = new MaxAppOpenAd(adUnitId, getAppContext());
        MaxAdHelper.attachUid2ToAppOpen(getAppContext(), appOpenAd);

        // When the config asks for no retries, the SDK's own automatic retry is turned off, so a
        // failed load surfaces once through onAdLoadFailed.
        if (MaxAdHelper.isNoRetry(adConfig)) {
            appOpenAd.setExtraParameter("disable_auto_retries", "true");
            if (AdLog.isEnabled()) {
                AdLog.log("ADSDK_ApplovinMax", "disable app open auto retry, adUnitId:" + adUnitId);
            }
        }

        // Revenue events go to onAppOpenAdRevenuePaid, which reports both the impression and the
        // revenue for this ad unit.
        appOpenAd.setRevenueListener(new AdRevenueForwarder(ad -> onAppOpenAdRevenuePaid(adUnitId, ad)));

        // Any later createAppOpenAd call builds a new object, so events of earlier objects still
        // arrive through their own listeners.
        appOpenAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(@NonNull MaxAd ad) {
                if(AdLog.isEnabled()){
                    AdLog.log("ADSDK_ApplovinMax", "AppOpenAd onAdLoaded " + adUnitId + " adValue：" + ad.getRevenue() + " precision："+ad.getRevenuePrecision());
                }
                // No APS bid is attached to app-open ads, so every bundle here is built with a
                // null APS unit id.
                String requestId = getRequestId(adUnitId);
                notifyLoadSuccess(adUnitId, requestId, MaxAdHelper.buildRevenueBundle(ad, null));
            }

            @Override
            public void onAdLoadFailed(@NonNull String adUnitIdStr, @NonNull MaxError error) {
                if(AdLog.isEnabled()){
                    AdLog.log("ADSDK_ApplovinMax", "AppOpenAd onAdLoadFailed " + adUnitId);
                }

                // The request id is looked up again in each callback rather than captured at
                // creation time, so each event uses whatever id is current for this ad unit when
                // it arrives.
                String requestId = getRequestId(adUnitId);

                AdError2 code = MaxAdHelper.mapError(error);
                notifyLoadFailed(adUnitId, requestId, code);
            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd ad) {
                if(AdLog.isEnabled()){
                    AdLog.log("ADSDK_ApplovinMax", "AppOpenAd onAdDisplayed " + adUnitId);
                }
            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
                if(AdLog.isEnabled()){
                    AdLog.log("ADSDK_ApplovinMax", "AppOpenAd onAdDisplayFailed " + adUnitId);
                }
                String requestId = getRequestId(adUnitId);

                AdError2 code = MaxAdHelper.mapError(error);

                notifyShowFailed(adUnitId, requestId, code, MaxAdHelper.buildErrorBundle(ad, null, error));
            }

            @Override
            public void onAdHidden(@NonNull MaxAd ad) {
                if (AdLog.isEnabled()) {
                    AdLog.log("ADSDK_ApplovinMax", "AppOpenAd onAdHidden " + adUnitId);
                }
                String requestId = getRequestId(adUnitId);
                notifyAdClosed(adUnitId, requestId, MaxAdHelper.buildAdBundle(ad, null));
            }

            @Override
            public void onAdClicked(@NonNull MaxAd ad) {
                if(AdLog.isEnabled()){
                    AdLog.log("ADSDK_ApplovinMax", "AppOpenAd onAdClicked " + adUnitId);
                }
                String requestId = getRequestId(adUnitId);
                notifyAdClicked(adUnitId, requestId, MaxAdHelper.buildAdBundle(ad, null));
            }
        });

        // Load start is reported only after loadAd has been issued. The load runs asynchronously,
        // so no listener callback fires before this notification.
        appOpenAd.loadAd();
        String requestId = getRequestId(adUnitId);
        notifyLoadStart(adUnitId, requestId);
        return appOpenAd;
    }

    /**
     * Called for each paid impression of an app-open ad. It emits an impression event and then a
     * revenue event with type 1 under the same ad unit id.
     */
    private void onAppOpenAdRevenuePaid(String adUnitId, MaxAd ad) {
        if(AdLog.isEnabled()){
            AdLog.log("ADSDK_ApplovinMax", "AppOpenAd onAdRevenuePaid " + adUnitId + " adValue：" + ad.getRevenue() + " Precision：" + ad.getRevenuePrecision());
        }

        notifyImpression(adUnitId, getRequestId(adUnitId), false, MaxAdHelper.buildAdBundle(ad, null));
        notifyRevenue(1, adUnitId, getRequestId(adUnitId), MaxAdHelper.buildRevenueBundle(ad, null));
    }

    /**
     * Builds a banner or MREC view and defers its load until the APS banner bid resolves. It
     * returns null without loading when there is no current activity. Unlike the full-screen
     * formats, load start is reported from the MAX callbacks and not when loading begins, so each
     * automatic refresh yields its own start and result pair.
     */
    @Override
    public MaxAdView createBannerAd(String adUnitId, BannerSize bannerSize, Map<String, Object> adConfig) {
        if (AdLog.isEnabled()) {
            AdLog.log("ADSDK_ApplovinMax", "loadBannerAd：" + adUnitId);
        }
        // A banner view needs an activity context. Without one, callers get null and no events are
        // emitted.
        Activity context = getActivity();
        if (context == null) {
            return null;
        }

        if (AdLog.isEnabled()) {
            AdLog.log("ADSDK_ApplovinMax", "loadBannerAd：" + context.getLocalClassName());
        }
        final MaxAdView bannerAd;
        // HEIGHT_LARGE maps to MAX's MREC format with a fixed 300 by 250 dp frame. Every other
        // size becomes a full-width standard banner.
        if (bannerSize == BannerSize.HEIGHT_LARGE) {
            bannerAd = new MaxAdView(adUnitId, MaxAdFormat.MREC, context);
            bannerAd.setLayoutParams(
                    new FrameLayout.LayoutParams(AppLovinSdkUtils.dpToPx(context, 300), AppLovinSdkUtils.dpToPx(context, 250)));
        } else {
            // The plain constructor creates a standard MAX banner.
            bannerAd = new MaxAdView(adUnitId, context);
            // Stretch to the width of the screen for banners to be fully functional
            int height;
            // Fixed mode takes the nominal banner height. Otherwise the adaptive height for this
            // context is used, and the adaptive_banner extra tells MAX to serve an adaptive
            // creative.
            if (BannerSizeHelper.isFixedSize()) {
                height = MaxAdFormat.BANNER.getSize().getHeight();
            } else {
                height = MaxAdFormat.BANNER.getAdaptiveSize(context).getHeight();
                bannerAd.setExtraParameter("adaptive_banner", "true");
            }
            // The MAX sizes are in dp and layout params need pixels, so a height of 50 dp at a
            // density of 3.0 becomes 150 px.
            height = AppLovinSdkUtils.dpToPx(context, height);
            bannerAd.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
        }

        // UID2 data is attached before loading, and again after each successful load in
        // onAdLoaded.
        MaxAdHelper.attachUid2ToBanner(getAppContext(), bannerAd);

        bannerAd.setGravity(Gravity.CENTER);

        // Same no-retry switch as the other formats, applied to this banner view only.
        if (MaxAdHelper.isNoRetry(adConfig)) {
            bannerAd.setExtraParameter("disable_auto_retries", "true");
            if (AdLog.isEnabled()) {
                AdLog.log("ADSDK_ApplovinMax", "disable banner auto retry, adUnitId:" + adUnitId);
            }
        }

        // The test-mode flag is passed as a local extra, which the SDK hands to adapters but does
        // not send to the server.
        if (DebugFlags.isTestMode()) {
            bannerAd.setLocalExtraParameter("pm_test_mode", true);
        }
        // The APS unit id for banners comes from adConfig. It is captured by the revenue lambda
        // and the listener so every bundle for this banner carries it.
        String apsAdUnitId = ApsAdHelper.getApsAdUnitId(AdType.BANNER, adConfig);
        // Banner revenue goes to onBannerRevenuePaid, which also counts the show, because banners
        // have no separate show call per refresh.
        bannerAd.setRevenueListener(new AdRevenueForwarder(ad -> onBannerRevenuePaid(adUnitId, apsAdUnitId, ad)));
        bannerAd.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                // a banner that is not attached yet should not refresh on its own
                if (bannerAd.getParent() == null) {
                    bannerAd.stopAutoRefresh();
                }

                // The network placement is recorded for this ad unit first, so the getOrCreateId
                // call below and later click and revenue lookups resolve the same request id for
                // this creative.
                MaxAdHelper.putId(adUnitId, ad.getNetworkPlacement());
                String ourRequestId = MaxAdHelper.getOrCreateId(adUnitId, ad.getNetworkPlacement());
                // Load start and load success are sent together here because the banner's load
                // path never reports a start on its own.
                notifyLoadStart(adUnitId, ourRequestId);

                notifyLoadSuccess(adUnitId, ourRequestId, MaxAdHelper.buildRevenueBundle(ad, apsAdUnitId));
                if (AdLog.isEnabled()) {
                    AdLog.log("ADSDK_ApplovinMax", "Banner onLoad " + adUnitId);
                }
                MaxAdHelper.attachUid2ToBanner(getAppContext(), bannerAd);
            }

            @Override
            public void onAdLoadFailed(String adUnitIdStr, MaxError error) {
                if (AdLog.isEnabled()) {
                    AdLog.log("ADSDK_ApplovinMax", "Banner onAdLoadFailed " + error);
                }

                // A failed banner load has no ad and therefore no placement, so a fresh random id
                // pairs this start event with its failure.
                String requestId = MaxAdHelper.randomUuid();
                notifyLoadStart(adUnitIdStr, requestId);

                AdError2 code = MaxAdHelper.mapError(error);
                notifyLoadFailed(adUnitIdStr, requestId, code);
            }

            // Display and hide events are ignored for banners. Shows are counted from the revenue
            // callback instead.
            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (AdLog.isEnabled()) {
                    AdLog.log("ADSDK_ApplovinMax", "Banner onAdClicked " + adUnitId);
                }
                // Clicks and display failures reuse the request id tied to this creative's network
                // placement, matching the id used when it loaded.
                String requestId = MaxAdHelper.getOrCreateId(adUnitId, ad.getNetworkPlacement());
                notifyAdClicked(adUnitId, requestId, MaxAdHelper.buildAdBundle(ad, apsAdUnitId));
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (AdLog.isEnabled()) {
                    AdLog.log("ADSDK_ApplovinMax", "Banner onAdDisplayFailed " + adUnitId);
                }
                String requestId = MaxAdHelper.getOrCreateId(adUnitId, ad.getNetworkPlacement());
                notifyShowFailed(adUnitId, requestId, MaxAdHelper.mapError(error), MaxAdHelper.buildErrorBundle(ad, apsAdUnitId, error));
            }

            @Override
            public void onAdExpanded(MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
            }
        });
        // loadAd runs from whichever APS outcome arrives: a bid response or error is attached as a
        // local extra first, and a skipped APS request loads with no extra. The APS helper must
        // call exactly one of these three, or the banner never loads.
        ApsAdHelper.loadApsBanner(apsAdUnitId, bannerSize, new ApsAdHelper.ApsLoadCallback() {
            @Override
            public void onSuccess(@NonNull DTBAdResponse response) {
                bannerAd.setLocalExtraParameter("amazon_ad_response", response);
                bannerAd.loadAd();
            }

            @Override
            public void onFailure(@NonNull AdError error) {
                bannerAd.setLocalExtraParameter("amazon_ad_error", error);
                bannerAd.loadAd();
            }

            @Override
            public void onSkipped() {
                bannerAd.loadAd();
            }
        });
        // The view is returned before any ad has loaded, and it is not attached to a parent until
        // displayBanner adds it.
        return bannerAd;
    }

    /**
     * Runs for each paid banner impression, including each auto-refresh. It reports show,
     * impression and revenue under the placement-based request id, in that order.
     */
    private void onBannerRevenuePaid(String adUnitId, String apsAdUnitId, MaxAd ad) {
        if (AdLog.isEnabled()) {
            AdLog.log("ADSDK_ApplovinMax", "Banner onAdRevenuePaid " + adUnitId + "adValue：" + ad.getRevenue() + " Precision：" + ad.getRevenuePrecision());
        }

        String requestId = MaxAdHelper.getOrCreateId(adUnitId, ad.getNetworkPlacement());

        // notifyAdShow is sent here rather than in displayBanner, so a banner that refreshes five
        // times reports five shows.
        notifyAdShow(adUnitId, requestId, false);
        notifyImpression(adUnitId, requestId, false, MaxAdHelper.buildAdBundle(ad, apsAdUnitId));
        notifyRevenue(1, adUnitId, requestId, MaxAdHelper.buildRevenueBundle(ad, apsAdUnitId));
    }


    /**
     * Builds an interstitial for the current activity and starts its load after the APS
     * interstitial bid resolves. It returns null when there is no current activity. Load start is
     * reported right after loadAd in each APS branch.
     */
    @Override
    public MaxInterstitialAd createInterstitialAd(String adUnitId, Map<String, Object> adConfig) {
        if (AdLog.isEnabled()) {
            AdLog.log("ADSDK_ApplovinMax", "loadInterAd：" + adUnitId);
        }
        Activity context = getActivity();
        if (context == null) {
            return null;
        }

        if (AdLog.isEnabled()) {
            AdLog.log("ADSDK_ApplovinMax", "loadInterAd：" + context.getLocalClassName());
        }
        // The interstitial APS unit id is read from adConfig and stays fixed for this ad object's
        // lifetime.
        String apsAdUnitId = ApsAdHelper.getApsAdUnitId(AdType.INTERSTITIAL, adConfig);

        // Each call builds a new interstitial object bound to the current activity.
        final MaxInterstitialAd interstitialAd = new MaxInterstitialAd(adUnitId, context);
        MaxAdHelper.attachUid2ToInterstitial(getAppContext(), interstitialAd);

        if (MaxAdHelper.isNoRetry(adConfig)) {
            interstitialAd.setExtraParameter("disable_auto_retries", "true");
            if (AdLog.isEnabled()) {
                AdLog.log("ADSDK_ApplovinMax", "disable inter auto retry, adUnitId:" + adUnitId);
            }
        }

        if (DebugFlags.isTestMode()) {
            interstitialAd.setLocalExtraParameter("pm_test_mode", true);
        }

        // Revenue for this interstitial is forwarded with its APS unit id, so impression and
        // revenue bundles can show an APS-backed creative.
        interstitialAd.setRevenueListener(new AdRevenueForwarder(ad -> onInterstitialAdRevenuePaid(adUnitId, apsAdUnitId, ad)));
        interstitialAd.setListener(new MaxAdListener() {

            @Override
            public void onAdLoaded(MaxAd ad) {
                if (AdLog.isEnabled()) {
                    AdLog.log("ADSDK_ApplovinMax", "InterstitialAd onAdLoaded " + adUnitId + " adValue：" + ad.getRevenue() + " precision："+ad.getRevenuePrecision());
                }

                String requestId = getRequestId(adUnitId);

                notifyLoadSuccess(adUnitId, requestId, MaxAdHelper.buildRevenueBundle(ad, apsAdUnitId));
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (AdLog.isEnabled()) {
                    AdLog.log("ADSDK_ApplovinMax", "InterstitialAd onAdClicked " + adUnitId);
                }
                String requestId = getRequestId(adUnitId);

                notifyAdClicked(adUnitId, requestId, MaxAdHelper.buildAdBundle(ad, apsAdUnitId));
            }

            @Override
            public void onAdLoadFailed(String adUnitIdStr, MaxError error) {
                if (AdLog.isEnabled()) {
                    AdLog.log("ADSDK_ApplovinMax", "InterstitialAd onAdLoadFailed " + adUnitIdStr);
                }

                // The failure callback keys on the ad unit id that MAX passes in, not the one
                // captured at creation.
                String requestId = getRequestId(adUnitIdStr);

                AdError2 code = MaxAdHelper.mapError(error);

                notifyLoadFailed(adUnitIdStr, requestId, code);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (AdLog.isEnabled()) {
                    AdLog.log("ADSDK_ApplovinMax", "InterstitialAd onAdDisplayed " + adUnitId);
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (AdLog.isEnabled()) {
                    AdLog.log("ADSDK_ApplovinMax", "InterstitialAd onAdDisplayFailed " + adUnitId);
                }
                String requestId = getRequestId(adUnitId);

                AdError2 code = MaxAdHelper.mapError(error);

                notifyShowFailed(adUnitId, requestId, code, MaxAdHelper.buildErrorBundle(ad, apsAdUnitId, error));
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (AdLog.isEnabled()) {
                    AdLog.log("ADSDK_ApplovinMax", "InterstitialAd onAdHidden " + adUnitId);
                }
                String requestId = getRequestId(adUnitId);
                notifyAdClosed(adUnitId, requestId, MaxAdHelper.buildAdBundle(ad, apsAdUnitId));

            }
        });
        // All three APS branches call loadAd and then report load start. Only success and failure
        // add a local extra carrying the APS response or error.
        ApsAdHelper.loadApsInterstitial(apsAdUnitId, new ApsAdHelper.ApsLoadCallback() {
            @Override
            public void onSuccess(@NonNull DTBAdResponse response) {
                interstitialAd.setLocalExtraParameter("amazon_ad_response", response);
                interstitialAd.loadAd();
                String requestId = getRequestId(adUnitId);
                notifyLoadStart(adUnitId, requestId);
            }

            @Override
            public void onFailure(@NonNull AdError error) {
                interstitialAd.setLocalExtraParameter("amazon_ad_error", error);
                interstitialAd.loadAd();
                String requestId = getRequestId(adUnitId);
                notifyLoadStart(adUnitId, requestId);
            }

            @Override
            public void onSkipped() {
                interstitialAd.loadAd();
                String requestId = getRequestId(adUnitId);
                notifyLoadStart(adUnitId, requestId);
            }
        });
        // The returned object may still be loading. isAdValid reports false until MAX marks it
        // ready.
        return interstitialAd;
    }

    /**
     * Reports impression then revenue of type 1 for a paid interstitial impression. The request id
     * is fetched separately for each of the two events.
     */
    private void onInterstitialAdRevenuePaid(String adUnitId, String apsAdUnitId, MaxAd ad) {
        if (AdLog.isEnabled()) {
            AdLog.log("ADSDK_ApplovinMax", "InterstitialAd onAdRevenuePaid " + adUnitId + " adValue：" + ad.getRevenue() + " Precision："+ad.getRevenuePrecision());
        }

        notifyImpression(adUnitId, getRequestId(adUnitId), false, MaxAdHelper.buildAdBundle(ad, apsAdUnitId));
        notifyRevenue(1, adUnitId, getRequestId(adUnitId), MaxAdHelper.buildRevenueBundle(ad, apsAdUnitId));
    }


    /**
     * Builds a native loader for the current activity and loads at once, without an APS bid. It
     * returns null when there is no current activity. A loaded ad is kept through storeLoadedAd
     * and rendered later by displayNative.
     */
    @Override
    public MaxNativeAdLoader createNativeAdLoader(String adUnitId, Map<String, Object> adConfig) {
        Activity context = getActivity();
        if (context == null) {
            return null;
        }

        // The loader needs an activity. The views it renders into are the cached
        // application-context views from getNativeAdView.
        final MaxNativeAdLoader nativeAdLoader = new MaxNativeAdLoader(adUnitId, context);
        MaxAdHelper.attachUid2ToNative(getAppContext(), nativeAdLoader);

        if (MaxAdHelper.isNoRetry(adConfig)) {
            nativeAdLoader.setExtraParameter("disable_auto_retries", "true");
            if (AdLog.isEnabled()) {
                AdLog.log("ADSDK_ApplovinMax", "disable native auto retry, adUnitId:" + adUnitId);
            }
        }

        // Native revenue events carry no APS unit id, so their bundles are built with null.
        nativeAdLoader.setRevenueListener(new AdRevenueForwarder(ad -> onNativeAdRevenuePaid(adUnitId, ad)));
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdClicked(MaxAd ad) {
                if (AdLog.isEnabled()) {
                    AdLog.log("ADSDK_ApplovinMax", "native onAdClicked " + adUnitId);
                }
                String requestId = getRequestId(adUnitId);
                notifyAdClicked(adUnitId, requestId, MaxAdHelper.buildAdBundle(ad, null));
            }

            // An expired native ad is destroyed and dropped from loadedAds, then reported as a
            // load failure with AD_EXPIRED. After that, isAdValid returns false for this ad unit.
            @Override
            public void onNativeAdExpired(MaxAd ad) {
                if (AdLog.isEnabled()) {
                    AdLog.log("ADSDK_ApplovinMax", "native onNativeAdExpired " + adUnitId);
                }
                // The expired ad is destroyed through the loader that produced it, before its
                // loadedAds entry is removed.
                nativeAdLoader.destroy(ad);
                loadedAds.remove(adUnitId);
                String requestId = getRequestId(adUnitId);
                notifyLoadFailed(adUnitId, requestId, AdError2.AD_EXPIRED);
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitIdStr, MaxError error) {
                if (AdLog.isEnabled()) {
                    AdLog.log("ADSDK_ApplovinMax", "native onNativeAdLoadFailed " + adUnitId);
                }
                // The captured ad unit id is used here, not the adUnitIdStr that MAX passes in.
                String requestId = getRequestId(adUnitId);
                notifyLoadFailed(adUnitId, requestId, MaxAdHelper.mapError(error));
            }

            // The pre-rendered view argument is ignored. The ad is stored and rendered later into
            // a cached layout by displayNative.
            @Override
            public void onNativeAdLoaded(@Nullable MaxNativeAdView nativeAdView, MaxAd ad) {
                if (AdLog.isEnabled()) {
                    AdLog.log("ADSDK_ApplovinMax", "native onNativeAdLoaded " + adUnitId);
                }
                String requestId = getRequestId(adUnitId);
                // Storing the ad under the ad unit id is what makes isAdValid true for this
                // loader.
                storeLoadedAd(adUnitId, requestId, ad, MaxAdHelper.buildRevenueBundle(ad, null));
            }
        });

        // Load start is reported after loadAd, as for app-open ads, because no APS step comes
        // first.
        nativeAdLoader.loadAd();
        String requestId = getRequestId(adUnitId);
        notifyLoadStart(adUnitId, requestId);
        return nativeAdLoader;
    }

    private void onNativeAdRevenuePaid(String adUnitId, MaxAd ad) {
        if (AdLog.isEnabled()) {
            AdLog.log("ADSDK_ApplovinMax", "Native onAdRevenuePaid " + adUnitId + "adValue：" + ad.getRevenue() + " Precision：" + ad.getRevenuePrecision());
        }
        String requestId = getRequestId(adUnitId);

        notifyImpression(adUnitId, requestId, false, MaxAdHelper.buildAdBundle(ad, null));
        notifyRevenue(1, adUnitId, requestId, MaxAdHelper.buildRevenueBundle(ad, null));
    }


    /**
     * Obtains the MAX rewarded ad for this unit on the current activity, configures it, and loads
     * it after the APS rewarded bid resolves. It returns null when there is no current activity.
     * Rewards are forwarded through notifyRewarded alongside the usual load, click, failure and
     * close events.
     */
    @Override
    public MaxRewardedAd createRewardedAd(String adUnitId, Map<String, Object> adConfig) {
        if (AdLog.isEnabled()) {
            AdLog.log("ADSDK_ApplovinMax", "loadRewardAd：" + adUnitId);
        }
        Activity context = getActivity();
        if (context == null) {
            return null;
        }

        if (AdLog.isEnabled()) {
            AdLog.log("ADSDK_ApplovinMax", "loadRewardAd：" + context.getLocalClassName());
        }
        String apsAdUnitId = ApsAdHelper.getApsAdUnitId(AdType.REWARDED, adConfig);

        // The object comes from getInstance rather than a constructor. The listener and extras set
        // below apply to whatever instance it returns for this ad unit id.
        MaxRewardedAd rewardedAd = MaxRewardedAd.getInstance(adUnitId, context);
        MaxAdHelper.attachUid2ToRewarded(getAppContext(), rewardedAd);

        if (MaxAdHelper.isNoRetry(adConfig)) {
            rewardedAd.setExtraParameter("disable_auto_retries", "true");
            if (AdLog.isEnabled()) {
                AdLog.log("ADSDK_ApplovinMax", "disable reward auto retry, adUnitId:" + adUnitId);
            }
        }

        if (DebugFlags.isTestMode()) {
            rewardedAd.setLocalExtraParameter("pm_test_mode", true);
        }
        // Rewarded revenue carries the rewarded APS unit id through to both the impression and the
        // revenue bundles.
        rewardedAd.setRevenueListener(new AdRevenueForwarder(ad -> onRewardedAdRevenuePaid(adUnitId, apsAdUnitId, ad)));
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if(AdLog.isEnabled()){
                    AdLog.log("ADSDK_ApplovinMax", "RewardedAd onAdLoaded " + adUnitId + " adValue：" + ad.getRevenue() + " precision："+ad.getRevenuePrecision());
                }

                String requestId = getRequestId(adUnitId);
                notifyLoadSuccess(adUnitId, requestId, MaxAdHelper.buildRevenueBundle(ad, apsAdUnitId));
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if(AdLog.isEnabled()){
                    AdLog.log("ADSDK_ApplovinMax", "RewardedAd onAdClicked " + adUnitId);
                }

                String requestId = getRequestId(adUnitId);
                notifyAdClicked(adUnitId, requestId, MaxAdHelper.buildAdBundle(ad, apsAdUnitId));
            }

            @Override
            public void onAdLoadFailed(String adUnitIdStr, MaxError error) {
                if(AdLog.isEnabled()){
                    AdLog.log("ADSDK_ApplovinMax", "RewardedAd onAdLoadFailed " + adUnitIdStr);
                }

                // As with interstitials, load failures key on the ad unit id that MAX passes in.
                String requestId = getRequestId(adUnitIdStr);

                AdError2 code = MaxAdHelper.mapError(error);
                notifyLoadFailed(adUnitIdStr, requestId, code);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if(AdLog.isEnabled()){
                    AdLog.log("ADSDK_ApplovinMax", "RewardedAd onAdDisplayed " + adUnitId);
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if(AdLog.isEnabled()){
                    AdLog.log("ADSDK_ApplovinMax", "RewardedAd onAdDisplayFailed " + adUnitId);
                }
                String requestId = getRequestId(adUnitId);

                AdError2 code = MaxAdHelper.mapError(error);
                notifyShowFailed(adUnitId, requestId, code, MaxAdHelper.buildErrorBundle(ad, apsAdUnitId, error));
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (AdLog.isEnabled()) {
                    AdLog.log("ADSDK_ApplovinMax", "RewardedAd onAdHidden " + adUnitId);
                }
                String requestId = getRequestId(adUnitId);
                notifyAdClosed(adUnitId, requestId, MaxAdHelper.buildAdBundle(ad, apsAdUnitId));
            }

            // 下面还有个播放视频的回调
            // {@link MaxRewardedAdListener#onRewardedVideoStarted(MaxAd)}
            @Override
            public void onUserRewarded(MaxAd ad, MaxReward maxReward) {
                // A reward is reported with the ad bundle only. The MaxReward amount and label are
                // not forwarded.
                if(AdLog.isEnabled()){
                    AdLog.log("ADSDK_ApplovinMax", "RewardedAd onUserRewarded " + adUnitId);
                }
                String requestId = getRequestId(adUnitId);
                notifyRewarded(adUnitId, requestId, MaxAdHelper.buildAdBundle(ad, apsAdUnitId));
            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {

            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {

            }
        });
        // The three APS outcomes mirror the interstitial flow: an optional local extra, then
        // loadAd, then load start.
        ApsAdHelper.loadApsRewarded(apsAdUnitId, new ApsAdHelper.ApsLoadCallback() {
            @Override
            public void onSuccess(@NonNull DTBAdResponse response) {
                rewardedAd.setLocalExtraParameter("amazon_ad_response", response);
                rewardedAd.loadAd();
                String requestId = getRequestId(adUnitId);
                notifyLoadStart(adUnitId, requestId);
            }

            @Override
            public void onFailure(@NonNull AdError error) {
                rewardedAd.setLocalExtraParameter("amazon_ad_error", error);
                rewardedAd.loadAd();
                String requestId = getRequestId(adUnitId);
                notifyLoadStart(adUnitId, requestId);
            }

            @Override
            public void onSkipped() {
                rewardedAd.loadAd();
                String requestId = getRequestId(adUnitId);
                notifyLoadStart(adUnitId, requestId);
            }
        });
        return rewardedAd;
    }

    /**
     * Reports impression and then revenue of type 1 for a paid rewarded impression, each built
     * with the rewarded APS unit id.
     */
    private void onRewardedAdRevenuePaid(String adUnitId, String apsAdUnitId, MaxAd ad) {
        if (AdLog.isEnabled()) {
            AdLog.log("ADSDK_ApplovinMax", "RewardedAd onAdRevenuePaid " + adUnitId + " adValue：" + ad.getRevenue() + " Precision："+ad.getRevenuePrecision());
        }

        notifyImpression(adUnitId, getRequestId(adUnitId), false, MaxAdHelper.buildAdBundle(ad, apsAdUnitId));
        notifyRevenue(1, adUnitId, getRequestId(adUnitId), MaxAdHelper.buildRevenueBundle(ad, apsAdUnitId));
    }


    /**
     * Shows the app-open ad and reports the show at once. No readiness check is made here, so
     * callers should check isAdValid first.
     */
    @Override
    public void displayAppOpenAd(String adUnitId, MaxAppOpenAd appOpenAd) {
        if (AdLog.isEnabled()) {
            AdLog.log("ADSDK_ApplovinMax", "showAppOpenAd: " + adUnitId);
        }

        // The show is reported after showAd returns. A display failure later arrives through
        // onAdDisplayFailed.
        appOpenAd.showAd();
        String requestId = getRequestId(adUnitId);
        notifyAdShow(adUnitId, requestId, false);
    }

    /**
     * Attaches the banner to the given container and resumes refresh. The show itself is counted
     * when revenue arrives, not here.
     */
    @Override
    public void displayBanner(String adUnitId, MaxAdView banner, ViewGroup group) {
        if (AdLog.isEnabled()) {
            AdLog.log("ADSDK_ApplovinMax", "showBanner: " + adUnitId);
        }

        // Refresh was stopped in onAdLoaded while the banner had no parent, so it is restarted
        // here as it is being shown.
        banner.setVisibility(View.VISIBLE);
        banner.startAutoRefresh();

        if (group.getVisibility() != View.VISIBLE) {
            group.setVisibility(View.VISIBLE);
        }
        // The target container is emptied first. If the banner was already inside it, its parent
        // is null after this and the next check does nothing.
        group.removeAllViews();
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        // detach the banner from its previous container before adding it here
        if (banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeAllViews();
        }
        // Width matches the container and height wraps the banner's own layout params, centered in
        // a FrameLayout-style parent.
        group.addView(banner, layoutParams);
    }

    /**
     * Shows a loaded interstitial on the current activity and reports the show after showAd
     * returns.
     */
    @Override
    public void displayInterstitial(String adUnitId, MaxInterstitialAd interstitialAd) {
        if (AdLog.isEnabled()) {
            AdLog.log("ADSDK_ApplovinMax", "showInterAd: " + adUnitId);
        }

        // Showing needs a live activity. Without one, the show fails right away with a message,
        // through the notifyShowFailed overload that takes no request id.
        Activity context = getActivity();
        if (context == null) {
            // The MAX show is never attempted on this path, so no MAX display callbacks follow.
            notifyShowFailed(adUnitId, AdError2.SHOW_FAILED.withMessage("home activity is null"));
            return;
        }
        interstitialAd.showAd(context);
        String requestId = getRequestId(adUnitId);
        notifyAdShow(adUnitId, requestId, false);
    }

    /**
     * Renders the stored native ad into the cached view for layoutId and moves that view into the
     * given container. Because the view is shared per layout, showing a second ad with the same
     * layout takes the view away from its earlier container.
     */
    @Override
    public void displayNative(String adUnitId, MaxNativeAdLoader loader, MaxAd ad, ViewGroup group, int layoutId) {
        // getNativeAdView inflates the view on first use only, so the first render with a given
        // layout also pays the inflation cost.
        final MaxNativeAdView nativeAdView = getNativeAdView(layoutId);
        long t0 = System.currentTimeMillis();
        loader.render(nativeAdView, ad);
        if (AdLog.isEnabled()) {
            AdLog.log("ADSDK_ApplovinMax", "render native ad cost time:" + (System.currentTimeMillis() - t0));
        }

        // The container is emptied before the shared view is added.
        group.removeAllViews();
        group.setVisibility(View.VISIBLE);
        // The shared view is detached from any other container, because a view can have only one
        // parent.
        if (nativeAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) nativeAdView.getParent()).removeView(nativeAdView);
        }
        // The show is reported only after the view is attached to the container.
        group.addView(nativeAdView);

        String requestId = getRequestId(adUnitId);
        notifyAdShow(adUnitId, requestId, false);
    }

    @Override
    public void displayRewarded(String adUnitId, MaxRewardedAd rewardedAd) {
        if (AdLog.isEnabled()) {
            AdLog.log("ADSDK_ApplovinMax", "showRewardAd: " + adUnitId);
        }

        Activity context = getActivity();
        if (context == null) {
            notifyShowFailed(adUnitId, AdError2.SHOW_FAILED.withMessage("home activity is null"));
            return;
        }
        rewardedAd.showAd(context);
        String requestId = getRequestId(adUnitId);
        notifyAdShow(adUnitId, requestId, false);
    }

    /**
     * Readiness depends on the format. Full-screen formats ask MAX isReady, a native loader is
     * valid while loadedAds holds its ad unit id, and a banner view always counts as valid. Any
     * other type is invalid.
     */
    @Override
    public boolean isAdValid(Object ad) {
        if (ad instanceof MaxInterstitialAd) {
            return ((MaxInterstitialAd) ad).isReady();
        }
        if (ad instanceof MaxRewardedAd) {
            return ((MaxRewardedAd) ad).isReady();
        }
        if (ad instanceof MaxNativeAdLoader) {
            // The check uses the loader's ad unit id, so it reflects the stored ad for that unit
            // and not the loader instance itself.
            return loadedAds.containsKey(((MaxNativeAdLoader) ad).getAdUnitId());
        }
        if (ad instanceof MaxAppOpenAd) {
            return ((MaxAppOpenAd) ad).isReady();
        }
        // Banners refresh on their own, so the view is treated as valid whether or not an ad has
        // loaded yet.
        if (ad instanceof MaxAdView) {
            return true;
        }
        return false;
    }

    /**
     * Stops auto-refresh for a banner that is attached. Detached banners are left alone.
     */
    @Override
    public void pauseBannerView(MaxAdView ad) {
        // 在父view总显示的时候
        if (ad.getParent() == null) {
            // A banner without a parent is skipped. onAdLoaded already stops refresh for banners
            // loaded while detached.
            return;
        }
        ad.stopAutoRefresh();
        AdLog.log("ADSDK_ApplovinMax", "pauseBanner");
    }

    /**
     * Restarts auto-refresh for an attached banner only. A detached banner resumes later through
     * displayBanner.
     */
    @Override
    public void resumeBannerView(MaxAdView ad) {
        if (ad.getParent() == null) {
            return;
        }
        ad.startAutoRefresh();
        AdLog.log("ADSDK_ApplovinMax", "resumeBanner");
    }

    /**
     * Initialization is delegated to MaxInitHelper with the application, config and callback. The
     * unitId argument is not used.
     */
    @Override
    public void initialize(Application application, String unitId, Map<String, Object> adConfig, AdCallback adCallback) {
        MaxInitHelper.initialize(application, adConfig, adCallback);
    }

    /**
     * The network name comes from the shared platform enum, so it stays the same as the name other
     * components use for this network.
     */
    @Override
    public String getNetworkName() {
        return AdPlatform.APPLOVINMAX.getName();
    }

    /**
     * Returns the set built by MaxAdHelper.getActivityClassNames.
     */
    @Override
    public HashSet<String> getSupportedPermissions() {
        return MaxAdHelper.getActivityClassNames();
    }

}
