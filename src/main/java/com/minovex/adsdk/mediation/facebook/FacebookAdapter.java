/*
 * Connects the mediation layer to the Audience Network SDK through two load paths. The direct path
 * (the doLoad methods) creates an SDK ad object, attaches a listener that turns SDK callbacks into
 * notify calls, stores the object on the request, starts the load and then reports a network
 * request. The cached path (the loadCached methods) builds a bid wrapper from the app id saved by
 * initSdk plus the supplied bid info, and reports a bid request instead. Show methods take the
 * loaded object back out of the AdResponse, display it and report the show call. isValid checks a
 * cached response by the concrete type of its ad object.
 */
package com.minovex.adsdk.mediation.facebook;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdExtendedListener;
import com.minovex.adsdk.common.Adapter;
import com.minovex.adsdk.common.AdLoadRequest;
import com.minovex.adsdk.common.AdPlatform;
import com.minovex.adsdk.common.AdResponse;
import com.minovex.adsdk.common.BannerParams;
import com.minovex.adsdk.common.BidderMediationAdapter;
import com.minovex.adsdk.common.DebugLogger;
import com.minovex.adsdk.common.InitListener;
import com.minovex.adsdk.common.PrivacyConfig;
import com.minovex.adsdk.common.SplashAdListener;
import com.minovex.adsdk.common.AdError2;
import com.minovex.adsdk.mediation.applovin.R;
import com.minovex.adsdk.mediation.facebook.bid.BidInterstitialAd;
import com.minovex.adsdk.mediation.facebook.bid.BidInterstitialListener;
import com.minovex.adsdk.mediation.facebook.bid.NativeAdWrapper;
import com.minovex.adsdk.mediation.facebook.bid.NativeWrapperListener;
import com.minovex.adsdk.mediation.facebook.bid.RewardedAdWrapper;
import com.minovex.adsdk.mediation.facebook.bid.RewardedAdListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Adapter for one ad platform; initSdk should run before any cached load, because the bid wrappers
 * read the app id it stores.
 */
public class FacebookAdapter extends BidderMediationAdapter {

    /**
     * Set only by initSdk and handed to every bid wrapper; it stays null until initSdk has run.
     */
    private String appId;

    @Override
    protected void loadCachedBannerAd(String placementId, AdLoadRequest adRequest, BannerParams bannerSizeEnum, Adapter.AdLoadListener adLoadListener, JSONObject bidInfo) {
        // Cached banners are not offered: this reports NOT_SUPPORTED through the show-error
        // channel straight away and loads nothing.
        notifyShowError(placementId, AdError2.NOT_SUPPORTED);
    }

    @Override
    public void loadCachedInterstitialAd(String placementId, AdLoadRequest adRequest, Adapter.AdLoadListener adLoadListener, JSONObject bidInfo) {
        // A new wrapper is made for each call, so two cached loads for the same placement never
        // share state.
        BidInterstitialAd bidInterstitialAd = new BidInterstitialAd();
        bidInterstitialAd.setAppId(appId);
        bidInterstitialAd.setPlacementId(placementId);
        // Each callback looks up the request id at callback time through
        // getAdRequestId(adRequest), so every event is tied to the request that started this load.
        bidInterstitialAd.setListener(new BidInterstitialListener() {
            @Override
            public void onLoadError(AdError2 error) {
                DebugLogger.isLogEnabled();
                notifyLoadError(placementId, getAdRequestId(adRequest), error);
            }

            @Override
            public void onOtherBidLoaded(JSONObject otherBidInfo) {
                DebugLogger.isLogEnabled();
            }

            @Override
            public void onBidTokenLoaded(JSONObject bidInfo) {
                DebugLogger.isLogEnabled();
                // Hands the bid token produced by the wrapper to the bidding layer, keyed by
                // placement and request id.
                notifyBidTokenLoadSuccess(placementId, getAdRequestId(adRequest), bidInfo);
            }

            @Override
            public void onAdImpression() {
                DebugLogger.isLogEnabled();
                // Impressions pass true, while the show methods below pass false to
                // notifyCallAdShow, which keeps an actual impression apart from a show call.
                notifyAdShowReceived(placementId, getAdRequestId(adRequest), true);
            }

            @Override
            public void onBidLoaded(JSONObject myBidInfo) {
                DebugLogger.isLogEnabled();
                // A won bid is reported by placement only, with no request id, unlike the other
                // events.
                notifyBidLoadSuccess(placementId, myBidInfo);
            }

            @Override
            public void onAdDisplayed() {
                DebugLogger.isLogEnabled();
            }

            @Override
            public void onAdDismissed() {
                DebugLogger.isLogEnabled();
                // The close event comes from dismissal; onAdDisplayed above sends nothing.
                notifyAdClose(placementId, getAdRequestId(adRequest));
            }

            @Override
            public void onAdClicked() {
                notifyAdClick(placementId, getAdRequestId(adRequest));
            }

            @Override
            public void onAdLoaded() {
                DebugLogger.isLogEnabled();
                // The wrapper itself is reported as the loaded ad, so showCachedInterstitialAd and
                // isValid later find a BidInterstitialAd in the response.
                notifyLoadSuccess(placementId, getAdRequestId(adRequest), bidInterstitialAd);
            }
        });
        // Stored before load() so that destroyLoadingAd can reach the wrapper while the load is
        // still running.
        adRequest.setAd(bidInterstitialAd);
        // Bid info must be in place before load() is called, since the load is built from it.
        bidInterstitialAd.setBidInfo(bidInfo);
        bidInterstitialAd.load();
        // Reported only after load() has been started; if the wrapper calls back synchronously,
        // load events arrive before this bid-request event.
        notifyBidRequest(placementId, getAdRequestId(adRequest));
    }

    @Override
    protected void loadCachedNativeAd(String placementId, AdLoadRequest adRequest, Adapter.AdLoadListener adLoadListener, JSONObject bidInfo) {
        // Same flow as the cached interstitial, except that no dismiss callback exists and the
        // wrapper is shown into a container.
        NativeAdWrapper nativeAdWrapper = new NativeAdWrapper();
        nativeAdWrapper.setAppId(appId);
        nativeAdWrapper.setPlacementId(placementId);
        nativeAdWrapper.setListener(new NativeWrapperListener() {

            @Override
            public void onLoadError(AdError2 error) {
                // Unlike the other listeners here, the load error is forwarded without the log
                // check.
                notifyLoadError(placementId, getAdRequestId(adRequest), error);
            }

            @Override
            public void onOtherBidLoaded(JSONObject otherBidInfo) {
            }

            @Override
            public void onBidTokenLoaded(JSONObject bidInfo) {
                DebugLogger.isLogEnabled();
                notifyBidTokenLoadSuccess(placementId, getAdRequestId(adRequest), bidInfo);
            }

            @Override
            public void onAdImpression() {
                DebugLogger.isLogEnabled();
                notifyAdShowReceived(placementId, getAdRequestId(adRequest), true);
            }

            @Override
            public void onBidLoaded(JSONObject myBidInfo) {
                DebugLogger.isLogEnabled();
                notifyBidLoadSuccess(placementId, myBidInfo);
            }

            @Override
            public void onAdClicked() {
                DebugLogger.isLogEnabled();
                notifyAdClick(placementId, getAdRequestId(adRequest));
            }

            @Override
            public void onAdLoaded() {
                DebugLogger.isLogEnabled();
                // Reports the wrapper as the ad; showCachedNativeAd reads it back as a
                // NativeAdWrapper.
                notifyLoadSuccess(placementId, getAdRequestId(adRequest), nativeAdWrapper);
            }
        });
        adRequest.setAd(nativeAdWrapper);
        // As with the interstitial, bid info is set after setAd and before load().
        nativeAdWrapper.setBidInfo(bidInfo);
        nativeAdWrapper.load();
        notifyBidRequest(placementId, getAdRequestId(adRequest));
    }

    @Override
    public void loadCachedRewardedAd(String placementId, AdLoadRequest adRequest, Adapter.AdLoadListener adLoadListener, JSONObject bidInfo) {
        // Rewarded bid flow; bid info is set before the listener here, but as in the other paths
        // it is still set before load().
        RewardedAdWrapper rewardedAdWrapper = new RewardedAdWrapper();
        rewardedAdWrapper.setAppId(appId);
        rewardedAdWrapper.setPlacementId(placementId);
        rewardedAdWrapper.setBidInfo(bidInfo);
        rewardedAdWrapper.setListener(new RewardedAdListener() {

            @Override
            public void onLoadError(AdError2 error) {
                DebugLogger.isLogEnabled();
                notifyLoadError(placementId, getAdRequestId(adRequest), error);
            }

            @Override
            public void onOtherBidLoaded(JSONObject otherBidInfo) {
            }

            @Override
            public void onBidTokenLoaded(JSONObject bidInfo) {
                DebugLogger.isLogEnabled();
                notifyBidTokenLoadSuccess(placementId, getAdRequestId(adRequest), bidInfo);
            }

            @Override
            public void onAdImpression() {
                DebugLogger.isLogEnabled();
                notifyAdShowReceived(placementId, getAdRequestId(adRequest), true);
            }

            @Override
            public void onBidLoaded(JSONObject myBidInfo) {
                DebugLogger.isLogEnabled();
                notifyBidLoadSuccess(placementId, myBidInfo);
            }

            @Override
            public void onAdClicked() {
                DebugLogger.isLogEnabled();
                notifyAdClick(placementId, getAdRequestId(adRequest));
            }

            @Override
            public void onAdLoaded() {
                DebugLogger.isLogEnabled();
                notifyLoadSuccess(placementId, getAdRequestId(adRequest), rewardedAdWrapper);
            }

            @Override
            public void onRewardedVideoClosed() {
                DebugLogger.isLogEnabled();
                // Close and completion are separate events, so a user can close without a
                // completion being reported.
                notifyAdClose(placementId, getAdRequestId(adRequest));
            }

            @Override
            public void onRewardedVideoCompleted() {
                DebugLogger.isLogEnabled();
                // Completion is reported on its own, apart from the close above.
                notifyRewardedVideoCompleted(placementId, getAdRequestId(adRequest));
            }
        });
        adRequest.setAd(rewardedAdWrapper);
        // setAd has already run, so the wrapper can be destroyed even if load() never returns a
        // result.
        rewardedAdWrapper.load();
        notifyBidRequest(placementId, getAdRequestId(adRequest));
    }

    @Override
    public String getPlatform() {
        // Platform key used by the mediation layer to pick this adapter.
        return AdPlatform.FACEBOOK.name;
    }


    @Override
    public void destroy(AdResponse AdResponse) {
        // Whatever object was stored on the response (SDK ad, AdView or bid wrapper) goes to
        // FacebookHelper to be torn down.
        FacebookHelper.destroyAd(AdResponse.getAd());
    }

    @Override
    public void destroyLoadingAd(AdLoadRequest adRequest) {
        // Works only because every load method calls setAd before it starts loading.
        FacebookHelper.destroyAd(adRequest.getAd());
    }

    @Override
    public void initSdk(Application application, String appId, Map<String, Object> initConfig, InitListener initListener) {
        // Stored first, so cached loads can use it even when the SDK was already initialized.
        this.appId = appId;
        // If the SDK is already initialized, success is reported at once and no second
        // initialization is started.
        if (AudienceNetworkAds.isInitialized(application)) {
            initListener.onSuccess();
        } else {
            // In debug mode the device is registered as a test device under a random id that
            // persists across launches.
            if (DebugLogger.isDebugMode()) {
                SharedPreferences adPrefs = PrivacyConfig.getInstance().getContext().getSharedPreferences("FBAdPrefs", Context.MODE_PRIVATE);
                String deviceIdHash = adPrefs.getString("deviceIdHash", null);
                // The id is generated only on the first debug run; later runs reuse the value
                // saved under "deviceIdHash" in "FBAdPrefs".
                if (TextUtils.isEmpty(deviceIdHash)) {
                    deviceIdHash = UUID.randomUUID().toString();
                    adPrefs.edit().putString("deviceIdHash", deviceIdHash).apply();
                }
                AdSettings.addTestDevice(deviceIdHash);
                // Debug tools are switched on with the shared privacy-config context, not the
                // Application passed in.
                AdSettings.turnOnSDKDebugger(PrivacyConfig.getInstance().getContext());
            }
            // An empty options array is passed before initialization starts.
            AdSettings.setDataProcessingOptions(new String[]{});

            // FacebookInitListener is given this adapter and the caller's listener, so the caller
            // hears about success or failure through it and not from this method.
            AudienceNetworkAds.buildInitSettings(application)
                    .withInitListener(new FacebookInitListener(this, initListener))
                    .initialize();
        }
        // Runs on both branches, with the call serialized on that class's monitor.
        synchronized (com.facebook.p0.c.a.class) {
            com.facebook.p0.c.a.d(application, "");
        }
    }


    @Override
    public void doLoadBannerAd(String placementId, AdLoadRequest request, BannerParams bannerSizeEnum) {

        // Fallback size for every banner position not matched below.
        AdSize adSize = AdSize.BANNER_HEIGHT_50;
        // sizes are picked by the position of the requested banner size; all others use the 50dp banner
        int ordinal = bannerSizeEnum.ordinal();
        // For example, ordinal 2 gives a 90dp banner, ordinal 3 gives a 250dp rectangle, and
        // ordinals 0 or 1 keep the 50dp default.
        if (ordinal == 2) {
            adSize = AdSize.BANNER_HEIGHT_90;
        } else if (ordinal == 3) {
            adSize = AdSize.RECTANGLE_HEIGHT_250;
        }

        // Built on the application context, not an Activity.
        AdView adView = new AdView(getApplicationCtx(), placementId, adSize);

        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                adError.getErrorMessage();
                adError.getErrorCode();
                // The failed view is destroyed before the error is reported.
                adView.destroy();
                notifyLoadError(placementId, getAdRequestId(request), FacebookHelper.convertError(adError));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The AdView itself is the loaded ad; doShowBannerAd and isValid expect that type.
                notifyLoadSuccess(placementId, getAdRequestId(request), adView);
            }

            @Override
            public void onAdClicked(Ad ad) {
                notifyAdClick(placementId, getAdRequestId(request));
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                notifyAdShowReceived(placementId, getAdRequestId(request), true);
            }
        };
        // Stored before loadAd so that destroyLoadingAd can reach the view while it loads.
        request.setAd(adView);
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());

        // Direct loads report a network request, where the cached path reports a bid request.
        notifyNetworkRequest(placementId, getAdRequestId(request));
    }

    @Override
    public void doLoadInterstitialAd(String placementId, AdLoadRequest request) {

        // Same pattern as the banner: create, attach listener, store on request, load, report.
        InterstitialAd interstitialAd = new InterstitialAd(getApplicationCtx(), placementId);
        InterstitialAdListener adListener = new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                notifyLoadError(placementId, getAdRequestId(request), FacebookHelper.convertError(adError));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                notifyLoadSuccess(placementId, getAdRequestId(request), interstitialAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                notifyAdClick(placementId, getAdRequestId(request));
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                notifyAdShowReceived(placementId, getAdRequestId(request), true);
            }

            // Display sends no event; the close is reported from onInterstitialDismissed.
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Closing is the only dismissal signal the mediation layer gets for this
                // interstitial.
                notifyAdClose(placementId, getAdRequestId(request));
            }
        };
        request.setAd(interstitialAd);
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(adListener).build());

        notifyNetworkRequest(placementId, getAdRequestId(request));
    }

    @Override
    public void doLoadNativeAd(String placementId, AdLoadRequest request) {
        NativeAd nativeAd = new NativeAd(getApplicationCtx(), placementId);
        NativeAdListener adListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // The error fields are read only when logging is on; the error is forwarded either
                // way.
                if (DebugLogger.isLogEnabled()) {
                    adError.getErrorCode();
                    adError.getErrorMessage();
                }
                notifyLoadError(placementId, getAdRequestId(request), FacebookHelper.convertError(adError));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The NativeAd object is reported as the loaded ad, and doShowNativeAd later
                // renders it.
                notifyLoadSuccess(placementId, getAdRequestId(request), nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                notifyAdClick(placementId, getAdRequestId(request));
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                notifyAdShowReceived(placementId, getAdRequestId(request), true);
            }
        };
        request.setAd(nativeAd);
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(adListener).build());

        notifyNetworkRequest(placementId, getAdRequestId(request));
    }

    @Override
    public void doLoadRewardedVideoAd(String placementId, AdLoadRequest adRequest) {
        // Rewarded videos use the extended listener, which also reports completion and the
        // rewarded activity being destroyed.
        RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(getApplicationCtx(), placementId);
        RewardedVideoAdExtendedListener adListener = new RewardedVideoAdExtendedListener() {
            @Override
            public void onRewardedVideoCompleted() {
                // Completion is reported by itself; onRewardedVideoClosed sends the close
                // separately.
                notifyRewardedVideoCompleted(placementId, getAdRequestId(adRequest));
            }

            @Override
            public void onRewardedVideoClosed() {
                notifyAdClose(placementId, getAdRequestId(adRequest));
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                adError.getErrorMessage();
                adError.getErrorCode();
                notifyLoadError(placementId, getAdRequestId(adRequest), FacebookHelper.convertError(adError));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                notifyLoadSuccess(placementId, getAdRequestId(adRequest), rewardedVideoAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                notifyAdClick(placementId, getAdRequestId(adRequest));
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                notifyAdShowReceived(placementId, getAdRequestId(adRequest), true);
            }

            @Override
            public void onRewardedVideoActivityDestroyed() {
                // When the rewarded activity is destroyed, loadAd() is called again on the same
                // object with no load config.
                rewardedVideoAd.loadAd();
            }
        };
        adRequest.setAd(rewardedVideoAd);
        // The listener goes in through the load config.
        rewardedVideoAd.loadAd(rewardedVideoAd.buildLoadAdConfig().withAdListener(adListener).build());

        notifyNetworkRequest(placementId, getAdRequestId(adRequest));
    }

    @Override
    public void doLoadSplashAd(String placementId, AdLoadRequest adRequest, SplashAdListener splashAdListener) {
        // Splash is not offered: a load error is reported at once and splashAdListener is never
        // called.
        notifyLoadError(placementId, getAdRequestId(adRequest), AdError2.NOT_SUPPORTED);
    }

    @Override
    protected void doShowBannerAd(String placementId, AdResponse adResponse, ViewGroup container) {
        // getAd infers the target type, so a response holding anything but an AdView fails here
        // with ClassCastException.
        AdView adView = adResponse.getAd();
        // The container is made visible and emptied before the banner is added.
        container.setVisibility(View.VISIBLE);
        container.removeAllViews();
        // A View can have only one parent, and addView throws IllegalStateException otherwise, so
        // the banner is first detached from any container that showed it before.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeAllViews();
        }
        container.addView(adView);
        // false marks a show call; the impression itself arrives later through
        // onLoggingImpression.
        notifyCallAdShow(placementId, getAdRequestId(adResponse), false);
    }

    @Override
    protected void doShowInterstitialAd(String placementId, AdResponse adResponse) {
        // Showing the interstitial is left to the SDK.
        InterstitialAd interstitialAd = adResponse.getAd();
        interstitialAd.show();
        notifyCallAdShow(placementId, getAdRequestId(adResponse), false);
    }

    @Override
    protected void doShowNativeAd(String placementId, final AdResponse adResponse, ViewGroup container, int layoutID) {
        // Inflated against the container to get layout params, but not attached to it yet.
        View adContentView = LayoutInflater.from(getApplicationCtx()).inflate(layoutID, container, false);
        // Views are registered on a NativeAdLayout root, so a layout whose root is some other view
        // is wrapped in one.
        if (!(adContentView instanceof NativeAdLayout)) {
            NativeAdLayout nativeAdLayout = new NativeAdLayout(PrivacyConfig.getInstance().getContext());
            nativeAdLayout.addView(adContentView);
            adContentView = nativeAdLayout;
        }
        NativeAd nativeAd = adResponse.getAd();
        // Clears any earlier registration so the same NativeAd can be rendered into a new view.
        nativeAd.unregisterView();

        // Every lookup may return null when the layout lacks that id, and each later use checks
        // for that, except adParentContainer, which goes straight to AdOptionsView.
        NativeAdLayout adParentContainer = adContentView.findViewById(R.id.adParent);
        TextView adTitleTv = adContentView.findViewById(R.id.adTitleTv);
        TextView adDescTv = adContentView.findViewById(R.id.adDescTv);
        MediaView adMediaView = adContentView.findViewById(R.id.adMediaView);
        Button adBtn = adContentView.findViewById(R.id.adBtn);
        MediaView adIconImg = null;
        // findViewById casts to MediaView, so an icon id bound to another view type throws; the
        // exception is swallowed, adIconImg stays null and registration runs without an icon.
        try {
            adIconImg = adContentView.findViewById(R.id.adIconImg);
        } catch (Exception e) {
        }
        TextView adChoicesTv = adContentView.findViewById(R.id.adChoicesTv);
        ViewGroup adChoicesContainer = adContentView.findViewById(R.id.adChoicesContainer);
        // The options view is added only when the layout gives a container for it, at index 0
        // after the container is cleared.
        if (adChoicesContainer != null) {
            AdOptionsView adOptionsView = new AdOptionsView(PrivacyConfig.getInstance().getContext(), nativeAd, adParentContainer);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);
        }
        if (adChoicesTv != null) {
            adChoicesTv.setText(nativeAd.getSponsoredTranslation());
        }
        // The button is shown with the call-to-action text when there is one and hidden otherwise;
        // a layout without a button skips both.
        if (nativeAd.hasCallToAction() && adBtn != null) {
            adBtn.setVisibility(View.VISIBLE);
            adBtn.setText(nativeAd.getAdCallToAction());
        } else if (adBtn != null) {
            adBtn.setVisibility(View.GONE);
        }
        if (adTitleTv != null) {
            // The title view shows the advertiser name, not a headline.
            adTitleTv.setText(nativeAd.getAdvertiserName());
        }
        if (adDescTv != null) {
            adDescTv.setText(nativeAd.getAdBodyText());
        }
        // Registration, and so click handling, happens only when the layout has a media view; the
        // button is the single explicit clickable view.
        if (adMediaView != null) {
            ArrayList<View> clickableViews = new ArrayList<>();
            if (adBtn != null)
                clickableViews.add(adBtn);
            if (adIconImg != null) {
                // With an icon the four-argument overload is used, otherwise the one without an
                // icon.
                nativeAd.registerViewForInteraction(adContentView, adMediaView, adIconImg, clickableViews);
            } else {
                nativeAd.registerViewForInteraction(adContentView, adMediaView, clickableViews);
            }
        }
        // The container is emptied before the new content is added, so repeated shows do not stack
        // views.
        container.removeAllViews();
        androidx.constraintlayout.motion.widget.a.h0(adContentView);
        container.addView(adContentView);
        notifyCallAdShow(placementId, getAdRequestId(adResponse), false);
    }

    @Override
    protected void doShowRewardedVideoAd(String placementId, AdResponse adResponse) {
        // Showing the rewarded video is left to the SDK.
        RewardedVideoAd rewardedVideoAd = adResponse.getAd();
        rewardedVideoAd.show();
        notifyCallAdShow(placementId, getAdRequestId(adResponse), false);
    }

    @Override
    protected void doShowSplashAd(String placementId, AdResponse adResponse, ViewGroup container) {
        // Splash is not offered: a show error is reported and nothing is displayed.
        notifyShowError(placementId, AdError2.NOT_SUPPORTED);
    }

    @Override
    protected void showCachedBannerAd(String placementId, AdResponse adResponse, ViewGroup container) {
        // Matches loadCachedBannerAd: cached banners report NOT_SUPPORTED.
        notifyShowError(placementId, AdError2.NOT_SUPPORTED);
    }

    @Override
    protected void showCachedInterstitialAd(String placementId, AdResponse adResponse) {
        // Show comes before markShown, so the wrapper counts as shown only after show() returns
        // without throwing.
        BidInterstitialAd bidInterstitialAd = (BidInterstitialAd) adResponse.getAd();
        bidInterstitialAd.show();
        bidInterstitialAd.markShown();
        notifyCallAdShow(placementId, getAdRequestId(adResponse), false);
    }

    @Override
    protected void showCachedNativeAd(String placementId, ViewGroup container, int adLayoutResId, AdResponse adResponse) {

        NativeAdWrapper nativeAdWrapper = adResponse.getAd();
        // The wrapper passes itself along with the target container and layout resource.
        nativeAdWrapper.show(nativeAdWrapper, container, adLayoutResId);
        nativeAdWrapper.markShown();
        notifyCallAdShow(placementId, getAdRequestId(adResponse), false);
    }

    @Override
    protected void showCachedRewardedAd(String placementId, AdResponse adResponse) {
        RewardedAdWrapper rewardedAdWrapper = adResponse.getAd();
        // Same show-then-mark order as the cached interstitial.
        rewardedAdWrapper.show();
        rewardedAdWrapper.markShown();
        notifyCallAdShow(placementId, getAdRequestId(adResponse), false);
    }


    @Override
    public String getPlatformVersion() {
        // A fixed string is returned; the SDK is not queried for it.
        return "6.11.0.41400";
    }

    @Override
    public boolean isValid(String placementId) {
        // A placement with no cached response is never valid.
        if (!mCacheMaps.containsKey(placementId)) {
            return false;
        }
        boolean result = false;
        AdResponse adResponse = mCacheMaps.get(placementId);
        // Expiry is checked before the ad type, so an expired response is rejected even if its ad
        // is still loaded.
        if (adResponse.isExpired()) {
            return false;
        }
        // SDK types need to be loaded and not invalidated; for example, a loaded RewardedVideoAd
        // that the SDK has invalidated returns false.
        if (adResponse.getAd() instanceof RewardedVideoAd) {
            RewardedVideoAd rewardedVideoAd = adResponse.getAd();
            result = rewardedVideoAd.isAdLoaded() && !rewardedVideoAd.isAdInvalidated();
        } else if (adResponse.getAd() instanceof InterstitialAd) {
            InterstitialAd interstitialAd = adResponse.getAd();
            result = interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated();
        } else if (adResponse.getAd() instanceof NativeAd) {
            NativeAd nativeAd = adResponse.getAd();
            result = nativeAd.isAdLoaded() && !nativeAd.isAdInvalidated();
        } else if (adResponse.getAd() instanceof AdView) {
            AdView adView = adResponse.getAd();
            result = !adView.isAdInvalidated();
        } else if (adResponse.getAd() instanceof BidInterstitialAd) {
            // Each bid wrapper returns its own isReady() directly.
            return ((BidInterstitialAd) adResponse.getAd()).isReady();
        } else if (adResponse.getAd() instanceof RewardedAdWrapper) {
            return ((RewardedAdWrapper) adResponse.getAd()).isReady();
        } else if (adResponse.getAd() instanceof NativeAdWrapper) {
            return ((NativeAdWrapper) adResponse.getAd()).isReady();
        } else {
            // An ad object of any other type is treated as valid.
            result = true;
        }
        return result;
    }

    @Override
    public HashSet<String> getAdShowActivitySet() {
        // A new set is built on each call, holding only the SDK activity used to show full-screen
        // ads.
        HashSet<String> set = new HashSet<>();
        set.add("com.facebook.ads.AudienceNetworkActivity");
        return set;
    }
}
