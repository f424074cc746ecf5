/*
 * Connects the mediation layer to the Chartboost SDK for banner, interstitial and rewarded video
 * ads, while native and splash requests are answered with UNSUPPORTED. Banners are loaded per
 * request as a ChartboostBanner view whose own listener reports cache, click and show results.
 * Interstitial and rewarded ads use static Chartboost cache and show calls keyed by slot id, and
 * pendingRequestIds holds the request id of each slot being loaded so that a second load of that
 * slot is refused. initSdk has to run before any load: it sets consent, starts the SDK and
 * installs the delegate that receives this adapter and the init listener. Banner, interstitial and
 * rewarded loads and shows first reject devices below API level 21.
 */
package com.minovex.adsdk.mediation.chartboost;

import android.app.Application;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.chartboost.sdk.Banner.BannerSize;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostBanner;
import com.chartboost.sdk.ChartboostBannerListener;
import com.chartboost.sdk.Events.ChartboostCacheError;
import com.chartboost.sdk.Events.ChartboostCacheEvent;
import com.chartboost.sdk.Events.ChartboostClickError;
import com.chartboost.sdk.Events.ChartboostClickEvent;
import com.chartboost.sdk.Events.ChartboostShowError;
import com.chartboost.sdk.Events.ChartboostShowEvent;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Privacy.model.CCPA;
import com.chartboost.sdk.Privacy.model.GDPR;
import com.minovex.adsdk.common.AdLoadRequest;
import com.minovex.adsdk.common.AdPlatform;
import com.minovex.adsdk.common.AdResponse;
import com.minovex.adsdk.common.BannerParams;
import com.minovex.adsdk.common.DebugLogger;
import com.minovex.adsdk.common.InitListener;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.PrivacyConfig;
import com.minovex.adsdk.common.SplashAdListener;
import com.minovex.adsdk.common.util.ConsentUtil;
import com.minovex.adsdk.common.AdError2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ChartboostAdapter extends MediationAdapter {
    private String appId;
    /**
     * Starts empty and is replaced in initSdk by the "appKey" entry of the params map, then passed
     * to Chartboost.startWithAppId.
     */
    private String appKey = "";

    /**
     * Maps a slot id to the request id of its interstitial or rewarded load in flight. While a key
     * is present, another load of that slot fails with ALREADY_LOADING. It is package-visible, so
     * other classes in this package can read it.
     */
    final Map<String, String> pendingRequestIds = new HashMap<>();

    /**
     * A null error counts as NO_FILL, so a missing error object is never reported as a failed
     * load.
     */
    public static AdError2 mapCacheError(ChartboostCacheError error){
        if(error == null){
            return AdError2.NO_FILL;
        }
        // maps by position of the error code in its enum
        switch (error.code.ordinal()){
            // For example, a code at ordinal 2 gives NETWORK_ERROR and one at ordinal 3 gives
            // NO_FILL.
            case 1:
            case 2:
                return AdError2.NETWORK_ERROR;
            case 3:
                return AdError2.NO_FILL;
        }
        // Ordinal 0 and any ordinal above 3 end here, and the SDK's numeric code is kept in the
        // message so the cause can still be read.
        return AdError2.LOAD_ERROR.withMessage("chartboost :errorCode=" + error.code.getErrorCode());
    }

    /**
     * True on Android versions before API level 21, where every Chartboost path in this class
     * gives up at once.
     */
    private boolean isNotSupport(){
        return Build.VERSION.SDK_INT < 21;
    }

    @Override
    public void destroy(AdResponse responseAd) {
        // Only banners hold a view that must be detached; interstitial and rewarded responses need
        // nothing here.
        if(responseAd == null){
            return;
        }
        Object ad = responseAd.getAd();
        if(ad instanceof ChartboostBanner){
            ((ChartboostBanner) ad).detachBanner();
        }
    }

    @Override
    public void destroyLoadingAd(AdLoadRequest loadAd) {
        // The base cleanup runs before the null check, so it still happens when loadAd is null.
        super.destroyLoadingAd(loadAd);
        if(loadAd == null){
            return;
        }
        Object ad = loadAd.getAd();
        if(ad instanceof ChartboostBanner){
            ((ChartboostBanner) ad).detachBanner();
        }
    }

    @Override
    public void doLoadBannerAd(final String slotId, final AdLoadRequest request, final BannerParams params) {
        if(isNotSupport()){
            notifyLoadError(slotId, getAdRequestId(request), AdError2.UNSUPPORTED.withMessage("Chartboost load banner ad fail: Build VERSION is lower than 21"));
            return;
        }

        // The network request is reported before the banner exists, so a later success or error
        // always follows this notice.
        notifyNetworkRequest(slotId, getAdRequestId(request));

        final ChartboostBanner banner = new ChartboostBanner(getApplicationCtx(), slotId, BannerSize.STANDARD, null);
        // With automatic refresh off, the banner shows only what this cache() call loads.
        banner.setAutomaticallyRefreshesContent(false);
        banner.setListener(new ChartboostBannerListener() {
            @Override
            public void onAdCached(ChartboostCacheEvent chartboostCacheEvent, ChartboostCacheError chartboostCacheError) {
                if(chartboostCacheError == null){
                    // The banner itself becomes the loaded ad, which doShowBannerAd later adds to
                    // the container.
                    notifyLoadSuccess(slotId, getAdRequestId(request), banner);
                }else{
                    if(DebugLogger.isDebug()){
                        chartboostCacheError.code.getErrorCode();
                    }
                    notifyLoadError(slotId, getAdRequestId(request),
                            mapCacheError(chartboostCacheError));
                }
            }

            @Override
            public void onAdClicked(ChartboostClickEvent chartboostClickEvent, ChartboostClickError chartboostClickError) {
                if(chartboostClickError == null){
                    // A click that arrives with an error is not reported.
                    notifyAdClick(slotId, getAdRequestId(request));
                }
            }

            @Override
            public void onAdShown(ChartboostShowEvent chartboostShowEvent, ChartboostShowError chartboostShowError) {
                if(chartboostShowError == null){
                    notifyAdShowReceived(slotId, getAdRequestId(request),true);
                }else{
                    // A show failure is reported with the SDK's numeric code in the message.
                    notifyShowError(slotId, AdError2.SHOW_ERROR.withMessage(
                            "chartboost :errorCode=" + chartboostShowError.code.getErrorCode()));
                }
            }
        });

        // The banner is stored on the request before caching starts, so destroyLoadingAd can
        // detach it while it is still loading.
        request.setAd(banner);
        banner.cache();
    }

    @Override
    public void doLoadInterstitialAd(String slotId, AdLoadRequest request) {
        if(isNotSupport()){
            notifyLoadError(slotId, getAdRequestId(request), AdError2.UNSUPPORTED.withMessage("Chartboost load inter ad fail: Build VERSION is lower than 21"));
            return;
        }

        if(pendingRequestIds.containsKey(slotId)){
            notifyLoadError(slotId, getAdRequestId(request), AdError2.ALREADY_LOADING);
            return;
        }

        // The request id is stored before the cache call, so it is already recorded when the SDK
        // starts loading.
        pendingRequestIds.put(slotId, getAdRequestId(request));

        // No callback is attached here; the outcome comes back through the delegate set in
        // initSdk.
        Chartboost.cacheInterstitial(slotId);
        notifyNetworkRequest(slotId, getAdRequestId(request));
    }

    @Override
    public void doLoadNativeAd(String slotId, AdLoadRequest request) {
        notifyLoadError(slotId, getAdRequestId(request), AdError2.UNSUPPORTED);
    }

    @Override
    public void doLoadRewardedVideoAd(String slotId, AdLoadRequest request) {
        if(isNotSupport()){
            notifyLoadError(slotId, getAdRequestId(request), AdError2.UNSUPPORTED.withMessage("Chartboost load reward ad fail: Build VERSION is lower than 21"));
            return;
        }

        if(pendingRequestIds.containsKey(slotId)){
            notifyLoadError(slotId, getAdRequestId(request), AdError2.ALREADY_LOADING);
            return;
        }

        // Same guard and bookkeeping as the interstitial path; both share one map, so a slot id in
        // flight blocks either format.
        pendingRequestIds.put(slotId, getAdRequestId(request));

        Chartboost.cacheRewardedVideo(slotId);
        notifyNetworkRequest(slotId, getAdRequestId(request));
    }

    @Override
    public void doLoadSplashAd(String slotId, AdLoadRequest request, SplashAdListener listener) {
        notifyLoadError(slotId, getAdRequestId(request), AdError2.UNSUPPORTED);
    }

    @Override
    protected void doShowBannerAd(String slotId, AdResponse responseAd, ViewGroup viewContainer) {
        if(isNotSupport()){
            notifyShowError(slotId, AdError2.UNSUPPORTED.withMessage("Chartboost show banner ad fail: Build VERSION is lower than 21"));
            return;
        }

        // A missing ad gives SHOW_ERROR; an ad of another type gives SHOW_ERROR through the else
        // branch below.
        Object ad = responseAd.getAd();
        if(ad == null){
            notifyShowError(slotId, AdError2.SHOW_ERROR.withMessage("chartboost：responseAd.getAd() is null"));
            return;
        }

        if(ad instanceof ChartboostBanner){
            ChartboostBanner banner = (ChartboostBanner) ad;
            if(viewContainer.getVisibility() != View.VISIBLE){
                viewContainer.setVisibility(View.VISIBLE);
            }
            // The container is cleared first, so only this banner is left in it.
            viewContainer.removeAllViews();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

            // Android refuses to add a view that still has a parent, so the banner is taken out of
            // any earlier container, together with that container's other children.
            if (banner.getParent() instanceof ViewGroup){
                ((ViewGroup) banner.getParent()).removeAllViews();
            }

            viewContainer.addView(banner, layoutParams);
            banner.show();
            // The false flag here differs from the true flag sent from onAdShown, which marks the
            // SDK's confirmed impression.
            notifyCallAdShow(slotId, getAdRequestId(responseAd), false);
        }else{
            notifyShowError(slotId, AdError2.SHOW_ERROR.withMessage("msg : ad not instanceof ChartboostBanner"));
        }
    }

    @Override
    protected void doShowInterstitialAd(String slotId, AdResponse responseAd) {
        if(isNotSupport()){
            notifyShowError(slotId, AdError2.UNSUPPORTED.withMessage("Chartboost show inter ad fail: Build VERSION is lower than 21"));
            return;
        }
        // The SDK is asked to show whatever it has cached for the slot, and the show call is
        // reported at once.
        Chartboost.showInterstitial(slotId);
        notifyCallAdShow(slotId, getAdRequestId(responseAd), false);
    }

    @Override
    protected void doShowNativeAd(String slotId, AdResponse responseAd, ViewGroup parent, int layoutId) {
        notifyShowError(slotId, AdError2.UNSUPPORTED);
    }

    @Override
    protected void doShowRewardedVideoAd(String slotId, AdResponse responseAd) {
        if(isNotSupport()){
            notifyShowError(slotId, AdError2.UNSUPPORTED.withMessage("Chartboost show reward ad fail: Build VERSION is lower than 21"));
            return;
        }
        Chartboost.showRewardedVideo(slotId);
        notifyCallAdShow(slotId, getAdRequestId(responseAd), false);
    }

    @Override
    protected void doShowSplashAd(String slotId, AdResponse responseAd, ViewGroup viewContainer) {
        notifyShowError(slotId, AdError2.UNSUPPORTED);
    }

    @Override
    public HashSet<String> getAdShowActivitySet() {
        HashSet<String> set = new HashSet<>();
        // The SDK's full-screen activity is named, so the host can recognise it as an ad screen.
        set.add("com.chartboost.sdk.CBImpressionActivity");
        return set;
    }

    @Override
    public String getPlatform() {
        return AdPlatform.CHARTBOOST.name;
    }

    @Override
    public void initSdk(Application context, String appId, Map<String, Object> params, InitListener listener) {
        if(isNotSupport()){
            listener.onError(AdError2.INIT_ERROR.withMessage("ChartBoost init fail: Build VERSION is lower than 21"));
            return;
        }

        this.appId = appId;

        try{
            // A missing key resets appKey to empty. A non-String value throws ClassCastException,
            // which is caught, so appKey keeps its earlier value.
            if(params.containsKey("appKey")){
                appKey = (String)params.get("appKey");
            }else{
                appKey = "";
            }
        }catch (Throwable e){}

        // The user's consent is added before startWithAppId, so the SDK starts with it already set.
        boolean consent = ConsentUtil.isConsentGranted(context);
        Chartboost.addDataUseConsent(context, new GDPR(consent ? GDPR.GDPR_CONSENT.BEHAVIORAL : GDPR.GDPR_CONSENT.NON_BEHAVIORAL));
        Chartboost.addDataUseConsent(context, new CCPA(consent ? CCPA.CCPA_CONSENT.OPT_IN_SALE : CCPA.CCPA_CONSENT.OPT_OUT_SALE));

        // The context comes from PrivacyConfig and not from the Application passed in.
        Chartboost.startWithAppId(PrivacyConfig.getInstance().getContext(), this.appId, appKey);
        Chartboost.setShouldPrefetchVideoContent(true);
        Chartboost.setShouldRequestInterstitialsInFirstSession(true);
        // Prefetching video, first-session interstitials and auto-caching are all switched on
        // right after start.
        Chartboost.setAutoCacheAds(true);

        Chartboost.setLoggingLevel(CBLogging.Level.ALL);

        // The delegate gets both this adapter and the init listener.
        Chartboost.setDelegate(new ChartboostAdapterDelegate(this, listener));
    }

    @Override
    public boolean isValid(String slotId) {
        // True only for a slot that has a cached response that has not expired; for example, a
        // slot never loaded gives false and a cached, unexpired slot gives true.
        if(!mCacheMaps.containsKey(slotId)){
            return false;
        }
        AdResponse ad = mCacheMaps.get(slotId);
        if(ad.isExpired()){
            return false;
        }
        // the SDK is queried, but its answer does not change the result
        if(!Chartboost.hasRewardedVideo(slotId) && Chartboost.hasInterstitial(slotId)){
        }
        return true;
    }

    @Override
    public String getPlatformVersion() {
        // A fixed version string, reported as is.
        return "8.3.1.41400";
    }
}
