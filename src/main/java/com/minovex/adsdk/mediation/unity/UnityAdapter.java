/*
 * Connects the Unity Ads SDK to the mediation base class for interstitial and rewarded video, and
 * reports UNSUPPORTED for banner, splash and native. A load hands the placement id to
 * UnityAds.load, and its listener reports success or failure to the base class under the placement
 * id and the request id of the originating request. A show needs the current Activity and passes
 * the SDK's start, click, completion and failure events to the base class's notify methods.
 * initSdk writes the user's consent into Unity metadata on a background task and then initializes
 * the SDK, or reports success at once if the SDK is already initialized. isValid reads the base
 * class's mCacheMaps to decide whether a placement can be shown.
 */
package com.minovex.adsdk.mediation.unity;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.minovex.adsdk.common.AdErrorCodes;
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
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.banners.BannerView;

import java.util.HashSet;
import java.util.Map;

public class UnityAdapter extends MediationAdapter {

    @Override
    public void doLoadInterstitialAd(final String placementId, final AdLoadRequest request) {
        DebugLogger.isDebugEnabled();
        // The listener captures placementId and request, so the result is reported against the
        // request that started this load; the id that the SDK passes back is not used.
        UnityAds.load(placementId, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String s) {
                DebugLogger.isDebugEnabled();
                // A new empty Object is passed as the ad, because UnityAds.show later finds the ad
                // by placement id alone.
                notifyLoadSuccess(placementId, getAdRequestId(request), new Object());
            }

            @Override
            public void onUnityAdsFailedToLoad(String s,
                    UnityAds.UnityAdsLoadError unityAdsLoadError, String msg) {
                DebugLogger.isDebugEnabled();
                notifyLoadError(placementId, getAdRequestId(request),
                        androidx.constraintlayout.motion.widget.a.A(unityAdsLoadError, msg));
            }

        });
        // This runs as soon as load has been handed to the SDK, so it does not wait for either
        // listener callback.
        notifyNetworkRequest(placementId, getAdRequestId(request));
    }

    @Override
    public void doLoadRewardedVideoAd(final String placementId, final AdLoadRequest request) {
        DebugLogger.isDebugEnabled();
        // Rewarded video uses the same UnityAds.load call and the same reporting as interstitial;
        // the two formats differ only by placement id.
        UnityAds.load(placementId, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String id) {
                DebugLogger.isDebugEnabled();
                notifyLoadSuccess(placementId, getAdRequestId(request), new Object());
            }

            @Override
            public void onUnityAdsFailedToLoad(String id,
                    UnityAds.UnityAdsLoadError unityAdsLoadError, String msg) {
                DebugLogger.isDebugEnabled();
                notifyLoadError(placementId, getAdRequestId(request),
                        androidx.constraintlayout.motion.widget.a.A(unityAdsLoadError, msg));
            }

        });
        notifyNetworkRequest(placementId, getAdRequestId(request));
    }

    @Override
    public void doLoadBannerAd(String placementId, AdLoadRequest request, BannerParams params) {
        // Unsupported formats go through the same load-error path, so callers get a normal failure
        // callback rather than no answer; splash and native below do the same.
        notifyLoadError(placementId, getAdRequestId(request),
                AdErrorCodes.AdError2.UNSUPPORTED);
    }

    @Override
    public void doLoadSplashAd(String placementId, AdLoadRequest request,
            SplashAdListener listener) {
        notifyLoadError(placementId, getAdRequestId(request),
                AdErrorCodes.AdError2.UNSUPPORTED);
    }

    @Override
    public void doLoadNativeAd(String placementId, AdLoadRequest request) {
        notifyLoadError(placementId, getAdRequestId(request),
                AdErrorCodes.AdError2.UNSUPPORTED);
    }

    @Override
    public void destroy(AdResponse ad) {
        // A null response is a no-op.
        if (ad == null) {
            return;
        }
        // The stored ad object is checked by type, and only a BannerView gets an explicit destroy
        // call; any other object is left untouched.
        Object sdkAd = ad.getAd();
        // unity3d 的 banner 自己处理销毁，避免内存持续被占用
        if (sdkAd instanceof BannerView) {
            ((BannerView) sdkAd).destroy();
        }
    }

    @Override
    public void destroyLoadingAd(AdLoadRequest request) {
        // A null request is a no-op; in-flight loads follow the same BannerView rule as finished
        // ones.
        if (request == null) {
            return;
        }
        Object loadingAd = request.getAd();
        // unity3d 的 banner 自己处理销毁，避免内存持续被占用
        if (loadingAd instanceof BannerView) {
            ((BannerView) loadingAd).destroy();
        }
    }

    @Override
    protected void doShowSplashAd(String placementId, AdResponse response, ViewGroup container) {
        // Splash is unsupported, so it is reported as a show error without contacting the SDK.
        notifyShowError(placementId, AdErrorCodes.AdError2.UNSUPPORTED);
    }

    @Override
    protected void doShowRewardedVideoAd(final String placementId, final AdResponse response) {
        // UnityAds.show needs a live Activity to present from.
        Activity activity = getCurActivity();
        if (activity == null) {
            // The early return also skips notifyCallAdShow, so a missing Activity yields only the
            // show error.
            notifyShowError(placementId, AdErrorCodes.AdError2.SHOW_FAILED.withMessage("activity is null"));
            return;
        }
        UnityAds.show(activity, placementId, new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String id,
                    UnityAds.UnityAdsShowError unityAdsShowError, String msg) {
                if (DebugLogger.isDebugEnabled()) {
                    new StringBuilder("doShowRewardedVideoAd onUnityAdsShowFailure：").append(placementId)
                            .append(" ,errorCode=").append(unityAdsShowError).append(" msg :").append(msg)
                            .toString();
                }
                // A failed show reports the error and then a close, so the show sequence still
                // ends with a close event.
                notifyShowError(placementId,
                        AdErrorCodes.AdError2.SHOW_FAILED.withMessage("Unity:errorCode=" + unityAdsShowError
                                + " msg :" + msg));
                notifyAdClose(id, getAdRequestId(response));
            }

            @Override
            public void onUnityAdsShowStart(String id) {
                DebugLogger.isDebugEnabled();
                // The start callback is the point where the ad counts as shown to the base class.
                notifyAdShowReceived(placementId, getAdRequestId(response), true);
            }

            @Override
            public void onUnityAdsShowClick(String id) {
                DebugLogger.isDebugEnabled();
                notifyAdClick(placementId, getAdRequestId(response));
            }

            @Override
            public void onUnityAdsShowComplete(String id,
                    UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                if (DebugLogger.isDebugEnabled()) {
                    new StringBuilder("doShowRewardedVideoAd onUnityAdsShowComplete：").append(placementId)
                            .append(" , state：").append(unityAdsShowCompletionState).toString();
                }
                // Only the COMPLETED state grants the reward, which is reported before the close;
                // any other state, such as a skip, produces only the close.
                if (unityAdsShowCompletionState == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                    notifyRewardedVideoCompleted(id, getAdRequestId(response));
                    notifyAdClose(id, getAdRequestId(response));
                } else {
                    notifyAdClose(id, getAdRequestId(response));
                }
            }
        });
        // Runs right after show is requested, before any listener callback has necessarily
        // arrived.
        notifyCallAdShow(placementId, getAdRequestId(response), false);
    }

    @Override
    protected void doShowInterstitialAd(final String placementId, final AdResponse response) {
        Activity activity = getCurActivity();
        if (activity == null) {
            notifyShowError(placementId, AdErrorCodes.AdError2.SHOW_FAILED.withMessage("activity is null"));
            return;
        }
        UnityAds.show(activity, placementId, new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String id,
                    UnityAds.UnityAdsShowError unityAdsShowError, String msg) {
                if (DebugLogger.isDebugEnabled()) {
                    new StringBuilder("doShowInterstitialAd onUnityAdsShowFailure：").append(placementId)
                            .append(" ,errorCode=").append(unityAdsShowError).append(" msg :").append(msg)
                            .toString();
                }
                notifyShowError(placementId,
                        AdErrorCodes.AdError2.SHOW_FAILED.withMessage("Unity:errorCode=" + unityAdsShowError
                                + " msg :" + msg));
                // As with rewarded video, a failure is followed by a close event.
                notifyAdClose(id, getAdRequestId(response));
            }

            @Override
            public void onUnityAdsShowStart(String id) {
                DebugLogger.isDebugEnabled();
                notifyAdShowReceived(placementId, getAdRequestId(response), true);
            }

            @Override
            public void onUnityAdsShowClick(String id) {
                DebugLogger.isDebugEnabled();
                notifyAdClick(placementId, getAdRequestId(response));
            }

            @Override
            public void onUnityAdsShowComplete(String id,
                    UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                if (DebugLogger.isDebugEnabled()) {
                    new StringBuilder("doShowInterstitialAd onUnityAdsShowComplete：").append(placementId)
                            .append(" , state：").append(unityAdsShowCompletionState).toString();
                }
                // Interstitials never report a reward, so every completion state leads only to the
                // close.
                notifyAdClose(id, getAdRequestId(response));
            }
        });
        notifyCallAdShow(placementId, getAdRequestId(response), false);
    }

    @Override
    protected void doShowNativeAd(String placementId, AdResponse response, ViewGroup container,
            int slotId) {
        // Native and banner shows are reported as UNSUPPORTED show errors.
        notifyShowError(placementId, AdErrorCodes.AdError2.UNSUPPORTED);
    }

    @Override
    protected void doShowBannerAd(String placementId, AdResponse response, ViewGroup container) {
        notifyShowError(placementId, AdErrorCodes.AdError2.UNSUPPORTED);
    }

    @Override
    public boolean isValid(String placementId) {
        // A placement counts as valid only if the base class's cache holds an entry for it that
        // has not expired; a missing entry returns false before get is reached.
        if (!mCacheMaps.containsKey(placementId)) {
            return false;
        }
        return !mCacheMaps.get(placementId).isExpired();
    }

    @Override
    public String getPlatform() {
        return AdPlatform.UNITY.name;
    }


    @Override
    public void initSdk(Application application, String appKey, Map<String, Object> params,
            InitListener listener) {

        // Consent metadata is written on a background task, and the initialization below does not
        // wait for it to finish.
        DebugLogger.runAsync(new Runnable() {
            @Override
            public void run() {
                // The Application comes from PrivacyConfig rather than the method parameter; if it
                // is null, the consent write is skipped.
                Application application1 = PrivacyConfig.getInstance().getApplication();
                if (application1 != null) {

                    //合乎GDPR协议
                    try {
                        // The GDPR consent flag follows the user's consent. Any exception while
                        // writing it is swallowed, so the privacy step below still runs.
                        MetaData gdprMetaData = new MetaData(application1);
                        gdprMetaData.set("gdpr.consent", ConsentUtil.isConsentGranted(application1));
                        gdprMetaData.commit();
                    } catch (Exception e) {

                    }
                }

                // The privacy.consent flag is written in its own MetaData commit with the same
                // consent value, and its errors are swallowed in the same way.
                Application application2 = PrivacyConfig.getInstance().getApplication();
                if (application2 != null) {
                    //合乎隐私相关法规
                    try {
                        MetaData privacyMetaData = new MetaData(application2);
                        privacyMetaData.set("privacy.consent", ConsentUtil.isConsentGranted(application2));
                        privacyMetaData.commit();
                    } catch (Exception e) {
                    }
                }
            }
        });
        // An already initialized SDK reports success at once and is not initialized again, so
        // appKey is not used in that case.
        if (UnityAds.isInitialized()) {
            listener.onSuccess();
            return;
        }
        // DebugLogger's test mode flag decides whether Unity initializes in test mode.
        UnityAds.initialize(application, appKey, DebugLogger.isTestMode(),
                new IUnityAdsInitializationListener() {
                    @Override
                    public void onInitializationComplete() {
                        listener.onSuccess();
                    }

                    @Override
                    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error,
                            String message) {
                        DebugLogger.isDebugEnabled();
                        // Only the SDK's message reaches the listener; the error enum value is
                        // dropped.
                        listener.onFailure(AdErrorCodes.AdError2.INIT_FAILED.withMessage(message));
                    }
                });
    }

    @Override
    public String getPlatformVersion() {
        return "4.0.1.41401";
    }


    @Override
    public HashSet<String> getAdShowActivitySet() {
        // A new set is built on each call, holding the fully qualified names of the Unity Ads
        // activities that ads are shown in, for callers that match activities by class name.
        HashSet<String> activitySet = new HashSet<>();
        activitySet.add("com.unity3d.services.ads.adunit.AdUnitActivity");
        activitySet.add("com.unity3d.services.ads.adunit.AdUnitTransparentActivity");
        activitySet.add("com.unity3d.services.ads.adunit.AdUnitTransparentSoftwareActivity");
        activitySet.add("com.unity3d.services.ads.adunit.AdUnitSoftwareActivity");
        return activitySet;
    }
}
