/*
 * Connects the mediation framework to the Smaato SDK for interstitial, rewarded and banner ads,
 * while splash and native requests fail with UNSUPPORTED. initSdk starts the SDK with the adapter
 * id and a log level chosen by the debug flag and reports success right away. Each load calls
 * SmaatoUtil.prepareLoad first, routes SDK events to the base class notify methods, and reports a
 * network request after starting the load. Loaded SDK objects come back through AdResponse for
 * showing, isValid asks the full-screen ones whether they can still be presented, and only banners
 * are released by destroy and destroyLoadingAd.
 */
package com.minovex.adsdk.mediation.smaato;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.minovex.adsdk.common.AdLoadRequest;
import com.minovex.adsdk.common.AdPlatform;
import com.minovex.adsdk.common.AdResponse;
import com.minovex.adsdk.common.BannerParams;
import com.minovex.adsdk.common.DebugLogger;
import com.minovex.adsdk.common.InitListener;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.SplashAdListener;
import com.minovex.adsdk.common.AdError2;
import com.smaato.sdk.banner.ad.AutoReloadInterval;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.log.LogLevel;
import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.Interstitial;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;
import com.smaato.sdk.rewarded.RewardedError;
import com.smaato.sdk.rewarded.RewardedInterstitial;
import com.smaato.sdk.rewarded.RewardedInterstitialAd;
import com.smaato.sdk.rewarded.RewardedRequestError;

import java.util.HashSet;
import java.util.Map;

public class SmaatoAdapter extends MediationAdapter {

    @Override
    public String getPlatform() {
        return AdPlatform.SMAATO.name;
    }

    @Override
    public HashSet<String> getAdShowActivitySet() {
        // A new set is built on each call, naming the interstitial, rewarded and browser activity
        // classes of the SDK.
        HashSet<String> set = new HashSet<>();
        set.add("com.smaato.sdk.interstitial.InterstitialAdActivity");
        set.add("com.smaato.sdk.rewarded.widget.RewardedInterstitialAdActivity");
        set.add("com.smaato.sdk.core.browser.SmaatoSdkBrowserActivity");
        return set;
    }

    @Override
    public void initSdk(Application application, String mediationAdapterId,
            Map<String, Object> configMap, InitListener initListener) {
        SmaatoSdk.init(application,
                Config.builder()
                        .setLogLevel(DebugLogger.isDebug() ? LogLevel.INFO : LogLevel.ERROR)
                        .build(),
                mediationAdapterId);
        initListener.onSuccess();
    }

    /**
     * Only a BannerView is destroyed; interstitial and rewarded objects, and a null response, are
     * left untouched.
     */
    @Override
    public void destroy(AdResponse adResponse) {
        if (adResponse == null) {
            return;
        }
        Object adObj = adResponse.getAdObject();
        if (adObj instanceof BannerView) {
            BannerView bannerView = (BannerView) adObj;
            bannerView.destroy();
        }
    }

    @Override
    public void destroyLoadingAd(AdLoadRequest loadRequest) {
        if (loadRequest == null) {
            return;
        }
        Object adObj = loadRequest.getAdObject();
        if (adObj instanceof BannerView) {
            BannerView bannerView = (BannerView) adObj;
            bannerView.destroy();
        }
    }

    @Override
    public boolean isValid(String adUnitId) {
        if (!mCacheMaps.containsKey(adUnitId)) {
            return false;
        }
        AdResponse adResponse = mCacheMaps.get(adUnitId);
        if (adResponse.isExpired()) {
            return false;
        }
        if (adResponse.getAdObject() instanceof RewardedInterstitialAd) {
            return ((RewardedInterstitialAd) adResponse.getAdObject()).isAvailableForPresentation();
        } else if (adResponse.getAdObject() instanceof InterstitialAd) {
            return ((InterstitialAd) adResponse.getAdObject()).isAvailableForPresentation();
        }
        return true;
    }

    @Override
    public String getPlatformVersion() {
        return "21.5.2.41400";
    }

    @Override
    public void doLoadInterstitialAd(String adUnitId, final AdLoadRequest request) {
        SmaatoUtil.prepareLoad();
        Interstitial.loadAd(adUnitId, new EventListener() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                notifyLoadSuccess(adUnitId, getAdRequestId(request), interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(InterstitialRequestError interstitialRequestError) {
                if (DebugLogger.isDebug()) {
                    new StringBuilder("interstitia onAdFailedToLoad  adUnitId : ").append(adUnitId)
                            .append(" error: ").append(interstitialRequestError.getInterstitialError())
                            .toString();
                }
                // The request error is unwrapped with getInterstitialError before
                // SmaatoUtil.toAdError maps it.
                notifyLoadError(adUnitId, getAdRequestId(request),
                        SmaatoUtil.toAdError(interstitialRequestError.getInterstitialError()));
            }

            @Override
            public void onAdError(InterstitialAd interstitialAd,
                    InterstitialError interstitialError) {

                DebugLogger.isDebug();
                notifyLoadError(adUnitId, getAdRequestId(request), SmaatoUtil.toAdError(interstitialError));
            }

            @Override
            public void onAdClosed(InterstitialAd interstitialAd) {
                DebugLogger.isDebug();
                notifyAdClose(adUnitId, getAdRequestId(request));
            }

            @Override
            public void onAdClicked(InterstitialAd interstitialAd) {
                DebugLogger.isDebug();
                notifyAdClick(adUnitId, getAdRequestId(request));
            }

            @Override
            public void onAdOpened(InterstitialAd interstitialAd) {
                DebugLogger.isDebug();
            }

            @Override
            public void onAdImpression(InterstitialAd interstitialAd) {
                DebugLogger.isDebug();
                notifyAdShowReceived(adUnitId, getAdRequestId(request), true);

            }

            @Override
            public void onAdTTLExpired(InterstitialAd interstitialAd) {
                DebugLogger.isDebug();
                // Calls the base class destroy(String) with the unit id when the SDK reports the
                // ad's time to live has run out.
                destroy(adUnitId);
            }
        });
        notifyNetworkRequest(adUnitId, getAdRequestId(request));
    }

    @Override
    public void doLoadRewardedVideoAd(String adUnitId, final AdLoadRequest request) {
        DebugLogger.isDebug();
        SmaatoUtil.prepareLoad();
        RewardedInterstitial.loadAd(adUnitId, new com.smaato.sdk.rewarded.EventListener() {
            @Override
            public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
                DebugLogger.isDebug();
                notifyLoadSuccess(adUnitId, getAdRequestId(request), rewardedInterstitialAd);
            }

            @Override
            public void onAdFailedToLoad(RewardedRequestError rewardedRequestError) {
                if (DebugLogger.isDebug()) {
                    new StringBuilder("rewarded onAdFailedToLoad  adUnitId : ").append(adUnitId)
                            .append(" error：")
                            .append(rewardedRequestError.getRewardedError()).toString();
                }
                // As for interstitials, the request error is unwrapped with getRewardedError
                // before it is mapped.
                notifyLoadError(adUnitId, getAdRequestId(request),
                        SmaatoUtil.toAdError(rewardedRequestError.getRewardedError()));
            }

            @Override
            public void onAdStarted(RewardedInterstitialAd rewardedInterstitialAd) {
                DebugLogger.isDebug();
                // Unlike the interstitial, which reports a show on its impression event, the
                // rewarded ad reports it when the ad starts.
                notifyAdShowReceived(adUnitId, getAdRequestId(request), true);
            }

            @Override
            public void onAdError(RewardedInterstitialAd rewardedInterstitialAd,
                    RewardedError rewardedError) {
                DebugLogger.isDebug();
                notifyLoadError(adUnitId, getAdRequestId(request), SmaatoUtil.toAdError(rewardedError));
            }

            @Override
            public void onAdClicked(RewardedInterstitialAd rewardedInterstitialAd) {
                DebugLogger.isDebug();
                notifyAdClick(adUnitId, getAdRequestId(request));
            }

            @Override
            public void onAdClosed(RewardedInterstitialAd rewardedInterstitialAd) {
                DebugLogger.isDebug();
                notifyAdClose(adUnitId, getAdRequestId(request));
            }

            @Override
            public void onAdReward(RewardedInterstitialAd rewardedInterstitialAd) {
                DebugLogger.isDebug();
                // Completion is reported on the reward event, separately from the close event
                // below.
                notifyRewardedVideoCompleted(adUnitId, getAdRequestId(request));
            }

            @Override
            public void onAdTTLExpired(RewardedInterstitialAd rewardedInterstitialAd) {

                DebugLogger.isDebug();
                destroy(adUnitId);
            }
        });

        notifyNetworkRequest(adUnitId, getAdRequestId(request));
    }

    @Override
    public void doLoadBannerAd(final String adUnitId, final AdLoadRequest request,
            BannerParams params) {
        // The view is built on the application context, with its listener set before loadAd so no
        // event is missed.
        SmaatoUtil.prepareLoad();
        BannerView bannerView = new BannerView(getApplicationCtx());
        // Auto reload is turned off so the banner does not fetch new ads on its own after the
        // framework's single load request.
        bannerView.setAutoReloadInterval(AutoReloadInterval.DISABLED);
        bannerView.setEventListener(new BannerView.EventListener() {
            @Override
            public void onAdLoaded(BannerView bannerView) {
                notifyLoadSuccess(adUnitId, getAdRequestId(request), bannerView);
            }

            @Override
            public void onAdFailedToLoad(BannerView bannerView,
                    BannerError bannerError) {
                // The failed view is destroyed before the error is reported, so the framework
                // never receives it as a loaded ad.
                bannerView.destroy();
                notifyLoadError(adUnitId, getAdRequestId(request),
                        SmaatoUtil.toAdError(bannerError));
            }

            @Override
            public void onAdImpression(BannerView bannerView) {
                DebugLogger.isDebug();
                notifyAdShowReceived(adUnitId, getAdRequestId(request), true);
            }

            @Override
            public void onAdClicked(BannerView bannerView) {
                DebugLogger.isDebug();
                notifyAdClick(adUnitId, getAdRequestId(request));
            }

            @Override
            public void onAdTTLExpired(BannerView bannerView) {
                DebugLogger.isDebug();
                destroy(adUnitId);
            }
        });
        // Stored before loadAd so destroyLoadingAd can release the banner while it is still
        // loading.
        request.setAdObject(bannerView);
        // Ordinal 1 and any ordinal above 3 keep this 320x50 default; for example ordinal 2 picks
        // 728x90 and ordinal 3 picks 300x250.
        BannerAdSize bannerAdSize = BannerAdSize.XX_LARGE_320x50;
        // map the requested banner size (by its position in BannerParams) to a Smaato size
        switch (params.ordinal()) {
            case 0:
                bannerAdSize = BannerAdSize.XX_LARGE_320x50;
                break;
            case 2:
                bannerAdSize = BannerAdSize.LEADERBOARD_728x90;
                break;
            case 3:
                bannerAdSize = BannerAdSize.MEDIUM_RECTANGLE_300x250;
                break;
            default:
                break;
        }
        // Loaded with the unit id and the chosen size; params must not be null, as ordinal() is
        // called on it above.
        bannerView.loadAd(adUnitId, bannerAdSize);
        notifyNetworkRequest(adUnitId, getAdRequestId(request));

    }

    @Override
    public void doLoadSplashAd(String adUnitId, AdLoadRequest request,
            SplashAdListener listener) {
        DebugLogger.isDebug();
        notifyLoadError(adUnitId, getAdRequestId(request),
                AdError2.UNSUPPORTED);
    }

    @Override
    public void doLoadNativeAd(String adUnitId, final AdLoadRequest request) {
        DebugLogger.isDebug();
        notifyLoadError(adUnitId, getAdRequestId(request),
                AdError2.UNSUPPORTED);

    }

    @Override
    protected void doShowBannerAd(String s, AdResponse adResponse, ViewGroup parent) {
        BannerView bannerView = (BannerView) adResponse.getAdObject();
        parent.setVisibility(View.VISIBLE);
        parent.removeAllViews();
        // A view can have only one parent, so the banner's earlier parent is emptied before
        // addView.
        if (bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeAllViews();
        }
        parent.addView(bannerView);
        notifyCallAdShow(s, getAdRequestId(adResponse), false);
    }

    @Override
    protected void doShowInterstitialAd(String adUnitId, AdResponse adResponse) {
        // Showing needs the current Activity; with none, SHOW_FAILED with the message "activity is
        // null" is reported and showAd is not called.
        Activity activity = getCurActivity();
        if (activity == null) {
            notifyShowError(adUnitId, AdError2.SHOW_FAILED.withMessage("activity is null"));
        } else {
            InterstitialAd interstitialAd = (InterstitialAd) adResponse.getAdObject();
            interstitialAd.showAd(activity);
            notifyCallAdShow(adUnitId, getAdRequestId(adResponse), false);
        }
    }

    @Override
    protected void doShowSplashAd(String adUnitId, AdResponse adResponse, ViewGroup parent) {
        DebugLogger.isDebug();
        notifyShowError(adUnitId, AdError2.UNSUPPORTED);
    }

    @Override
    protected void doShowNativeAd(String adUnitId, AdResponse adResponse, ViewGroup parent,
            int type) {
        DebugLogger.isDebug();
        notifyShowError(adUnitId, AdError2.UNSUPPORTED);

    }

    @Override
    protected void doShowRewardedVideoAd(String adUnitId, AdResponse adResponse) {
        RewardedInterstitialAd rewardedInterstitialAd = (RewardedInterstitialAd) adResponse.getAdObject();
        rewardedInterstitialAd.showAd();
        notifyCallAdShow(adUnitId, getAdRequestId(adResponse), false);

    }
}
