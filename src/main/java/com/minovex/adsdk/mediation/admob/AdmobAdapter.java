/*
 * Connects the host mediation framework to Google Mobile Ads. Every load method except splash
 * builds a plain AdRequest, starts the matching SDK load with a listener object, then calls
 * notifyNetworkRequest. Results come back through those listeners as notifyLoadSuccess carrying
 * the SDK ad object, or as a notifyLoadError posted to the main thread. Each show method takes
 * that object back out of the AdResponse and checks its type before showing it. Show, close, click
 * and reward events are reported through the inherited notify methods. Splash ads are rejected
 * with notSupported both when loading and when showing.
 */
package com.minovex.adsdk.mediation.admob;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.mediation.MediationExtrasReceiver;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.minovex.adsdk.common.AdLoadRequest;
import com.minovex.adsdk.common.AdPlatform;
import com.minovex.adsdk.common.AdResponse;
import com.minovex.adsdk.common.BannerParams;
import com.minovex.adsdk.common.DebugLogger;
import com.minovex.adsdk.common.InitListener;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.PrivacyConfig;
import com.minovex.adsdk.common.SplashAdListener;
import com.minovex.adsdk.common.AdError2;
import com.minovex.adsdk.mediation.applovin.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class AdmobAdapter extends MediationAdapter implements MediationExtrasReceiver {

    /**
     * Holders of inflated native layouts, keyed by the ad container's hashCode(). A container that
     * shows native ads again reuses its NativeAdView instead of inflating the layout a second
     * time. The shown code only adds entries, so a holder stays here for as long as the adapter
     * lives.
     */
    private final Map<Integer, NativeAdHolder> nativeHolders = new HashMap<>();

    /**
     * Package-private so that the load callbacks in this package can post their failure reports
     * onto the main looper.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by muteAd and read only in initSdk, so it takes effect on MobileAds only when initSdk
     * runs after the mute call.
     */
    private boolean muted;

    /**
     * Every load uses an empty request with no extras or targeting, so requests for different
     * formats are built the same way.
     */
    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Only banner AdView and NativeAd objects are destroyed here; app open, interstitial and
     * rewarded ads fall through with nothing done. A null response is ignored.
     */
    @Override
    public void destroy(AdResponse responseAd) {
        if (responseAd == null) {
            return;
        }

        if (responseAd.getAd() instanceof AdView) {
            ((AdView)responseAd.getAd()).destroy();
        } else if (responseAd.getAd() instanceof NativeAd) {
            ((NativeAd)responseAd.getAd()).destroy();
        }
    }

    /**
     * Only doLoadBannerAd stores a view on the request, so the only thing that can be torn down
     * while a load is still in flight is a banner AdView.
     */
    @Override
    public void destroyLoadingAd(AdLoadRequest adLoadRequest) {
        if (adLoadRequest == null) {
            return;
        }

        if (adLoadRequest.getView() instanceof AdView) {
            ((AdView) adLoadRequest.getView()).destroy();
        }
    }

    @Override
    public void doLoadAppOpenAd(String adUnitId, AdLoadRequest adLoadRequest) {
        DebugLogger.isEnabled();
        // The app open ad is always requested in portrait orientation; AppOpenLoadCallback later
        // reports the outcome for this ad unit and request.
        AppOpenAd.load(getApplicationCtx(), adUnitId, buildAdRequest(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenLoadCallback(this, adUnitId, adLoadRequest));
        notifyNetworkRequest(adUnitId, getAdRequestId(adLoadRequest));
    }

    /**
     * bannerParams is not read, so the banner size comes only from the current activity's screen
     * width.
     */
    @Override
    public void doLoadBannerAd(String adUnitId, final AdLoadRequest adLoadRequest, BannerParams bannerParams) {
        AdView adView = new AdView(getApplicationCtx());
        // The AdView is attached to the request before loading so that destroyLoadingAd can reach
        // it if the load is abandoned.
        adLoadRequest.setView(adView);

        Activity activity = PrivacyConfig.getInstance().getCurActivity();
        AdSize adSize;

        // Without a current activity the width cannot be measured, so the fixed 320x50 dp BANNER
        // size is used.
        if (activity == null) {
            adSize = AdSize.BANNER;
        } else {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            // Converts the screen width from pixels to dp, since adaptive sizes take dp. For
            // example, 1080 px at density 2.625 gives 411 dp.
            int adWidth = (int) (widthPixels / density);

            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);

            // fall back to the standard banner when the adaptive one is too tall
            if (adSize.getHeight() > 60) {
                // The limit is 60 dp, so an adaptive height of 62 switches to the 50 dp BANNER,
                // while a height of 55 keeps the adaptive size.
                adSize = AdSize.BANNER;
            }
        }

        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);
        // The listener keeps the AdView because onAdLoaded receives no argument; the AdView itself
        // is what notifyLoadSuccess passes on as the ad.
        adView.setAdListener(new BannerAdListener(this, adUnitId, adLoadRequest, adView));
        DebugLogger.isEnabled();
        AdRequest adRequest = buildAdRequest();

        adView.loadAd(adRequest);
        notifyNetworkRequest(adUnitId, getAdRequestId(adLoadRequest));
    }

    @Override
    public void doLoadInterstitialAd(String adUnitId, AdLoadRequest adLoadRequest) {
        DebugLogger.isEnabled();
        AdRequest adRequest = buildAdRequest();
        InterstitialAd.load(getApplicationCtx(), adUnitId, adRequest, new InterstitialLoadCallback(this, adUnitId, adLoadRequest));
        notifyNetworkRequest(adUnitId, getAdRequestId(adLoadRequest));
    }

    /**
     * Success is reported by the inline listener, which hands the NativeAd to notifyLoadSuccess.
     * Failures, clicks, closes and impressions go through NativeAdListener2 instead.
     */
    @Override
    public void doLoadNativeAd(final String adUnitId, final AdLoadRequest adLoadRequest) {
        AdLoader adLoader = new AdLoader.Builder(getApplicationCtx(), adUnitId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        if (DebugLogger.isEnabled()) {
                            mainThread();
                        }
                        notifyLoadSuccess(adUnitId, getAdRequestId(adLoadRequest), nativeAd);
                    }
                })
                .withAdListener(new NativeAdListener2(this, adUnitId, adLoadRequest))
                .build();

        DebugLogger.isEnabled();
        AdRequest adRequest = buildAdRequest();
        adLoader.loadAd(adRequest);
        notifyNetworkRequest(adUnitId, getAdRequestId(adLoadRequest));
    }

    /**
     * The load is started before notifyNetworkRequest, the same order used for the other formats.
     */
    @Override
    public void doLoadRewardedVideoAd(String adUnitId, AdLoadRequest adLoadRequest) {
        final RewardedLoadCallback rewardedLoadCallback = new RewardedLoadCallback(this, adUnitId, adLoadRequest);
        AdRequest adRequest = buildAdRequest();
        RewardedAd.load(getApplicationCtx(), adUnitId, adRequest, rewardedLoadCallback);
        notifyNetworkRequest(adUnitId, getAdRequestId(adLoadRequest));

        DebugLogger.isEnabled();
    }

    @Override
    public void doLoadSplashAd(String adUnitId, AdLoadRequest adLoadRequest, SplashAdListener splashCallback) {
        // Fails at once without contacting the network, so no network request is reported for
        // splash.
        notifyLoadError(adUnitId, getAdRequestId(adLoadRequest), AdError2.notSupported);
    }

    @Override
    protected void doShowAppOpenAd(final String adUnitId, final AdResponse responseAd) {
        // The checks run in order: activity, then ad object, then type. Each failure ends the call
        // with a single notifyShowError.
        final Activity activity = getCurActivity();
        if (activity == null) {
            notifyShowError(adUnitId, AdError2.showError.withMessage("activity is null"));
            return;
        }

        Object ad = responseAd.getAd();
        if (ad == null) {
            notifyShowError(adUnitId, AdError2.showError.withMessage("admob：responseAd.getAd() is null"));
            return;
        }

        if (ad instanceof AppOpenAd) {
            AppOpenAd appOpenAd = (AppOpenAd) ad;
            // The callback must be set before show() so that the showed, failed and dismissed
            // events reach the framework. notifyCallAdShow reports the show call with false right
            // away, while onAdShowedFullScreenContent later reports the confirmed show with true.
            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    notifyAdClose(adUnitId, getAdRequestId(responseAd));
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    notifyShowError(adUnitId, AdError2.showError.withMessage("Admob:errorCode=" + adError.getCode() + "msg : " + adError.getMessage()));

                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    notifyAdShowReceived(adUnitId, getAdRequestId(responseAd), true);
                }
            });
            appOpenAd.show(activity);
            notifyCallAdShow(adUnitId, getAdRequestId(responseAd), false);
        } else {
            notifyShowError(adUnitId, AdError2.showError.withMessage("msg : ad not instanceof AppOpenAd"));
        }
    }

    /**
     * Needs no activity, because the banner is placed in the caller's container rather than shown
     * full screen.
     */
    @Override
    protected void doShowBannerAd(String adUnitId, AdResponse responseAd, ViewGroup adContainer) {
        Object ad = responseAd.getAd();
        if (ad == null) {
            notifyShowError(adUnitId, AdError2.showError.withMessage("admob：responseAd.getAd() is null"));
            return;
        }

        if (ad instanceof AdView) {
            AdView adView = (AdView) ad;
            if (adContainer.getVisibility() != View.VISIBLE) {
                adContainer.setVisibility(View.VISIBLE);
            }
            // Clears the container so it holds only this banner, centred with WRAP_CONTENT layout
            // params.
            adContainer.removeAllViews();

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

            // Android refuses to add a view that already has a parent, so the AdView is detached
            // first. removeAllViews empties that whole previous parent, not just the AdView.
            if (adView.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) adView.getParent();
                parent.removeAllViews();
            }

            adContainer.addView(adView, params);
            notifyCallAdShow(adUnitId, getAdRequestId(responseAd), false);
        } else {
            notifyShowError(adUnitId, AdError2.showError.withMessage("msg : ad not instanceof AdView"));
        }
    }

    @Override
    protected void doShowInterstitialAd(final String adUnitId, final AdResponse responseAd) {
        final Activity activity = getCurActivity();
        if (activity == null) {
            notifyShowError(adUnitId, AdError2.showError.withMessage("activity is null"));
            return;
        }

        Object ad = responseAd.getAd();
        if (ad == null) {
            notifyShowError(adUnitId, AdError2.showError.withMessage("admob：responseAd.getAd() is null"));
            return;
        }

        if (ad instanceof InterstitialAd) {
            final InterstitialAd finalAd = (InterstitialAd) ad;
            // Same flow as app open ads: the callback is registered before show(), and the show
            // call and the confirmed show are reported separately.
            finalAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);

                    final int errorCode = adError.getCode();
                    final String msg = adError.getMessage();
                    notifyShowError(adUnitId, AdError2.showError.withMessage("Admob:errorCode=" + errorCode + "msg : " + msg));
                }

                // Impressions are not reported for interstitials; the show is confirmed through
                // onAdShowedFullScreenContent instead.
                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();

                    ResponseInfo responseInfo = finalAd.getResponseInfo();
                    if (responseInfo != null) {
                        responseInfo.getMediationAdapterClassName();
                    }
                    notifyAdShowReceived(adUnitId, getAdRequestId(responseAd), true);
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    notifyAdClose(adUnitId, getAdRequestId(responseAd));
                }
            });

            finalAd.show(activity);
            notifyCallAdShow(adUnitId, getAdRequestId(responseAd), false);
        } else {
            notifyShowError(adUnitId, AdError2.showError.withMessage("msg : ad not instanceof InterstitialAd"));
        }
    }

    @Override
    protected void doShowNativeAd(String adUnitId, AdResponse responseAd, ViewGroup adContainer, int layoutId) {
        Object ad = responseAd.getAd();
        if (ad == null) {
            notifyShowError(adUnitId, AdError2.showError.withMessage("admob：responseAd.getAd() is null"));
            return;
        }

        if (ad instanceof NativeAd) {
            NativeAd nativeAd = (NativeAd) ad;

            Context context = adContainer.getContext();
            // The lookup uses the container's hash code, so a second show in the same container
            // reuses the layout inflated the first time.
            NativeAdHolder holder = nativeHolders.containsKey(adContainer.hashCode()) ? nativeHolders.get(adContainer.hashCode()) : null;
            //if holder is null, manual inflater native ad layout
            if (holder == null) {
                //inflater layout
                View view = LayoutInflater.from(context.getApplicationContext()).inflate(layoutId, null);
                // The layout's root must be a NativeAdView, otherwise a RuntimeException is
                // thrown. The layout must also contain the media view, because it is used without
                // a null check. The title, body, icon and button views may be missing, since each
                // is checked before it is bound.
                if (view instanceof NativeAdView) {
                    NativeAdView adView = (NativeAdView) view;
                    holder = new NativeAdHolder();
                    holder.adView = adView;

                    //media view of the native layout
                    MediaView adMediaView  = adView.findViewById(R.id.adMediaView);
                    adMediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

                    TextView adDescTv = adView.findViewById(R.id.adDescTv);
                    TextView adTitleTv = adView.findViewById(R.id.adTitleTv);
                    ImageView adIconImg = adView.findViewById(R.id.adIconImg);
                    Button adBtn = adView.findViewById(R.id.adBtn);

                    holder.mediaView = adMediaView;
                    holder.titleView = adTitleTv;
                    holder.descView = adDescTv;
                    holder.iconView = adIconImg;
                    holder.ctaButton = adBtn;

                    nativeHolders.put(adContainer.hashCode(), holder);
                } else {
                    throw new RuntimeException("error, adMob native layout root must is NativeAdView");
                }
            }

            //remove from the old parent before adding it again
            if (holder.adView.getParent() != null) {
                // A reused holder view is usually still attached to this same container, and this
                // call clears that parent before the view is added back.
                ViewGroup parent = (ViewGroup) holder.adView.getParent();
                parent.removeAllViews();
            }

            //set views
            holder.mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);

            // The icon is bound only when the ad supplies one; when it does not, the icon view
            // keeps whatever it showed before.
            if (holder.iconView != null && nativeAd.getIcon() != null) {
                //set custom view
                holder.adView.setIconView(holder.iconView);
                holder.iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
            }

            if (holder.titleView != null) {
                holder.adView.setHeadlineView(holder.titleView);
                holder.titleView.setText(nativeAd.getHeadline());
            }

            if (holder.descView != null) {
                holder.adView.setBodyView(holder.descView);
                holder.descView.setText(nativeAd.getBody());
            }

            if (holder.ctaButton != null) {
                holder.adView.setCallToActionView(holder.ctaButton);
                holder.ctaButton.setText(nativeAd.getCallToAction());
            }

            //bind media view and native ad
            holder.adView.setMediaView(holder.mediaView);
            holder.adView.setNativeAd(nativeAd);

            // The container is forced visible and emptied so that only this native view is shown
            // in it.
            adContainer.setVisibility(View.VISIBLE);
            adContainer.removeAllViews();

            //add to adContainer
            adContainer.addView(holder.adView);
            notifyCallAdShow(adUnitId, getAdRequestId(responseAd), false);
            if (DebugLogger.isEnabled()) {
                adContainer.hashCode();
            }
        } else {
            notifyShowError(adUnitId, AdError2.showError.withMessage("msg : ad not instanceof NativeAd"));
        }
    }

    @Override
    protected void doShowRewardedVideoAd(final String adUnitId, final AdResponse responseAd) {
        final Activity activity = getCurActivity();

        if (activity == null) {
            notifyShowError(adUnitId, AdError2.showError.withMessage("activity is null"));
            return;
        }

        Object ad = responseAd.getAd();
        if (ad == null) {
            notifyShowError(adUnitId, AdError2.showError.withMessage("admob：responseAd.getAd() is null"));
            return;
        }

        if (ad instanceof RewardedAd) {
            RewardedAd finalAd = (RewardedAd) ad;
            // Unlike the interstitial callback, these overrides mostly skip the super calls;
            // reporting is the same.
            finalAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    DebugLogger.isEnabled();
                    notifyAdShowReceived(adUnitId, getAdRequestId(responseAd), true);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    DebugLogger.isEnabled();

                    final int code = adError.getCode();
                    final String msg = adError.getMessage();
                    notifyShowError(adUnitId, AdError2.showError.withMessage("Admob:errorCode=:" + code + "msg : " + msg));
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    DebugLogger.isEnabled();
                    notifyAdClose(adUnitId, getAdRequestId(responseAd));
                }
            });

            // The reward is reported through notifyRewardedVideoCompleted as soon as the SDK
            // grants it, separately from the close event. The reward's type and amount are not
            // passed on.
            finalAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    DebugLogger.isEnabled();
                    notifyRewardedVideoCompleted(adUnitId, getAdRequestId(responseAd));
                }
            });

            notifyCallAdShow(adUnitId, getAdRequestId(responseAd), false);
        } else {
            notifyShowError(adUnitId, AdError2.showError.withMessage("msg : ad not instanceof RewardedAd"));
        }
    }

    @Override
    protected void doShowSplashAd(String adUnitId, AdResponse responseAd, ViewGroup adContainer) {
        // Splash shows are rejected in the same way as splash loads.
        notifyShowError(adUnitId, AdError2.notSupported);
    }

    /**
     * Names the SDK's full-screen activity, so the host can recognise when an ad from this network
     * is on screen.
     */
    @Override
    public HashSet<String> getAdShowActivitySet() {
        HashSet<String> set = new HashSet<>();
        set.add("com.google.android.gms.ads.AdActivity");
        return set;
    }

    @Override
    public String getPlatform() {
        return AdPlatform.ADMOB.name;
    }

    /**
     * testDeviceHashedId and configs are not read. listener.onSuccess runs from the completion
     * callback no matter what status it reports. setAppMuted runs right after initialize is
     * called, without waiting for completion. An exception thrown synchronously is passed to
     * listener.onError with its message.
     */
    @Override
    public void initSdk(Application context, String testDeviceHashedId, Map<String, Object> configs, final InitListener listener) {
        try {
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    String msg = "onInitializationComplete" + " initializationStatus =" + initializationStatus;
                    listener.onSuccess();
                }
            });
            MobileAds.setAppMuted(muted);
        }catch (Exception e){
            e.printStackTrace();
            listener.onError(AdError2.initError.withMessage(e.getMessage()));
            e.toString();
        }
    }

    /**
     * A unit is valid only when mCacheMaps has an entry for it and that entry has not expired. A
     * missing key returns false before get() is called.
     */
    @Override
    public boolean isValid(String adUnitId) {
        if (!mCacheMaps.containsKey(adUnitId)) {
            return false;
        }

        return !mCacheMaps.get(adUnitId).isExpired();
    }

    @Override
    public void muteAd(boolean isMuted) {
        super.muteAd(isMuted);
        // Stores the flag for initSdk; a change made after initialisation is not passed to
        // MobileAds here.
        this.muted = isMuted;
    }

    /**
     * Returns a fixed string rather than reading it from the SDK at runtime.
     */
    @Override
    public String getPlatformVersion() {
        return "21.2.0.41400";
    }
}
