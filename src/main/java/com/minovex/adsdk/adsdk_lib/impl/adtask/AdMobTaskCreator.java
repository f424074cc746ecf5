/*
 * Builds the AdMob task that matches an ad type. ADTaskFactory calls this class's method through
 * reflection, looking it up by name and parameter types.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask;

import com.minovex.adsdk.adsdk_lib.impl.AdGroupImpl;
import com.minovex.adsdk.adsdk_lib.impl.adtask.banner.AdMobBannerTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial.AdMobInterstitialTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.nativead.AdMobNativeTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.reward.AdMobRewardTask;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.ADType;
import com.minovex.adsdk.adsdk_lib.notify.IADGroup;

class AdMobTaskCreator extends BaseTaskCreator {
    /**
     * Banner, Interstitial, Reward and Native each get their own task class tagged with
     * ADPlatform.AdMob, and any other type returns null. The group is cast to AdGroupImpl, so any
     * other IADGroup implementation throws ClassCastException.
     */
    public static AdTask CreateADTaskInstance(IADGroup adGroup, ADType adType, String taskId) {
        if (adType == ADType.Banner) {
            return new AdMobBannerTask((AdGroupImpl) adGroup, ADPlatform.AdMob, taskId);
        } else if (adType == ADType.Interstitial) {
            return new AdMobInterstitialTask((AdGroupImpl) adGroup, ADPlatform.AdMob, taskId);
        } else if (adType == ADType.Reward) {
            return new AdMobRewardTask((AdGroupImpl) adGroup, ADPlatform.AdMob, taskId);
        } else if (adType == ADType.Native) {
            return new AdMobNativeTask((AdGroupImpl) adGroup, ADPlatform.AdMob, taskId);
        }
        return null;
    }
}
