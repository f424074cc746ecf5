/*
 * Connects the Vungle SDK to the mediation base class for interstitial and rewarded video, and
 * reports UNSUPPORTED for banner, splash and native. Each load, show and init first checks the
 * Android API level and fails with a message below API 21. Loads call Vungle.loadAd and report
 * success or failure for the request. Shows call Vungle.playAd with a shared AdConfig that is
 * rebuilt from the mute flag set by muteAd, so muteAd only affects shows that start after it. A
 * successful init pushes the user's consent to the SDK before reporting success, and isValid
 * combines the base cache with the SDK's own canPlayAd check.
 */
package com.minovex.adsdk.mediation.vungle;

import android.app.Application;
import android.os.Build;
import android.view.ViewGroup;

import com.minovex.adsdk.common.AdErrorCodes;
import com.minovex.adsdk.common.AdLoadRequest;
import com.minovex.adsdk.common.AdPlatform;
import com.minovex.adsdk.common.AdResponse;
import com.minovex.adsdk.common.BannerParams;
import com.minovex.adsdk.common.DebugLogger;
import com.minovex.adsdk.common.InitListener;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.SplashAdListener;
import com.minovex.adsdk.common.util.ConsentUtil;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Map;

public class VungleAdapter extends MediationAdapter {

    /**
     * A single config instance is reused by every playAd call and changed in place by getAdConfig.
     */
    private final AdConfig adConfig = new AdConfig();
    /**
     * Set by muteAd and read on the next show.
     */
    private boolean muted = false;

    @Override
    public void destroy(AdResponse ad) {
    }

    /**
     * Only the mute flag is written when unmuted, so an orientation set during an earlier muted
     * call stays on the shared config.
     */
    private AdConfig getAdConfig() {
        if (muted) {
            adConfig.setAdOrientation(2);
            adConfig.setMuted(true);
        } else {
            adConfig.setMuted(false);
        }
        return adConfig;
    }

    /**
     * True below Lollipop (API 21), where every entry point of this adapter refuses to run.
     */
    private boolean isNotSupport() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public void doLoadInterstitialAd(final String placementId, final AdLoadRequest request) {
        if (isNotSupport()) {
            notifyLoadError(placementId, getAdRequestId(request), AdErrorCodes.AdError2.LOAD_FAILED
                    .withMessage("Vungle load inter ad fail: Build VERSION is lower than 21"));
            return;
        }
        // Results are reported against this request through the captured request id.
        Vungle.loadAd(placementId, new LoadAdCallback() {
            @Override
            public void onAdLoad(String id) {
                // Success is reported under the id the SDK returns, and a new empty Object serves
                // as the ad, since playAd later addresses the ad by placement id.
                notifyLoadSuccess(id, getAdRequestId(request), new Object());
            }

            @Override
            public void onError(String id, VungleException exception) {
                // error code 29 is not reported as a load failure
                if (exception.getExceptionCode() == 29) {
                    return;
                }
                notifyLoadError(id, getAdRequestId(request),
                        androidx.constraintlayout.motion.widget.a.y(exception));
            }
        });
        // Runs as soon as loadAd has been called, without waiting for its callbacks.
        notifyNetworkRequest(placementId, getAdRequestId(request));
    }

    @Override
    public void doLoadRewardedVideoAd(final String placementId, final AdLoadRequest request) {
        if (isNotSupport()) {
            notifyLoadError(placementId, getAdRequestId(request), AdErrorCodes.AdError2.LOAD_FAILED
                    .withMessage("Vungle load reward ad fail: Build VERSION is lower than 21"));
            return;
        }
        Vungle.loadAd(placementId, new LoadAdCallback() {
            @Override
            public void onAdLoad(String s) {
                // Unlike interstitial, rewarded load results are keyed by the captured placementId
                // rather than the callback id.
                notifyLoadSuccess(placementId, getAdRequestId(request), new Object());
            }

            @Override
            public void onError(String s, VungleException throwable) {
                // error code 29 is not reported as a load failure
                if (throwable.getExceptionCode() == 29) {
                    return;
                }
                notifyLoadError(placementId, getAdRequestId(request),
                        androidx.constraintlayout.motion.widget.a.y(throwable));
            }
        });
        notifyNetworkRequest(placementId, getAdRequestId(request));
    }

    @Override
    public void doLoadBannerAd(String placementId, AdLoadRequest request,
            BannerParams bannerParams) {
        // Unsupported formats fail through the normal load-error path; splash and native below do
        // the same.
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
    protected void doShowRewardedVideoAd(final String placementId, final AdResponse response) {
        if (isNotSupport()) {
            notifyShowError(placementId, AdErrorCodes.AdError2.SHOW_FAILED
                    .withMessage("Vungle show reward ad fail: Build VERSION is lower than 21"));
            return;
        }
        // getAdConfig is evaluated here, so the mute state at the moment of the call applies to
        // this show.
        Vungle.playAd(placementId, getAdConfig(), new PlayAdCallback() {
            @Override
            public void creativeId(String s) {

            }

            @Override
            public void onAdStart(String s) {
                DebugLogger.isDebugEnabled();

            }

            @Override
            public void onAdEnd(String s, boolean b, boolean b1) {
                DebugLogger.isDebugEnabled();
            }

            @Override
            public void onAdEnd(String id) {
                DebugLogger.isDebugEnabled();
                // The single-argument onAdEnd produces the close event; the three-argument
                // overload above only checks the debug flag.
                notifyAdClose(id, getAdRequestId(response));
            }

            @Override
            public void onAdClick(String id) {
                DebugLogger.isDebugEnabled();
                notifyAdClick(id, getAdRequestId(response));
            }

            @Override
            public void onAdRewarded(String s) {
                DebugLogger.isDebugEnabled();
                // The reward is reported when the SDK signals it, independently of onAdEnd, which
                // reports the close.
                notifyRewardedVideoCompleted(s, getAdRequestId(response));
            }

            @Override
            public void onAdLeftApplication(String id) {
                DebugLogger.isDebugEnabled();
            }

            @Override
            public void onError(String s, VungleException throwable) {
                // A show error is reported without a close event.
                notifyShowError(placementId, androidx.constraintlayout.motion.widget.a.y(throwable));
            }

            @Override
            public void onAdViewed(String s) {
                DebugLogger.isDebugEnabled();
                // The viewed callback marks the ad as shown to the base class.
                notifyAdShowReceived(s, getAdRequestId(response), true);
            }
        });
        // Runs right after playAd is requested, before its callbacks.
        notifyCallAdShow(placementId, getAdRequestId(response), false);
    }

    @Override
    protected void doShowInterstitialAd(final String placementId, final AdResponse response) {
        if (isNotSupport()) {
            notifyShowError(placementId, AdErrorCodes.AdError2.SHOW_FAILED.withMessage(
                    "Vungle show inter ad fail: " + "Build VERSION is lower than 21"));
            return;
        }
        Vungle.playAd(placementId, getAdConfig(), new PlayAdCallback() {
            @Override
            public void creativeId(String s) {
            }

            @Override
            public void onAdStart(String id) {
                DebugLogger.isDebugEnabled();
            }

            @Override
            public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
                DebugLogger.isDebugEnabled();
            }

            @Override
            public void onAdEnd(String id) {
                DebugLogger.isDebugEnabled();
                // The close is tied to the single-argument onAdEnd, as in rewarded video.
                notifyAdClose(id, getAdRequestId(response));
            }

            @Override
            public void onAdClick(String id) {
                DebugLogger.isDebugEnabled();
                notifyAdClick(id, getAdRequestId(response));
            }

            @Override
            public void onAdRewarded(String id) {
                // Interstitials ignore the reward callback.
                DebugLogger.isDebugEnabled();
            }

            @Override
            public void onAdLeftApplication(String id) {
                DebugLogger.isDebugEnabled();
            }

            @Override
            public void onError(String id, VungleException throwable) {
                if (DebugLogger.isDebugEnabled()) {
                    throwable.getLocalizedMessage();
                }
                // As in rewarded video, an error yields only a show error, keyed here by the
                // callback id.
                notifyShowError(id, androidx.constraintlayout.motion.widget.a.y(throwable));
            }

            @Override
            public void onAdViewed(String id) {
                DebugLogger.isDebugEnabled();
                notifyAdShowReceived(placementId, getAdRequestId(response), true);
            }
        });
        notifyCallAdShow(placementId, getAdRequestId(response), false);
    }

    @Override
    protected void doShowNativeAd(String placementId, AdResponse response, ViewGroup container,
            int slotId) {
        notifyShowError(placementId, AdErrorCodes.AdError2.UNSUPPORTED);
    }

    @Override
    protected void doShowBannerAd(String placementId, AdResponse response, ViewGroup container) {
        notifyShowError(placementId, AdErrorCodes.AdError2.UNSUPPORTED);
    }

    @Override
    protected void doShowSplashAd(String placementId, AdResponse response, ViewGroup container) {
        notifyShowError(placementId, AdErrorCodes.AdError2.UNSUPPORTED);
    }

    @Override
    public boolean isValid(String placementId) {
        // Valid only when the base cache has an entry, the SDK reports it can play the placement,
        // and the entry has not expired; the checks short-circuit in that order.
        if (!mCacheMaps.containsKey(placementId)) {
            return false;
        }
        if (!Vungle.canPlayAd(placementId)) {
            return false;
        }
        return !mCacheMaps.get(placementId).isExpired();
    }

    @Override
    public String getPlatform() {
        return AdPlatform.VUNGLE.name;
    }

    @Override
    public void muteAd(boolean muteAd) {
        super.muteAd(muteAd);
        // The base class is updated first, then the local flag that getAdConfig reads.
        muted = muteAd;
    }

    @Override
    public void initSdk(Application application, String appKey, Map<String, Object> params,
            final InitListener listener) {
        if (isNotSupport()) {
            // Initialization below API 21 fails immediately with INIT_FAILED.
            listener.onFailure(AdErrorCodes.AdError2.INIT_FAILED
                    .withMessage("VungleAdapter init fail: Build VERSION is lower than 21"));
            return;
        }
        // An SDK that is already initialized reports success to the listener and returns here.
        if (Vungle.isInitialized()) {
            listener.onSuccess();
            return;
        }
        // The callback path is where consent is applied, so consent is updated only on a fresh
        // init, not when the SDK was already initialized.
        Vungle.init(appKey, application, new InitCallback() {
            @Override
            public void onSuccess() {
                DebugLogger.isDebugEnabled();
                //Consent - OPTED_IN or OPTED_OUT.
                String consentMessageVersion = "1.0.0";
                // Consent and CCPA status follow the user's consent after every successful init,
                // before the listener hears of success.
                Vungle.Consent consent = ConsentUtil.isConsentGranted(application) ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT;
                Vungle.updateConsentStatus(consent, consentMessageVersion);
                Vungle.updateCCPAStatus(consent);
                listener.onSuccess();
            }

            @Override
            public void onError(VungleException throwable) {
                if (DebugLogger.isDebugEnabled()) {
                    throwable.getLocalizedMessage();
                }
                // The listener receives the numeric exception code as the message text; for
                // example, exception code 3 becomes the message "3".
                listener.onFailure(
                        AdErrorCodes.AdError2.INIT_FAILED.withMessage(String.valueOf(throwable.getExceptionCode())));
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
                DebugLogger.isDebugEnabled();
            }
        });
    }

    @Override
    public String getPlatformVersion() {
        return "6.12.0.41400";
    }

    @Override
    public HashSet<String> getAdShowActivitySet() {
        HashSet<String> activitySet = new HashSet<>();
        // A new set is built on each call, holding the fully qualified names of the two Vungle
        // activities that ads are shown in.
        activitySet.add("com.vungle.warren.ui.VungleActivity");
        activitySet.add("com.vungle.warren.ui.VungleFlexViewActivity");
        return activitySet;
    }
}
