/*
 * Builds the AppLovin task for an ad type. ADTaskFactory finds this method by name and parameter
 * types, so renaming it or changing its parameters makes that lookup fail.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask;

import com.minovex.adsdk.adsdk_lib.impl.AdGroupImpl;
import com.minovex.adsdk.adsdk_lib.impl.adtask.banner.AppLovinBannerTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial.AppLovinInterstitialTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.reward.AppLovinRewardTask;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.ADType;
import com.minovex.adsdk.adsdk_lib.notify.IADGroup;

class AppLovinTaskCreator extends BaseTaskCreator {
    /**
     * Only Banner, Interstitial and Reward are supported, and Native or any other type returns
     * null. Because of the casts, the group must be an AdGroupImpl.
     */
    public static AdTask CreateADTaskInstance(IADGroup adGroup, ADType adType, String taskId) {
        if (adType == ADType.Banner) {
            return new AppLovinBannerTask((AdGroupImpl) adGroup, ADPlatform.AppLovin, taskId);
        } else if (adType == ADType.Interstitial) {
            return new AppLovinInterstitialTask((AdGroupImpl) adGroup, ADPlatform.AppLovin, taskId);
        } else if (adType == ADType.Reward) {
            return new AppLovinRewardTask((AdGroupImpl) adGroup, ADPlatform.AppLovin, taskId);
        }
        return null;
    }
}
