/*
 * Static helpers that translate mediation banner sizes and AppLovin error codes into their
 * AppLovin and SDK counterparts.
 */
package com.minovex.adsdk.mediation.applovin;

import com.applovin.sdk.AppLovinAdSize;
import com.minovex.adsdk.common.AdErrorCodes.AdError2;
import com.minovex.adsdk.common.BannerParams;

public class Utils {

    /**
     * Small maps to BANNER, medium to LEADER and large to MREC; null or any other value keeps the
     * BANNER default.
     */
    public static AppLovinAdSize getAdSize(BannerParams bannerParams) {
        AppLovinAdSize appLovinAdSize = AppLovinAdSize.BANNER;
        if (bannerParams == BannerParams.HEIGHT_SMALL) {
            appLovinAdSize = AppLovinAdSize.BANNER;
        } else if (bannerParams == BannerParams.HEIGHT_MEDIUM) {
            appLovinAdSize = AppLovinAdSize.LEADER;
        } else if (bannerParams == BannerParams.HEIGHT_LARGE) {
            appLovinAdSize = AppLovinAdSize.MREC;
        }
        return appLovinAdSize;
    }


    /**
     * Maps an AppLovin error code to an SDK error.
     */
    public static AdError2 converAdError(int error) {
        if (error == 204) {
            return AdError2.NO_FILL;
        }
        if (error == -22) {
            return AdError2.SDK_DISABLED;
        }
        // Any unmapped code becomes PLATFORM_ERROR carrying that code, so -1 gives the message
        // "applovin:errorCode=-1".
        return AdError2.PLATFORM_ERROR.withMessage("applovin:errorCode=" + error);
    }
}
