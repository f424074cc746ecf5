/*
 * Connects the AppLovin SDK to the mediation layer. initSdk builds a single AppLovinSdk instance
 * with privacy, logging and test-device settings, and later loads and shows go through it. Loads
 * create a banner view, request an interstitial ad from the ad service, or preload a rewarded
 * loader, and pass that object to notifyLoadSuccess. Shows cast the object back from the
 * AdResponse and translate AppLovin display, click, reward and playback callbacks into the
 * inherited notify methods. Native and splash formats are reported as unsupported, while isValid,
 * destroy and destroyLoadingAd use the stored object's type to decide readiness and cleanup.
 */
package com.minovex.adsdk.mediation.applovin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.minovex.adsdk.common.AdAdvertisingIdProvider;
import com.minovex.adsdk.common.AdErrorCodes.AdError2;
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

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

public class ApplovinAdapter extends MediationAdapter {


    private static final String TAG = "ADSDK_ApplovinAdapter";
    /**
     * Null until initSdk runs. Loads and interstitial shows dereference it, so initSdk must be
     * called first.
     */
    private AppLovinSdk mAppLovinSdk;


    /**
     * Settings are filled in before AppLovinSdk.getInstance because they are handed over when the
     * instance is created; initializeSdk then completes asynchronously through the listener.
     */
    @Override
    public void initSdk(Application application, String sdkKey, Map<String, Object> extraInfoMap, final InitListener iInitListener) {
        AppLovinSdkSettings appLovinSdkSettings = new AppLovinSdkSettings(application);
        // Do-not-sell follows the user's consent, before the SDK instance is created.
        AppLovinPrivacySettings.setDoNotSell(!ConsentUtil.isConsentGranted(application), application);
        appLovinSdkSettings.setVerboseLogging(DebugLogger.isLogEnabled());
        // In test mode the device's advertising id is registered as a test device when one is
        // available; an empty or null id is skipped.
        if (DebugLogger.isTestMode()) {
            String deviceId = AdAdvertisingIdProvider.getInstance().getAdvertisingId(application);
            if (!TextUtils.isEmpty(deviceId)) {
                appLovinSdkSettings.setTestDeviceAdvertisingIds(Collections.singletonList(deviceId));
            }
        }
        mAppLovinSdk = AppLovinSdk.getInstance(sdkKey, appLovinSdkSettings, application);
        mAppLovinSdk.initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // The user's consent is set only after initialization, using the PrivacyConfig
                // context. iInitListener only ever receives onSuccess here.
                AppLovinPrivacySettings.setHasUserConsent(ConsentUtil.isConsentGranted(application),
                        PrivacyConfig.getInstance().getContext());
                iInitListener.onSuccess();
            }
        });
    }

    /**
     * The AppLovinAdView is both the loader and the loaded ad. It is recorded as the request's
     * loading ad so destroyLoadingAd can free it, and the same view is passed to notifyLoadSuccess
     * for later display.
     */
    @Override
    public void doLoadBannerAd(final String adUnitId, final AdLoadRequest adRequest, BannerParams bannerParams) {
        // Utils.getAdSize picks the size from bannerParams, and the view is built with the
        // application context rather than an Activity.
        final AppLovinAdView adView = new AppLovinAdView(mAppLovinSdk, Utils.getAdSize(bannerParams), adUnitId, getApplicationCtx());
        adRequest.setLoadingAd(adView);
        adView.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                DebugLogger.isLogEnabled();
                notifyLoadSuccess(adUnitId, getAdRequestId(adRequest), adView);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                DebugLogger.isLogEnabled();
                // A view that failed to load is destroyed at once rather than kept; the AppLovin
                // code is mapped through Utils.converAdError.
                adView.destroy();
                notifyLoadError(adUnitId, getAdRequestId(adRequest), Utils.converAdError(errorCode));
            }
        });

        adView.loadNextAd();

        // Reported right after the request is issued, without waiting for either load callback.
        notifyNetworkRequest(adUnitId, getAdRequestId(adRequest));
    }

    @Override
    public void doLoadNativeAd(String adUnitId, AdLoadRequest adRequest) {
        // not support
        notifyLoadError(adUnitId, getAdRequestId(adRequest), AdError2.UNSUPPORTED);
    }

    /**
     * Here the received AppLovinAd itself becomes the stored ad, which doShowInterstitialAd later
     * casts back.
     */
    @Override
    public void doLoadInterstitialAd(final String adUnitId, final AdLoadRequest adRequest) {
        mAppLovinSdk.getAdService().loadNextAdForZoneId(adUnitId, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                DebugLogger.isLogEnabled();
                notifyLoadSuccess(adUnitId, getAdRequestId(adRequest), ad);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                DebugLogger.isLogEnabled();
                notifyLoadError(adUnitId, getAdRequestId(adRequest), Utils.converAdError(errorCode));
            }
        });
        notifyNetworkRequest(adUnitId, getAdRequestId(adRequest));
    }

    @Override
    public void doLoadRewardedVideoAd(final String adUnitId, final AdLoadRequest adRequest) {
        // A new loader is created for each load. The loader, not the received AppLovinAd, is
        // handed to notifyLoadSuccess, because doShowRewardedVideoAd and isValid work on the
        // loader.
        final AppLovinIncentivizedInterstitial rewardedLoader = AppLovinIncentivizedInterstitial.create(adUnitId, mAppLovinSdk);
        rewardedLoader.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                DebugLogger.isLogEnabled();
                notifyLoadSuccess(adUnitId, getAdRequestId(adRequest), rewardedLoader);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                DebugLogger.isLogEnabled();
                notifyLoadError(adUnitId, getAdRequestId(adRequest), Utils.converAdError(errorCode));
            }
        });
        notifyNetworkRequest(adUnitId, getAdRequestId(adRequest));
    }

    @Override
    protected void doShowBannerAd(final String adUnitId, final AdResponse mAdResponse, ViewGroup container) {
        // The stored ad must be the AppLovinAdView from doLoadBannerAd, and container must be
        // non-null for the steps below.
        AppLovinAdView adView = (AppLovinAdView) mAdResponse.getAd();

        adView.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                DebugLogger.isLogEnabled();
            }

            @Override
            public void adHidden(AppLovinAd ad) {
                DebugLogger.isLogEnabled();
            }
        });

        adView.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                DebugLogger.isLogEnabled();
                notifyAdClick(adUnitId, getAdRequestId(mAdResponse));
            }
        });

        // A view can have only one parent, and addView on a view that is still attached elsewhere
        // throws. The old parent is therefore cleared, along with all its children, first.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeAllViews();
        }

        container.setVisibility(View.VISIBLE);
        container.removeAllViews();
        container.addView(adView);

        // Reported as soon as the view is attached; the display and hidden callbacks above only
        // log.
        notifyCallAdShow(adUnitId, getAdRequestId(mAdResponse), true);
    }

    @Override
    protected void doShowNativeAd(String adUnitId, AdResponse adResponse, ViewGroup container, int layoutId) {
        notifyShowError(adUnitId, AdError2.UNSUPPORTED);
    }

    @Override
    protected void doShowInterstitialAd(final String adUnitId, final AdResponse mAdResponse) {

        // Interstitials need a foreground Activity to create the dialog; without one the show
        // fails with a show error and nothing is displayed.
        Activity activity = getCurActivity();

        if (activity == null) {
            notifyShowError(adUnitId, AdError2.SHOW_ERROR.withMessage("activity is null"));
            return;
        }
        // The stored object must be an AppLovinAd, as delivered by doLoadInterstitialAd.
        AppLovinAd appLovinAd = (AppLovinAd) mAdResponse.getAd();
        // A new dialog is created for every show, and its listeners are set before showAndRender
        // so display, hide and click events are reported for this response.
        AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(mAppLovinSdk, activity);

        interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd ad) {
                DebugLogger.isLogEnabled();
                notifyAdShowReceived(adUnitId, getAdRequestId(mAdResponse), true);
            }

            @Override
            public void adHidden(AppLovinAd ad) {
                DebugLogger.isLogEnabled();
                notifyAdClose(adUnitId, getAdRequestId(mAdResponse));
            }
        });

        interstitialAd.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                DebugLogger.isLogEnabled();
                notifyAdClick(adUnitId, getAdRequestId(mAdResponse));
            }
        });

        interstitialAd.showAndRender(appLovinAd);
        // This records the show call with false, while notifyAdShowReceived fires separately from
        // adDisplayed.
        notifyCallAdShow(adUnitId, getAdRequestId(mAdResponse), false);
    }

    @Override
    protected void doShowRewardedVideoAd(final String adUnitId, final AdResponse mAdResponse) {
        AppLovinIncentivizedInterstitial rewardedInterstitialAd = (AppLovinIncentivizedInterstitial) mAdResponse.getAd();
        // The current Activity is preferred; when there is none, the application context is used
        // instead.
        Context context = getCurActivity();
        if (context == null) {
            context = getApplicationCtx();
        }
        rewardedInterstitialAd.show(context,
                new AppLovinAdRewardListener() {
                    @Override
                    public void userDeclinedToViewAd(AppLovinAd ad) {
                        notifyAdClose(adUnitId, getAdRequestId(mAdResponse));
                    }

                    @Override
                    public void userRewardVerified(AppLovinAd ad, Map<String, String> response) {
                        DebugLogger.isLogEnabled();
                    }

                    @Override
                    public void userOverQuota(AppLovinAd ad, Map<String, String> response) {
                        DebugLogger.isLogEnabled();
                        notifyAdClose(adUnitId, getAdRequestId(mAdResponse));
                    }

                    @Override
                    public void userRewardRejected(AppLovinAd ad, Map<String, String> response) {
                        DebugLogger.isLogEnabled();
                        notifyAdClose(adUnitId, getAdRequestId(mAdResponse));
                    }

                    @Override
                    public void validationRequestFailed(AppLovinAd ad, int responseCode) {
                        // Code -600 is handled like a close. Any other code is mapped by
                        // converAdError and reported through notifyLoadError.
                        if (responseCode == -600) {
                            DebugLogger.isLogEnabled();
                            notifyAdClose(adUnitId, getAdRequestId(mAdResponse));
                        } else {
                            DebugLogger.isLogEnabled();
                            notifyLoadError(adUnitId, getAdRequestId(mAdResponse), Utils.converAdError(responseCode));
                        }
                    }
                },
                new AppLovinAdVideoPlaybackListener() {
                    @Override
                    public void videoPlaybackBegan(AppLovinAd ad) {

                    }

                    @Override
                    public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
                        DebugLogger.isLogEnabled();
                        // Completion depends only on fullyWatched and percentViewed is not
                        // consulted, so a partial view sends no reward notice.
                        if (fullyWatched) {
                            notifyRewardedVideoCompleted(adUnitId, getAdRequestId(mAdResponse));
                        }
                    }
                },
                new AppLovinAdDisplayListener() {
                    @Override
                    public void adDisplayed(AppLovinAd ad) {
                        DebugLogger.isLogEnabled();
                        notifyAdShowReceived(adUnitId, getAdRequestId(mAdResponse), true);
                    }

                    @Override
                    public void adHidden(AppLovinAd ad) {
                        DebugLogger.isLogEnabled();
                        notifyAdClose(adUnitId, getAdRequestId(mAdResponse));
                    }
                },
                new AppLovinAdClickListener() {
                    @Override
                    public void adClicked(AppLovinAd ad) {
                        DebugLogger.isLogEnabled();
                        notifyAdClick(adUnitId, getAdRequestId(mAdResponse));
                    }
                });

        notifyCallAdShow(adUnitId, getAdRequestId(mAdResponse), false);
    }

    @Override
    public void doLoadSplashAd(String adUnitId, AdLoadRequest requestAd, SplashAdListener splashListener) {
        notifyLoadError(adUnitId, getAdRequestId(requestAd), AdError2.UNSUPPORTED);
    }

    @Override
    protected void doShowSplashAd(String adUnitId, AdResponse responseAd, ViewGroup adContainer) {
        notifyShowError(adUnitId, AdError2.UNSUPPORTED);
    }

    /**
     * Checks run in order: present in the cache, not expired, then AppLovin readiness for dialog
     * or rewarded loader objects. Any other object, such as a banner view, counts as valid once
     * the first two checks pass.
     */
    @Override
    public boolean isValid(String adUnitId) {
        if (!mCacheMaps.containsKey(adUnitId)) {
            return false;
        }

        AdResponse adResponse = mCacheMaps.get(adUnitId);
        if (adResponse.isExpired()) {
            return false;
        }
        if (adResponse.getAd() instanceof AppLovinInterstitialAdDialog) {
            return ((AppLovinInterstitialAdDialog) adResponse.getAd()).isAdReadyToDisplay();
        }
        // for rewarded
        if (adResponse.getAd() instanceof AppLovinIncentivizedInterstitial) {
            return ((AppLovinIncentivizedInterstitial) adResponse.getAd()).isAdReadyToDisplay();
        }

        return true;
    }

    @Override
    public void destroy(AdResponse adResponse) {
        // Only banner views are destroyed here; other stored objects are left untouched.
        if (adResponse.getAd() instanceof AppLovinAdView) {
            ((AppLovinAdView) adResponse.getAd()).destroy();
        }
    }

    @Override
    public void destroyLoadingAd(AdLoadRequest requestAd) {
        // After the superclass cleanup, frees the banner view that doLoadBannerAd recorded with
        // setLoadingAd; requests holding any other loading object get only the superclass cleanup.
        super.destroyLoadingAd(requestAd);
        Object object = requestAd.getLoadingAd();
        if (object instanceof AppLovinAdView) {
            ((AppLovinAdView) object).destroy();
        }
    }

    @Override
    public HashSet<String> getAdShowActivitySet() {
        // Fully qualified names of AppLovin activity classes. A new set is built on each call, so
        // a caller can modify it without affecting later calls.
        HashSet<String> set = new HashSet<>();
        set.add("com.applovin.adview.AppLovinInterstitialActivity");
        set.add("com.applovin.adview.AppLovinFullscreenActivity");
        set.add("com.applovin.sdk.AppLovinWebViewActivity");
        return set;
    }

    @Override
    public String getPlatform() {
        return AdPlatform.APPLOVIN.name;
    }

    @Override
    public String getPlatformVersion() {
        return "9.14.6.41400";
    }
}
