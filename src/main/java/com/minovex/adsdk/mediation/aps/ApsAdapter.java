/*
 * Connects a header-bidding ad library (com.amazon.device.ads) to the MediationAdapter base class,
 * for banners and interstitials only; splash, rewarded and native requests fail at once with
 * NOT_SUPPORTED. Each load has two phases: a DTBAdRequest first gets a bid, and on success the
 * price point is mapped to a price and reported as a bid token. Then a DTBAdView or
 * ApsAdInterstitial is built, its listener is primed with the request id and price, and fetchAd
 * renders the bid info. That listener reports load success with the ad object, and the show
 * methods later read the object back from the AdResponse to attach or display it. initSdk
 * registers the app once, applies testing and logging flags from DebugLogger, and sets explicit
 * consent when it has been granted.
 */
package com.minovex.adsdk.mediation.aps;

import android.app.Activity;
import android.app.Application;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdBannerListener;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdInterstitialListener;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdView;
import com.amazon.device.ads.SDKUtilities;
import com.minovex.adsdk.common.AdLoadRequest;
import com.minovex.adsdk.common.AdPlatform;
import com.minovex.adsdk.common.AdResponse;
import com.minovex.adsdk.common.BannerParams;
import com.minovex.adsdk.common.DebugLogger;
import com.minovex.adsdk.common.InitListener;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.SplashAdListener;
import com.minovex.adsdk.common.AdError2;
import com.minovex.adsdk.common.util.ConsentUtil;

import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

/**
 * Ad validity is read from the inherited mCacheMaps, which this class only reads and never fills.
 */
public class ApsAdapter extends MediationAdapter {
    private static final String TAG = "ADSDK_ApsAdapter";


    @Override
    public void doLoadBannerAd(final String adUnit, final AdLoadRequest requestAd, BannerParams bannerParams) {
        if (isNotSupport()) {
            notifyLoadError(adUnit, getAdRequestId(requestAd), AdError2.NOT_SUPPORTED.withMessage("Aps：Build VERSION is lower than 19"));
            return;
        }

        // Captured before the bid request so the bid-token JSON times the bid round trip; the
        // value is a millisecond difference, e.g. start 1000 and callback at 1350 gives 350.
        final long startRequestingTime = System.currentTimeMillis();
        DTBAdRequest loader = new DTBAdRequest();
        loader.setSizes(new DTBAdSize(320, 50, adUnit));
        loader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                if (DebugLogger.isDebug()) {
                    String s = "Banner DTBAdRequest onFailure:" + adUnit + ":" + adError.getCode() + ":" + adError.getMessage();
                }
                // The library's error code is narrowed to the SDK's own error set by
                // convertAdError.
                notifyLoadError(adUnit, getAdRequestId(requestAd), convertAdError(adUnit, adError.getCode(), adError.getMessage()));
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                try {
                    // This bid info string is what fetchAd later renders; it must come from the
                    // same response as the price point.
                    String bidInfoStr = SDKUtilities.getBidInfo(dtbAdResponse);
                    BannerAdListener listener = new BannerAdListener(adUnit);
                    listener.setRequestId(getAdRequestId(requestAd));
                    String pricePoint = SDKUtilities.getPricePoint(dtbAdResponse);
                    // With no price point, no bid token is sent and the listener's price stays
                    // null, so its later JSON has no ecpm key, because JSONObject.put with a null
                    // value removes the mapping.
                    if (pricePoint != null) {
                        // The price-point string is turned into a numeric price by
                        // PricePointMapping and autoboxed into the listener's Double.
                        double price = PricePointMapping.getInstance().getPrice(pricePoint);
                        listener.setPricePoint(price);
                        notifyBidTokenLoadSuccess(adUnit, getAdRequestId(requestAd), getJsonObject(adUnit, price, startRequestingTime));
                    }

                    // For banners the activity is needed only for recordLoadWithActivityUnit; the
                    // view itself is built on the application context.
                    Activity activity = getCurActivity();
                    if (activity == null) {
                        notifyLoadError(adUnit, getAdRequestId(requestAd), AdError2.UNKNOWN.withMessage("activity is null"));
                        return;
                    }

                    DTBAdView view = new DTBAdView(getApplicationCtx(), listener);
                    // Stored on the request before fetchAd so that destroyLoadingAd can find and
                    // destroy the view if the load is abandoned.
                    requestAd.setAd(view);
                    view.fetchAd(bidInfoStr);
                    recordLoadWithActivityUnit(activity, adUnit);
                } catch (Exception ex) {
                    notifyLoadError(adUnit, getAdRequestId(requestAd), AdError2.UNKNOWN.withMessage("Couldn't construct DTBAdView"));
                }
            }
        });

        notifyBidRequest(adUnit, getAdRequestId(requestAd));
    }

    @Override
    public void doLoadInterstitialAd(final String adUnit, final AdLoadRequest requestAd) {
        if (isNotSupport()) {
            notifyLoadError(adUnit, getAdRequestId(requestAd), AdError2.NOT_SUPPORTED.withMessage("Aps：Build VERSION is lower than 19"));
            return;
        }

        final long startRequestingTime = System.currentTimeMillis();
        DTBAdRequest loader = new DTBAdRequest();
        // Uses the library's interstitial size for the unit instead of fixed dimensions.
        loader.setSizes(new DTBAdSize.DTBInterstitialAdSize(adUnit));
        loader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                if (DebugLogger.isDebug()) {
                    String s = "Interstitial DTBAdRequest onFailure:" + adUnit + ":" + adError.getCode() + ":" + adError.getMessage();
                }
                notifyLoadError(adUnit, getAdRequestId(requestAd), convertAdError(adUnit, adError.getCode(), adError.getMessage()));
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                String bidInfoStr = SDKUtilities.getBidInfo(dtbAdResponse);
                InterstitialAdListener listener = new InterstitialAdListener(adUnit);
                listener.setRequestId(getAdRequestId(requestAd));
                String pricePoint = SDKUtilities.getPricePoint(dtbAdResponse);
                if (pricePoint != null) {
                    double price = PricePointMapping.getInstance().getPrice(pricePoint);
                    listener.setPricePoint(price);
                    notifyBidTokenLoadSuccess(adUnit, getAdRequestId(requestAd), getJsonObject(adUnit, price, startRequestingTime));
                }
                // Unlike the banner path, this check is outside the try, and the activity is
                // passed into the interstitial's constructor.
                Activity activity = getCurActivity();
                if (activity == null) {
                    notifyLoadError(adUnit, getAdRequestId(requestAd), AdError2.UNKNOWN.withMessage("activity is null"));
                    return;
                }

                try {
                    ApsAdInterstitial view = new ApsAdInterstitial(activity, listener);
                    // Must be set before fetchAd so that onAdLoaded hands this interstitial, not
                    // the rendered View, to notifyLoadSuccess.
                    listener.setDtbAdInterstitial(view);
                    view.fetchAd(bidInfoStr);
                    recordLoadWithActivityUnit(activity, adUnit);
                } catch (Exception ex) {
                    notifyLoadError(adUnit, getAdRequestId(requestAd), AdError2.UNKNOWN.withMessage("Couldn't construct ApsAdInterstitial"));
                }
            }
        });

        notifyBidRequest(adUnit, getAdRequestId(requestAd));
    }

    @Override
    public void doLoadSplashAd(String adUnit, AdLoadRequest requestAd, SplashAdListener splashAdListener) {
        // Unsupported formats are reported as load errors at once, with no request sent.
        notifyLoadError(adUnit, getAdRequestId(requestAd), AdError2.NOT_SUPPORTED);
    }

    @Override
    public void doLoadRewardedVideoAd(String adUnit, AdLoadRequest requestAd) {
        notifyLoadError(adUnit, getAdRequestId(requestAd), AdError2.NOT_SUPPORTED);
    }

    @Override
    public void doLoadNativeAd(String adUnit, AdLoadRequest requestAd) {
        notifyLoadError(adUnit, getAdRequestId(requestAd), AdError2.NOT_SUPPORTED);
    }

    @Override
    protected void doShowBannerAd(String adUnit, AdResponse responseAd, ViewGroup container) {
        if (isNotSupport()) {
            notifyShowError(adUnit, AdError2.NOT_SUPPORTED.withMessage("Aps：Build VERSION is lower than 19"));
            return;
        }

        Object object = responseAd.getAd();
        if (object == null) {
            notifyShowError(adUnit, AdError2.NULL_AD.withMessage("Aps：responseAd.getAd() is null"));
            return;
        }

        if (object instanceof DTBAdView) {
            // The cast to WebView succeeds only because DTBAdView is a WebView subclass.
            WebView view = (WebView) object;
            container.setVisibility(View.VISIBLE);
            container.removeAllViews();
            // Detaching the view from any earlier parent is required, since addView throws
            // IllegalStateException for a view that already has a parent.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeAllViews();
            }
            // The banner keeps its own size and is centred in the container.
            container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            notifyCallAdShow(adUnit, getAdRequestId(responseAd), false);
        }
    }

    @Override
    protected void doShowInterstitialAd(String adUnit, AdResponse responseAd) {
        if (isNotSupport()) {
            notifyShowError(adUnit, AdError2.NOT_SUPPORTED.withMessage("Aps：Build VERSION is lower than 19"));
            return;
        }

        Object object = responseAd.getAd();
        if (object == null) {
            notifyShowError(adUnit, AdError2.NULL_AD.withMessage("Aps：responseAd.getAd() is null"));
            return;
        }

        if (object instanceof ApsAdInterstitial) {
            ((ApsAdInterstitial) object).show(getApplicationCtx());
            notifyCallAdShow(adUnit, getAdRequestId(responseAd), false);
            DebugLogger.isDebug();
        }
    }

    @Override
    protected void doShowRewardedVideoAd(String adUnit, AdResponse responeAd) {
        notifyShowError(adUnit, AdError2.NOT_SUPPORTED);
    }

    @Override
    protected void doShowSplashAd(String adUnit, AdResponse responseAd, ViewGroup parent) {
        notifyShowError(adUnit, AdError2.NOT_SUPPORTED);
    }

    @Override
    protected void doShowNativeAd(String adUnit, AdResponse responseAd, ViewGroup adContainer, int adMinHeight) {
        notifyShowError(adUnit, AdError2.NOT_SUPPORTED);
    }


    @Override
    public HashSet<String> getAdShowActivitySet() {
        // Builds a new set on each call that holds the class names of the library's full-screen ad
        // activities.
        HashSet<String> activitySet = new HashSet<>();
        activitySet.add("com.amazon.device.ads.DTBInterstitialActivity");
        activitySet.add("com.amazon.device.ads.DTBAdActivity");
        return activitySet;
    }

    @Override
    public boolean isValid(String adUnit) {
        // A unit with no cached entry is invalid; otherwise validity depends only on whether the
        // cached entry has expired.
        if (!mCacheMaps.containsKey(adUnit)) {
            return false;
        }

        return !mCacheMaps.get(adUnit).isExpired();
    }

    @Override
    public String getPlatform() {
        return AdPlatform.APS.name;
    }


    @Override
    public void destroy(AdResponse responseAd) {
        Object object = responseAd.getAd();
        if (object == null) {
            return;
        }

        // Only banner views are destroyed here; other ad objects are left alone.
        if (object instanceof DTBAdView) {
            ((DTBAdView) object).destroy();
        }
    }

    @Override
    public void destroyLoadingAd(AdLoadRequest requestAd) {
        // Base-class cleanup runs first, then any DTBAdView stored by doLoadBannerAd is destroyed.
        super.destroyLoadingAd(requestAd);
        Object object = requestAd.getAd();
        if (object == null) {
            return;
        }

        if (object instanceof DTBAdView) {
            ((DTBAdView) object).destroy();
        }
    }

    @Override
    public void initSdk(Application application, String appId, Map<String, Object> map, InitListener listener) {
        if (isNotSupport()) {
            listener.onFailure(AdError2.INIT_FAILED.withMessage("Aps init fail: Build VERSION is lower than 19"));
            return;
        }

        // Once the library is initialized, success is returned at once, so the testing, logging
        // and consent settings below are not applied again.
        if (AdRegistration.isInitialized()) {
            listener.onSuccess();
            return;
        }

        // Registers the app id with the library; the returned instance is not kept.
        AdRegistration.getInstance(appId, application);
        AdRegistration.enableTesting(DebugLogger.isTestMode());
        AdRegistration.enableLogging(DebugLogger.isDebug());

        if (ConsentUtil.isConsentGranted(application)) {
            // Consent is set in a posted runnable, so listener.onSuccess below may fire before the
            // consent status has been applied.
            DebugLogger.post(new Runnable() {
                @Override
                public void run() {
                    AdRegistration.setConsentStatus(AdRegistration.ConsentStatus.EXPLICIT_YES);
                }
            });
        }
        listener.onSuccess();
    }

    private boolean isNotSupport() {
        return false;
    }

    /**
     * One instance per interstitial load; the request id, price and interstitial are set after
     * construction, between bid success and fetchAd.
     */
    class InterstitialAdListener implements DTBAdInterstitialListener {
        final String mAdUnitId;
        String mRequestId;
        Double mPricePoint;
        long mStartRequestingTime;
        ApsAdInterstitial mDtbAdInterstitial;

        public InterstitialAdListener(String adUnitId) {
            this.mAdUnitId = adUnitId;
            // Set when the listener is built after the bid succeeds, so the cost_seconds sent on
            // load measures render time, not bid time.
            mStartRequestingTime = System.currentTimeMillis();
        }


        @Override
        public void onAdLoaded(View view) {
            DebugLogger.isDebug();
            // The bid-load report is sent before the load success, with the price set at bid time
            // or null.
            notifyBidLoadSuccess(mAdUnitId, getJsonObject(mAdUnitId, mPricePoint, mStartRequestingTime));
            notifyLoadSuccess(mAdUnitId, mRequestId, mDtbAdInterstitial);
        }

        @Override
        public void onAdFailed(View view) {
            DebugLogger.isDebug();
            notifyLoadError(mAdUnitId, mRequestId, AdError2.UNKNOWN);
        }

        @Override
        public void onAdClicked(View view) {

        }

        @Override
        public void onAdLeftApplication(View view) {
            DebugLogger.isDebug();
            // Interstitial clicks are reported from leaving the application, since onAdClicked
            // does nothing.
            notifyAdClick(mAdUnitId, mRequestId);
        }

        @Override
        public void onAdClosed(View view) {
            DebugLogger.isDebug();
            notifyAdClose(mAdUnitId, mRequestId);
        }

        @Override
        public void onAdOpen(View view) {
            DebugLogger.isDebug();
            // The interstitial opening counts as the show being received.
            notifyAdShowReceived(mAdUnitId, mRequestId, true);
        }

        @Override
        public void onImpressionFired(View view) {
            DebugLogger.isDebug();

        }

        public void setRequestId(String mRequestId) {
            this.mRequestId = mRequestId;
        }

        public void setPricePoint(Double pricePoint) {
            this.mPricePoint = pricePoint;
        }


        public void setDtbAdInterstitial(ApsAdInterstitial dtbAdInterstitial) {
            this.mDtbAdInterstitial = dtbAdInterstitial;
        }
    }

    /**
     * Unlike the interstitial listener, it reports a click when the ad opens, a show on the
     * impression and nothing on close.
     */
    class BannerAdListener implements DTBAdBannerListener {
        final String mAdUnitId;
        String mRequestId;
        Double mPricePoint;
        long mStartRequestingTime;

        public BannerAdListener(String adUnitId) {
            this.mAdUnitId = adUnitId;
            mStartRequestingTime = System.currentTimeMillis();
        }

        @Override
        public void onAdLoaded(View view) {
            DebugLogger.isDebug();
            notifyBidLoadSuccess(mAdUnitId, getJsonObject(mAdUnitId, mPricePoint, mStartRequestingTime));
            // The rendered view becomes the loaded ad, the same DTBAdView that doShowBannerAd
            // later attaches.
            notifyLoadSuccess(mAdUnitId, mRequestId, view);
        }

        @Override
        public void onAdFailed(View view) {
            DebugLogger.isDebug();
            notifyLoadError(mAdUnitId, mRequestId, AdError2.UNKNOWN);
        }

        @Override
        public void onAdClicked(View view) {
        }

        @Override
        public void onAdLeftApplication(View view) {
        }

        @Override
        public void onAdOpen(View view) {
            DebugLogger.isDebug();
            notifyAdClick(mAdUnitId, mRequestId);
        }

        @Override
        public void onImpressionFired(View view) {
            DebugLogger.isDebug();
            notifyAdShowReceived(mAdUnitId, mRequestId, true);

        }

        public void setRequestId(String mRequestId) {
            this.mRequestId = mRequestId;
        }

        public void setPricePoint(Double pricePoint) {
            this.mPricePoint = pricePoint;
        }

        @Override
        public void onAdClosed(View view) {
            DebugLogger.isDebug();
        }
    }

    /**
     * Only NO_FILL, NETWORK_ERROR and NETWORK_TIMEOUT map to matching SDK errors; any other code
     * falls through to UNKNOWN with the code and message put into its text.
     */
    public static AdError2 convertAdError(String adunitId, AdError.ErrorCode errorCode, String message) {
        if (DebugLogger.isDebug()) {
            String s = "onLoadFail: " + adunitId + ": " + errorCode;
        }
        switch (errorCode) {
            case NO_FILL:
                return AdError2.NO_FILL;

            case NETWORK_ERROR:
                return AdError2.NETWORK_ERROR;

            case NETWORK_TIMEOUT:
                return AdError2.NETWORK_TIMEOUT;
        }
        // For a code outside the three cases, the message reads "aps:errorCode=" plus the code,
        // then ":msg=" plus the library's message.
        return AdError2.UNKNOWN.withMessage("aps:errorCode=" + errorCode + ":msg=" + message);
    }

    /**
     * Builds the bid report with the unit, price, winning bidder and elapsed time since startTime.
     */
    JSONObject getJsonObject(String adUnit, Double price, long startTime) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adunitid", adUnit);
            jsonObject.put("ecpm", price);
            jsonObject.put("winbidder", AdPlatform.APS.name);
            jsonObject.put("cost_seconds", (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String getPlatformVersion() {
        // Reports a fixed string as the platform version; it is not read from the library at run
        // time.
        return "9.5.6.41400";
    }
}
