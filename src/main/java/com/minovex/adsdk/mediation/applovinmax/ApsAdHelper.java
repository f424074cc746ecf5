/*
 * Requests Amazon APS bids for banner, interstitial and rewarded slots and reports the outcome
 * through an ApsLoadCallback. getApsAdUnitId picks the APS unit id out of a parameter map by ad
 * type. Each load method then checks isApsUnavailable: it either calls onSkipped without sending
 * any request, or builds one DTBAdSize, sends a DTBAdRequest and relays onSuccess or onFailure.
 * Callbacks may be null, so each relay checks first. All members are static and keep no state
 * between calls.
 */
package com.minovex.adsdk.mediation.applovinmax;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdkUtils;

import model.AdType;
import model.BannerSize;

import util.AdLog;

import java.util.Map;

class ApsAdHelper {

    /**
     * Reuses the APS success and failure callbacks and adds onSkipped, so a caller can tell a
     * request that was never sent from one that was sent and failed.
     */
    interface ApsLoadCallback extends DTBAdCallback {
        /**
         * APS 未初始化或 adUnitId 为空时未请求广告
         */
        void onSkipped();
    }

    /**
     * Maps INTERSTITIAL, REWARDED and BANNER to the keys apsInterId, apsRewardId and apsBannerId;
     * any other type, a missing key or a stored null yields null. The value is cast to String, so
     * a non-String value under the key throws ClassCastException, and params must not be null.
     */
    public static String getApsAdUnitId(AdType adType, Map<String, Object> params) {
        if (adType == AdType.INTERSTITIAL) {
            return params.containsKey("apsInterId") ? (String) params.get("apsInterId") : null;
        } else if (adType == AdType.REWARDED) {
            return params.containsKey("apsRewardId") ? (String) params.get("apsRewardId") : null;
        }
        if (adType == AdType.BANNER) {
            return params.containsKey("apsBannerId") ? (String) params.get("apsBannerId") : null;
        }
        return null;
    }

    public static void loadApsBanner(String adUnitId, BannerSize bannerSize, ApsLoadCallback loadCallback) {
        AdLog.log("ADSDK_ApplovinMax_Aps", "Banner load start");
        // A null or empty id, or an uninitialised AdRegistration, ends the call here with
        // onSkipped and no network request.
        if (isApsUnavailable(adUnitId)) {
            if (AdLog.isEnabled()) {
                // The reason checks the id first, so when the id is empty and APS is also
                // uninitialised the log reports only the empty id.
                AdLog.log("ADSDK_ApplovinMax_Aps", "Banner not load, " + (TextUtils.isEmpty(adUnitId) ? "aps adUnitId is empty" : "aps init fail"));
            }
            if (loadCallback != null) {
                loadCallback.onSkipped();
            }
            return;
        }
        if (AdLog.isEnabled()) {
            AdLog.log("ADSDK_ApplovinMax_Aps", "Banner DTBAdRequest start：" + adUnitId);
        }

        DTBAdSize dtbAdSize;
        // HEIGHT_LARGE asks for a 300x250 slot; every other BannerSize takes the width and height
        // of MAX's standard BANNER format.
        if (bannerSize == BannerSize.HEIGHT_LARGE) {
            dtbAdSize = new DTBAdSize(300, 250, adUnitId);
        } else {
            AppLovinSdkUtils.Size size = MaxAdFormat.BANNER.getSize();
            dtbAdSize = new DTBAdSize(size.getWidth(), size.getHeight(), adUnitId);
        }

        DTBAdRequest adLoader = new DTBAdRequest();
        adLoader.setSizes(dtbAdSize);
        // The anonymous callback only logs and forwards, so loadCallback receives the same AdError
        // or DTBAdResponse object the APS SDK delivered.
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {
                if (AdLog.isEnabled()) {
                    AdLog.log("ADSDK_ApplovinMax_Aps", "Banner DTBAdCallback onFailure：" + adError.getCode() + " " + adError.getMessage());
                }
                if (loadCallback != null) {
                    loadCallback.onFailure(adError);
                }
            }

            @Override
            public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                if (AdLog.isEnabled()) {
                    AdLog.log("ADSDK_ApplovinMax_Aps", "Banner DTBAdCallback onSuccess");
                }
                if (loadCallback != null) {
                    loadCallback.onSuccess(dtbAdResponse);
                }
            }
        });

    }

    public static void loadApsInterstitial(String adUnitId, ApsLoadCallback loadCallback) {
        AdLog.log("ADSDK_ApplovinMax_Aps", "Inter load start");
        if (isApsUnavailable(adUnitId)) {
            if (AdLog.isEnabled()) {
                AdLog.log("ADSDK_ApplovinMax_Aps", "Inter not load, " + (TextUtils.isEmpty(adUnitId) ? "aps adUnitId is empty" : "aps init fail"));
            }
            if (loadCallback != null) {
                loadCallback.onSkipped();
            }
            return;
        }

        if (AdLog.isEnabled()) {
            AdLog.log("ADSDK_ApplovinMax_Aps", "Inter DTBAdRequest start：" + adUnitId);
        }

        // Interstitials request a 320x480 video slot through DTBVideo; rewarded loads use the same
        // size.
        DTBAdSize dtbAdSize = new DTBAdSize.DTBVideo(320, 480, adUnitId);
        DTBAdRequest adLoader = new DTBAdRequest();
        adLoader.setSizes(dtbAdSize);
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {
                if (AdLog.isEnabled()) {
                    AdLog.log("ADSDK_ApplovinMax_Aps", "Inter DTBAdCallback onFailure：" + adError.getCode() + " " + adError.getMessage());
                }
                if (loadCallback != null) {
                    loadCallback.onFailure(adError);
                }
            }

            @Override
            public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                if (AdLog.isEnabled()) {
                    AdLog.log("ADSDK_ApplovinMax_Aps", "Inter DTBAdCallback onSuccess");
                }
                if (loadCallback != null) {
                    loadCallback.onSuccess(dtbAdResponse);
                }
            }
        });
    }

    public static void loadApsRewarded(String adUnitId, ApsLoadCallback loadCallback) {
        AdLog.log("ADSDK_ApplovinMax_Aps", "Reward load start");
        // Same skip rule as the banner and interstitial loads: onSkipped is called and no
        // DTBAdRequest is built.
        if (isApsUnavailable(adUnitId)) {
            if (AdLog.isEnabled()) {
                AdLog.log("ADSDK_ApplovinMax_Aps", "Reward not load, " + (TextUtils.isEmpty(adUnitId) ? "aps adUnitId is empty" : "aps init fail"));
            }
            if (loadCallback != null) {
                loadCallback.onSkipped();
            }
            return;
        }
        if (AdLog.isEnabled()) {
            AdLog.log("ADSDK_ApplovinMax_Aps", "Reward DTBAdRequest start：" + adUnitId);
        }
        DTBAdSize dtbAdSize = new DTBAdSize.DTBVideo(320, 480, adUnitId);
        DTBAdRequest adLoader = new DTBAdRequest();
        adLoader.setSizes(dtbAdSize);
        adLoader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {
                if (AdLog.isEnabled()) {
                    AdLog.log("ADSDK_ApplovinMax_Aps", "Reward DTBAdCallback onFailure：" + adError.getCode() + " " + adError.getMessage());
                }
                if (loadCallback != null) {
                    loadCallback.onFailure(adError);
                }
            }

            @Override
            public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                if (AdLog.isEnabled()) {
                    AdLog.log("ADSDK_ApplovinMax_Aps", "Reward DTBAdCallback onSuccess");
                }
                if (loadCallback != null) {
                    loadCallback.onSuccess(dtbAdResponse);
                }
            }
        });
    }

    /**
     * True when AdRegistration is not initialised or the id is null or empty; TextUtils.isEmpty
     * treats null as empty, so a null id from getApsAdUnitId lands here.
     */
    private static boolean isApsUnavailable(String adUnitId) {
        return !AdRegistration.isInitialized() || TextUtils.isEmpty(adUnitId);
    }
}
