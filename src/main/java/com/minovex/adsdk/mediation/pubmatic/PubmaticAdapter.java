/*
 * Connects the mediation framework to the PubMatic SDK for interstitial and banner ads, while
 * rewarded, splash and native requests fail at once with UNSUPPORTED. initSdk must run first: it
 * stores the Application, the publisher id and the numeric profile id that both load paths pass to
 * the SDK, and hands h_2.i().j a c object built from the package name. Each load sets a listener
 * that turns SDK callbacks into base class notify calls, keeps the SDK object on the
 * AdLoadRequest, and reports a network request. Show methods cast the object back out of the
 * AdResponse, and destroy and destroyLoadingAd release it by its runtime type.
 */
package com.minovex.adsdk.mediation.pubmatic;

import android.app.Application;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.minovex.adsdk.common.AdLoadRequest;
import com.minovex.adsdk.common.AdPlatform;
import com.minovex.adsdk.common.AdResponse;
import com.minovex.adsdk.common.BannerParams;
import com.minovex.adsdk.common.DebugLogger;
import com.minovex.adsdk.common.InitListener;
import com.minovex.adsdk.common.MediationAdapter;
import com.minovex.adsdk.common.SplashAdListener;
import com.minovex.adsdk.common.AdError2;
import com.pubmatic.sdk.common.f_2;
import com.pubmatic.sdk.common.h_2;
import com.pubmatic.sdk.common.l.c;
import com.pubmatic.sdk.common.log.POBLog;
import com.pubmatic.sdk.openwrap.a.b;
import com.pubmatic.sdk.openwrap.banner.POBBannerView;

import java.net.URL;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

public class PubmaticAdapter extends MediationAdapter {

    /**
     * Set by initSdk; doShowBannerAd reads its display metrics, so showing a banner before initSdk
     * throws NullPointerException.
     */
    private Application application;
    /**
     * Passed to every interstitial and banner load; it stays empty until initSdk copies the
     * mediation adapter id into it.
     */
    private String publisherId = "";
    /**
     * Parsed from the appKey config entry; it stays 0 when the entry is missing, is not a String,
     * or is empty.
     */
    private int profileId = 0;

    /**
     * Maps an SDK error by the code from error.b(): 1002 becomes NO_FILL, 1003 becomes TIMEOUT,
     * and any other code becomes LOAD_FAILED with code and message, e.g. code 1001 with message
     * "x" gives "pubmatic: errorCode=1001   msg =  x". Both load and show failures use it.
     */
    public static AdError2 toAdError(String adUnitId, f_2 error) {

        if (DebugLogger.isDebug()) {
            String.format(Locale.US, "load fail: %s: errorcode=%d, msg =%s", adUnitId,
                    error.b(), error.c());
        }
        if (error.b() == 1002) {
            return AdError2.NO_FILL;
        } else if (error.b() == 1003) {
            return AdError2.TIMEOUT;
        } else {
            return AdError2.LOAD_FAILED.withMessage("pubmatic: errorCode=" + error.b()
                    + "   msg =  " + error.c());
        }
    }

    @Override
    public String getPlatform() {
        return AdPlatform.PUBMATIC.name;
    }

    @Override
    public HashSet<String> getAdShowActivitySet() {
        // A new set is built on each call, so changes a caller makes to it do not carry over.
        HashSet<String> set = new HashSet<>();
        set.add("com.pubmatic.sdk.webrendering.mraid.POBVideoPlayerActivity");
        set.add("com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity");
        set.add("com.pubmatic.sdk.common.browser.POBInternalBrowserActivity");
        return set;
    }

    @Override
    public void initSdk(Application application, String mediationAdapterId,
            Map<String, Object> configMap, InitListener listener) {
        this.application = application;
        // SDK logging follows the framework debug flag: Debug when on, Off otherwise.
        POBLog.setLogLevel(DebugLogger.isDebug() ? com.pubmatic.sdk.common.a.Debug
                : com.pubmatic.sdk.common.a.Off);
        try {
            // Stored before the appKey is parsed, so it keeps its value even when that parse
            // throws.
            publisherId = mediationAdapterId;
            if (configMap != null) {
                Object appKeyObj = configMap.get("appKey");
                if (appKeyObj instanceof String && !TextUtils.isEmpty((String) appKeyObj)) {
                    String appKey = (String) appKeyObj;
                    // Integer.valueOf throws NumberFormatException for a key such as "abc"; the
                    // catch below then reports INIT_FAILED and onSuccess is never called.
                    profileId = Integer.valueOf(appKey);
                }
            }
            c pobPubInfo = new c();
            String pkName = application.getPackageName();
            // With an empty package name no URL is set on c before it goes to the SDK; a malformed
            // URL would throw and end in the catch below.
            if (!TextUtils.isEmpty(pkName)) {
                pobPubInfo
                        .b(new URL("https://play.google.com/store/apps/details?id=" + pkName
                                + "&hl=en"));
            }
            // Runs before onSuccess, so any load the framework starts after initialisation comes
            // after this call.
            h_2.i().j(pobPubInfo);
            listener.onSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(AdError2.INIT_FAILED.withMessage(e.getMessage()));
        }
    }

    /**
     * For a POBBannerView, W (which receives the event listener in doLoadBannerAd) is given null
     * before B() is called; for a b, r() is called. A null response and any other object type are
     * ignored.
     */
    @Override
    public void destroy(AdResponse adResponse) {
        if (adResponse == null) {
            return;
        }
        Object adObj = adResponse.getAdObject();
        if (adObj instanceof POBBannerView) {
            POBBannerView pobBannerView = (POBBannerView) adObj;
            pobBannerView.W(null);
            pobBannerView.B();
        } else if (adObj instanceof b) {
            b pobInterstitial = (b) adObj;
            pobInterstitial.r();
        }
    }

    @Override
    public void destroyLoadingAd(AdLoadRequest loadRequest) {
        if (loadRequest == null) {
            return;
        }
        Object adObj = loadRequest.getAdObject();
        if (adObj instanceof POBBannerView) {
            POBBannerView pobBannerView = (POBBannerView) adObj;
            pobBannerView.W(null);
            pobBannerView.B();
        } else if (adObj instanceof b) {
            b pobInterstitial = (b) adObj;
            pobInterstitial.r();
        }
    }

    @Override
    public boolean isValid(String adUnitId) {
        if (!mCacheMaps.containsKey(adUnitId)) {
            return false;
        }
        AdResponse adResponse = mCacheMaps.get(adUnitId);
        Object adObject = adResponse.getAdObject();
        if (adResponse.isExpired()) {
            return false;
        }
        if (adObject instanceof b) {
            return ((b) adObject).z();
        }
        return true;
    }

    @Override
    public String getPlatformVersion() {
        return "2.7.1.41400";
    }

    @Override
    public void doLoadInterstitialAd(String adUnitId, final AdLoadRequest request) {
        // Built with the application context, the publisher id and profile id from initSdk, and
        // the unit id.
        final b pobInterstitial = new b(getApplicationCtx(), publisherId, profileId,
                adUnitId);
        pobInterstitial.H(new b.a() {
            @Override
            public void a(b pobInterstitial) {
                DebugLogger.isDebug();
                notifyAdClick(adUnitId, getAdRequestId(request));
            }

            @Override
            public void b(b pobInterstitial) {
                DebugLogger.isDebug();
                notifyAdClose(adUnitId, getAdRequestId(request));
            }

            @Override
            public void c(b pobInterstitial) {
                DebugLogger.isDebug();
                // Calls the base class destroy(String) with the unit id, not the
                // destroy(AdResponse) of this class.
                destroy(adUnitId);
            }

            @Override
            public void d(b pobInterstitial, f_2 error) {
                if (DebugLogger.isDebug()) {
                    error.c();
                }
                // Load failures carry the request id and the mapped error, so 1002 reaches the
                // framework as NO_FILL.
                notifyLoadError(adUnitId, getAdRequestId(request),
                        toAdError(adUnitId, error));
            }

            @Override
            public void e(b pobInterstitial, f_2 error) {
                if (DebugLogger.isDebug()) {
                    error.c();
                }
                // Show failures go through notifyShowError, which takes no request id.
                notifyShowError(adUnitId, toAdError(adUnitId, error));

            }

            @Override
            public void f(b pobInterstitial) {
                DebugLogger.isDebug();
                notifyAdShowReceived(adUnitId, getAdRequestId(request), true);
            }

            @Override
            public void g(b pobInterstitial) {
                // The object handed to this callback is the one cached and later cast back in
                // doShowInterstitialAd.
                notifyLoadSuccess(adUnitId, getAdRequestId(request), pobInterstitial);
            }

            @Override
            public void h(b pobInterstitial) {
                DebugLogger.isDebug();
            }
        });
        // Stored on the request before C() starts the load, so destroyLoadingAd can reach it while
        // the load is in flight.
        request.setAdObject(pobInterstitial);
        pobInterstitial.C();
        notifyNetworkRequest(adUnitId, getAdRequestId(request));
    }

    @Override
    public void doLoadRewardedVideoAd(String adUnitId, AdLoadRequest request) {
        // Fails at once with UNSUPPORTED; no SDK object is created and no network request is
        // reported.
        notifyLoadError(adUnitId, getAdRequestId(request),
                AdError2.UNSUPPORTED);
    }

    @Override
    public void doLoadBannerAd(final String adUnitId, final AdLoadRequest request,
            BannerParams params) {
        // Created with the application context and no attribute set; ids, unit id and
        // com.pubmatic.sdk.common.b.c are given to L before the listener is set.
        final POBBannerView bannerView = new POBBannerView(getApplicationCtx(), null,
                0);
        bannerView.L(publisherId, profileId,
                adUnitId, com.pubmatic.sdk.common.b.c);
        bannerView.W(new POBBannerView.a() {
            @Override
            public void a(POBBannerView pobBannerView) {
                DebugLogger.isDebug();
                notifyAdClick(adUnitId, getAdRequestId(request));
            }

            @Override
            public void b(POBBannerView pobBannerView) {
                DebugLogger.isDebug();
            }

            @Override
            public void c(POBBannerView pobBannerView, f_2 error) {
                notifyLoadError(adUnitId, getAdRequestId(request),
                        toAdError(adUnitId, error));
            }

            @Override
            public void d(POBBannerView pobBannerView) {
                DebugLogger.isDebug();
            }

            @Override
            public void e(POBBannerView pobBannerView) {
                // Reports the outer bannerView, the same object stored on the request in the
                // runnable below.
                notifyLoadSuccess(adUnitId, getAdRequestId(request), bannerView);
            }

            @Override
            public void f(POBBannerView pobBannerView) {
                DebugLogger.isDebug();
            }
        });
        // P() and setAdObject are handed to DebugLogger.runOnUiThread, while notifyNetworkRequest
        // below does not wait for them.
        DebugLogger.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bannerView.P();
                request.setAdObject(bannerView);
            }
        });
        notifyNetworkRequest(adUnitId, getAdRequestId(request));
    }

    @Override
    public void doLoadSplashAd(String adUnitId, AdLoadRequest request,
            SplashAdListener listener) {
        notifyLoadError(adUnitId, getAdRequestId(request),
                AdError2.UNSUPPORTED);
    }

    @Override
    public void doLoadNativeAd(String adUnitId, AdLoadRequest request) {
        notifyLoadError(adUnitId, getAdRequestId(request),
                AdError2.UNSUPPORTED);
    }


    @Override
    protected void doShowBannerAd(String s, AdResponse adResponse, ViewGroup viewGroup) {
        POBBannerView pobBannerView = (POBBannerView) adResponse.getAdObject();
        viewGroup.setVisibility(View.VISIBLE);
        viewGroup.removeAllViews();
        // The height is 50dp in pixels; for example, it is 100px at density 2.0. The width wraps
        // the content and the banner is centred.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0f,
                application.getResources().getDisplayMetrics());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, height, Gravity.CENTER);
        // A view can have only one parent and addView throws IllegalStateException otherwise, so
        // the earlier parent is emptied first.
        if (pobBannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) pobBannerView.getParent()).removeAllViews();
        }
        viewGroup.addView(pobBannerView, layoutParams);
        notifyCallAdShow(s, getAdRequestId(adResponse), true);
    }

    @Override
    protected void doShowInterstitialAd(String adUnitId, AdResponse adResponse) {
        b pobInterstitial = (b) adResponse.getAdObject();
        // I() is called on the cached object without an Activity, and the show call is reported
        // right after, with false.
        pobInterstitial.I();
        notifyCallAdShow(adUnitId, getAdRequestId(adResponse), false);
    }

    @Override
    protected void doShowRewardedVideoAd(String adUnitId, AdResponse adResponse) {
        notifyShowError(adUnitId, AdError2.UNSUPPORTED);
    }

    @Override
    protected void doShowSplashAd(String adUnitId, AdResponse adResponse, ViewGroup container) {
        notifyShowError(adUnitId, AdError2.UNSUPPORTED);
    }

    @Override
    protected void doShowNativeAd(String adUnitId, AdResponse adResponse, ViewGroup container,
            int type) {
        notifyShowError(adUnitId, AdError2.UNSUPPORTED);
    }
}
