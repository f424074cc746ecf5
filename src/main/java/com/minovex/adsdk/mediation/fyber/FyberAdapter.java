/*
 * Bridges the Inneractive ad SDK into the mediation framework by overriding MediationAdapter hooks
 * for init, consent, loading, showing and destroying ads. Each supported load creates an ad spot
 * and attaches a unit controller with an events listener plus a request listener. It stores the
 * spot on the AdLoadRequest, requests the ad, then reports the network request. SDK callbacks
 * become the base class notify calls, with load failures mapped through FyberErrorMapper. Show
 * methods take the spot back from the AdResponse and cast its selected unit controller, so the
 * controller attached at load must match the cast at show time.
 */
package com.minovex.adsdk.mediation.fyber;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;
import com.fyber.inneractive.sdk.external.VideoContentListener;
import com.minovex.adsdk.common.AdLoadRequest;
import com.minovex.adsdk.common.AdPlatform;
import com.minovex.adsdk.common.AdResponse;
import com.minovex.adsdk.common.BannerParams;
import com.minovex.adsdk.common.DebugLogger;
import com.minovex.adsdk.common.InitListener;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.SplashAdListener;
import com.minovex.adsdk.common.AdErrorCodes;

import java.util.HashSet;
import java.util.Map;

/**
 * Fyber mediation adapter.
 */
public class FyberAdapter extends MediationAdapter {

    /**
     * Last value given to setConsent. It stays null until then, and initSdk treats null as granted
     * when it forwards GDPR consent.
     */
    private Boolean mConsent;

    @Override
    public String getPlatform() {
        return AdPlatform.FYBER.name;
    }

    @Override
    public String getPlatformVersion() {
        // Constant version string reported for this platform; it is not read from the SDK at
        // runtime.
        return "4.1.4.0";
    }

    @Override
    public void initSdk(Application context, String appID, Map<String, Object> extras, final InitListener initListener) {
        // Passes getApplicationCtx() as the SDK context. The listener turns a SUCCESSFULLY status
        // into onSuccess and every other status into onFail.
        InneractiveAdManager.initialize(getApplicationCtx(), appID, new OnFyberMarketplaceInitializedListener() {
            @Override
            public void onFyberMarketplaceInitialized(FyberInitStatus status) {
                if (status == FyberInitStatus.SUCCESSFULLY) {
                    initListener.onSuccess();
                } else {
                    // The failing status name is appended to the INIT_FAILED message after the
                    // "Fyber init fail: " prefix, so callers can tell which status ended
                    // initialization.
                    initListener.onFail(AdErrorCodes.INIT_FAILED.withMessage("Fyber init fail: " + status.name()));
                    String msg = "fyber  init fail " + status;
                }
            }
        });
        // Runs right after initialize is called, not inside its callback. Null and true both send
        // true, and only an explicit earlier setConsent(false) sends false.
        InneractiveAdManager.setGdprConsent(mConsent == null || mConsent);
        // Sends the same fixed US privacy string on every initSdk call.
        InneractiveAdManager.setUSPrivacyString("1YNN");
    }


    @Override
    public boolean isValid(String index) {
        // A placement counts as valid only when a cached response exists, has not expired and, if
        // it wraps an ad spot, that spot reports ready. A response holding any other ad object is
        // valid once the first two checks pass.
        if (!mCacheMaps.containsKey(index)) {
            return false;
        }

        AdResponse response = mCacheMaps.get(index);
        if (response.isExpired()) {
            return false;
        }

        // Readiness is delegated to the spot, so a cached, unexpired spot can still be rejected
        // here.
        if (response.getAd() instanceof InneractiveAdSpot) {
            return ((InneractiveAdSpot) response.getAd()).isReady();
        }

        return true;
    }

    @Override
    public void setConsent(boolean consent) {
        super.setConsent(consent);
        // Kept so a later initSdk forwards this choice instead of the default of granted.
        mConsent = consent;
        // The base class is updated first, then the value is forwarded to the SDK, replacing the
        // value set in initSdk.
        InneractiveAdManager.setGdprConsent(consent);
    }

    @Override
    public void doLoadBannerAd(final String placeId, final AdLoadRequest request, BannerParams bannerParams) {
        // Every banner load gets a fresh spot. That spot is the object passed to
        // notifyLoadSuccess, and doShowBannerAd later casts it back.
        InneractiveAdSpot nativeAdSpot = InneractiveAdSpotManager.get().createSpot();
        InneractiveAdViewUnitController unitController = new InneractiveAdViewUnitController();
        // Only impressions, clicks and display errors reach the framework. Browser, resize, expand
        // and collapse events only call DebugLogger.isEnabled() and report nothing.
        unitController.setEventsListener(new InneractiveAdViewEventsListener() {
            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                DebugLogger.isEnabled();
                // The impression passes true here, while the show methods pass false to
                // notifyCallAdShow when the show is requested.
                notifyAdShowReceived(placeId, getAdRequestId(request), true);
            }

            @Override
            public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                DebugLogger.isEnabled();
                notifyAdClick(placeId, getAdRequestId(request));
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
                DebugLogger.isEnabled();
            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
                DebugLogger.isEnabled();
            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                // Display errors become SHOW_FAILED carrying the SDK's localized message after a
                // "Fyber:" prefix.
                notifyShowError(placeId, AdErrorCodes.SHOW_FAILED.withMessage("Fyber:" + adDisplayError.getLocalizedMessage()));
            }

            @Override
            public void onAdResized(InneractiveAdSpot inneractiveAdSpot) {
                DebugLogger.isEnabled();
            }

            @Override
            public void onAdExpanded(InneractiveAdSpot inneractiveAdSpot) {
                DebugLogger.isEnabled();
            }

            @Override
            public void onAdCollapsed(InneractiveAdSpot inneractiveAdSpot) {
                DebugLogger.isEnabled();
            }
        });
        // The view unit controller must be attached before requesting, because doShowBannerAd
        // casts getSelectedUnitController() to InneractiveAdViewUnitController.
        nativeAdSpot.addUnitController(unitController);
        InneractiveAdRequest fyberRequest = new InneractiveAdRequest(placeId);
        // You can then set the request listener on the spot (listen to ad request events like success or failure)
        nativeAdSpot.setRequestListener(new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot) {
                // The spot itself is handed over as the loaded ad object, which is what isValid
                // and destroy later inspect.
                notifyLoadSuccess(placeId, getAdRequestId(request), adSpot);
            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode) {
                if (DebugLogger.isEnabled()) {
                    String msg = "banner ad load fail: " + errorCode;
                }
                // The SDK's error code is converted by FyberErrorMapper so the framework receives
                // its own AdErrorCodes value.
                AdErrorCodes loadError = FyberErrorMapper.toAdError(errorCode);
                notifyLoadError(placeId, getAdRequestId(request), loadError);
            }
        });
        // The spot is stored on the load request before requestAd, so destroyLoadingAd can reach
        // and destroy it while the request is still pending.
        request.setAd(nativeAdSpot);
        nativeAdSpot.requestAd(fyberRequest);
        // Reported after requestAd returns, so this notification follows the SDK call for every
        // load.
        notifyNetworkRequest(placeId, getAdRequestId(request));
    }

    @Override
    public void doLoadInterstitialAd(final String placeId, final AdLoadRequest request) {
        // Same flow as the banner load, but with a fullscreen unit controller that
        // doShowInterstitialAd later casts back and shows.
        InneractiveAdSpot spot = InneractiveAdSpotManager.get().createSpot();
        InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController();
        InneractiveFullscreenAdEventsListener listener = new InneractiveFullscreenAdEventsListener() {
            @Override
            public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
                DebugLogger.isEnabled();
                // Dismissal maps to notifyAdClose. The banner listener has no dismissal callback,
                // so only fullscreen formats report a close.
                notifyAdClose(placeId, getAdRequestId(request));
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
                DebugLogger.isEnabled();
            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
                DebugLogger.isEnabled();
            }

            @Override
            public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                DebugLogger.isEnabled();
                notifyAdClick(placeId, getAdRequestId(request));
            }

            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                DebugLogger.isEnabled();
                notifyAdShowReceived(placeId, getAdRequestId(request), true);
            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                notifyShowError(placeId, AdErrorCodes.SHOW_FAILED.withMessage("Fyber:" + adDisplayError.getLocalizedMessage()));
            }
        };
        controller.setEventsListener(listener);
        spot.addUnitController(controller);
        final InneractiveAdRequest fyberRequest = new InneractiveAdRequest(placeId);
        // Success and failure handling match the banner request listener: the spot is reported as
        // the ad, and errors go through FyberErrorMapper.
        spot.setRequestListener(new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
                notifyLoadSuccess(placeId, getAdRequestId(request), inneractiveAdSpot);
            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
                if (DebugLogger.isEnabled()) {
                    String msg = "interstitial ad load fail: " + inneractiveErrorCode;
                }
                AdErrorCodes loadError = FyberErrorMapper.toAdError(inneractiveErrorCode);
                notifyLoadError(placeId, getAdRequestId(request), loadError);
            }
        });
        // Stored before requestAd for the same reason as in the banner load: destroyLoadingAd must
        // find the pending spot.
        request.setAd(spot);
        spot.requestAd(fyberRequest);
        notifyNetworkRequest(placeId, getAdRequestId(request));
    }

    @Override
    public void doLoadNativeAd(String placeId, AdLoadRequest loadRequest) {
        // This adapter does not load native ads. The load fails at once with NOT_SUPPORTED, and no
        // spot is created or stored.
        notifyLoadError(placeId, getAdRequestId(loadRequest), AdErrorCodes.NOT_SUPPORTED);
    }

    @Override
    public void doLoadRewardedVideoAd(final String placeId, final AdLoadRequest request) {
        // Builds a fullscreen controller holding a video content controller. Completion of that
        // video is the only path that reports the reward.
        final InneractiveAdSpot spot = InneractiveAdSpotManager.get().createSpot();
        InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController();
        InneractiveFullscreenVideoContentController videoContentController = new InneractiveFullscreenVideoContentController();
        videoContentController.setEventsListener(new VideoContentListener() {
            @Override
            public void onProgress(int i, int i1) {
                DebugLogger.isEnabled();
            }

            @Override
            public void onCompleted() {
                DebugLogger.isEnabled();
                // The reward is reported on video completion, separately from the close reported
                // on dismissal. A user who dismisses before completion triggers only the close.
                notifyRewardedVideoCompleted(placeId, getAdRequestId(request));
            }

            @Override
            public void onPlayerError() {
                // Player errors are not forwarded. Display failures reach the framework only
                // through onAdEnteredErrorState.
                DebugLogger.isEnabled();
            }
        });

        // The content controller is added to the unit controller before the unit controller joins
        // the spot, so the video listener is in place when the ad loads.
        controller.addContentController(videoContentController);
        InneractiveFullscreenAdEventsListener listener = new InneractiveFullscreenAdEventsListener() {
            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
                DebugLogger.isEnabled();
                notifyAdShowReceived(placeId, getAdRequestId(request), true);
            }

            @Override
            public void onAdDismissed(InneractiveAdSpot inneractiveAdSpot) {
                DebugLogger.isEnabled();
                notifyAdClose(placeId, getAdRequestId(request));
            }

            @Override
            public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                DebugLogger.isEnabled();
                notifyAdClick(placeId, getAdRequestId(request));
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
                DebugLogger.isEnabled();
            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
                DebugLogger.isEnabled();
            }

            @Override
            public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                // Uses REWARDED_SHOW_FAILED rather than SHOW_FAILED, so rewarded display errors
                // carry their own code.
                notifyShowError(placeId, AdErrorCodes.REWARDED_SHOW_FAILED.withMessage("Fyber:" + adDisplayError.getLocalizedMessage()));
            }
        };
        controller.setEventsListener(listener);
        spot.addUnitController(controller);
        spot.setRequestListener(new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {
                notifyLoadSuccess(placeId, getAdRequestId(request), inneractiveAdSpot);
            }

            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
                if (DebugLogger.isEnabled()) {
                    String msg = "interstitial ad load fail: " + inneractiveErrorCode;
                }
                AdErrorCodes loadError = FyberErrorMapper.toAdError(inneractiveErrorCode);
                notifyLoadError(placeId, getAdRequestId(request), loadError);
            }
        });
        final InneractiveAdRequest fyberRequest = new InneractiveAdRequest(placeId);
        // As with the other formats, the spot is saved on the request before the SDK request
        // starts.
        request.setAd(spot);
        spot.requestAd(fyberRequest);
        notifyNetworkRequest(placeId, getAdRequestId(request));
    }

    @Override
    public void doLoadSplashAd(String placeId, AdLoadRequest loadRequest, SplashAdListener listener) {
        // Splash ads are not offered either. The load fails immediately with NOT_SUPPORTED and the
        // splash listener is not called.
        notifyLoadError(placeId, getAdRequestId(loadRequest), AdErrorCodes.NOT_SUPPORTED);
    }

    @Override
    protected void doShowBannerAd(String placeId, AdResponse response, ViewGroup parent) {
        Object ad = response.getAd();
        // Expects a spot loaded by doLoadBannerAd. Any other ad object makes one of these casts
        // throw ClassCastException.
        InneractiveAdViewUnitController controller = (InneractiveAdViewUnitController) ((InneractiveAdSpot) ad).getSelectedUnitController();
        // The container is made visible before binding.
        parent.setVisibility(View.VISIBLE);
        // Clears earlier children so that, after bindView, the container holds only this banner.
        parent.removeAllViews();
        controller.bindView(parent);
        // Marks that the show was requested. The impression itself arrives later through the
        // banner events listener.
        notifyCallAdShow(placeId, getAdRequestId(response), false);
    }

    @Override
    protected void doShowInterstitialAd(String placeId, AdResponse response) {
        // Fullscreen ads need a current activity. Without one, a SHOW_FAILED error with "activity
        // is null" is reported and nothing is shown or marked as called.
        Activity visibleActivity = getCurActivity();
        if (null == visibleActivity) {
            notifyShowError(placeId, AdErrorCodes.SHOW_FAILED.withMessage("activity is null"));
            return;
        }
        InneractiveFullscreenUnitController controller = (InneractiveFullscreenUnitController) ((InneractiveAdSpot) response.getAd()).getSelectedUnitController();
        // The fullscreen controller chosen at load presents the ad from the current activity, and
        // the show call is reported only after show returns.
        controller.show(visibleActivity);
        notifyCallAdShow(placeId, getAdRequestId(response), false);
    }

    @Override
    protected void doShowNativeAd(String placeId, AdResponse response, ViewGroup parent, int type) {
        // Native show always reports NOT_SUPPORTED, matching the failed native load.
        notifyShowError(placeId, AdErrorCodes.NOT_SUPPORTED);
    }

    @Override
    protected void doShowRewardedVideoAd(String placeId, AdResponse response) {
        // Same activity check and show path as interstitials. The reward comes from the video
        // content listener attached during the rewarded load.
        Activity visibleActivity = getCurActivity();
        if (null == visibleActivity) {
            notifyShowError(placeId, AdErrorCodes.SHOW_FAILED.withMessage("activity is null"));
            return;
        }
        InneractiveFullscreenUnitController controller = (InneractiveFullscreenUnitController) ((InneractiveAdSpot) response.getAd()).getSelectedUnitController();
        controller.show(visibleActivity);
        notifyCallAdShow(placeId, getAdRequestId(response), false);
    }

    @Override
    protected void doShowSplashAd(String placeId, AdResponse response, ViewGroup parent) {
        // Splash show always reports NOT_SUPPORTED, matching the failed splash load.
        notifyShowError(placeId, AdErrorCodes.NOT_SUPPORTED);
    }

    @Override
    public void destroy(AdResponse response) {
        // A null response is ignored. Only ad spots are destroyed, and any other ad object is left
        // as is.
        if (null == response) {
            return;
        }
        Object ad = response.getAd();
        if (ad instanceof InneractiveAdSpot) {
            InneractiveAdSpot spot = (InneractiveAdSpot) ad;
            spot.destroy();
        }
    }

    @Override
    public void destroyLoadingAd(AdLoadRequest loadRequest) {
        // Releases the spot stored by setAd during loading, so a pending request can be cancelled.
        // A null request or non-spot ad does nothing.
        if (null == loadRequest) {
            return;
        }
        Object ad = loadRequest.getAd();
        if (ad instanceof InneractiveAdSpot) {
            InneractiveAdSpot spot = (InneractiveAdSpot) ad;
            spot.destroy();
        }
    }

    @Override
    public HashSet<String> getAdShowActivitySet() {
        // A new set is built on every call, listing the SDK's internal browser, fullscreen ad and
        // rich media video player activity class names.
        HashSet<String> set = new HashSet<>();
        set.add("com.fyber.inneractive.sdk.activities.InneractiveInternalBrowserActivity");
        set.add("com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity");
        set.add("com.fyber.inneractive.sdk.activities.InneractiveRichMediaVideoPlayerActivityCore");
        return set;
    }
}
