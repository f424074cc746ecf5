/*
 * Builds the task for ADPlatform.TouTiao and an ad type. ADTaskFactory reaches it through
 * reflection on this method's name and parameter types.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask;

import com.minovex.adsdk.adsdk_lib.impl.AdGroupImpl;
import com.minovex.adsdk.adsdk_lib.impl.adtask.banner.ToutiaoBannerTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial.ToutiaoInterstitialTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.nativead.ToutiaoNativeTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.reward.ToutiaoRewardTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.splash.ToutiaoSplashTask;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.ADType;
import com.minovex.adsdk.adsdk_lib.notify.IADGroup;

class ToutiaoTaskCreator extends BaseTaskCreator {
    /**
     * This is the widest set among these creators: Banner, Interstitial, Reward, Native and Splash
     * each map to a task class, and any other type returns null.
     */
    public static AdTask CreateADTaskInstance(IADGroup adGroup, ADType adType, String taskId) {
        if (adType == ADType.Banner) {
            // Every task is built from the same group, cast to AdGroupImpl, and the same task id,
            // so a group of another IADGroup type throws here.
            return new ToutiaoBannerTask((AdGroupImpl) adGroup, ADPlatform.TouTiao, taskId);
        } else if (adType == ADType.Interstitial) {
            return new ToutiaoInterstitialTask((AdGroupImpl) adGroup, ADPlatform.TouTiao, taskId);
        } else if (adType == ADType.Reward) {
            return new ToutiaoRewardTask((AdGroupImpl) adGroup, ADPlatform.TouTiao, taskId);
        } else if (adType == ADType.Native) {
            return new ToutiaoNativeTask((AdGroupImpl) adGroup, ADPlatform.TouTiao, taskId);
        }else if (adType == ADType.Splash) {
            return new ToutiaoSplashTask((AdGroupImpl) adGroup, ADPlatform.TouTiao, taskId);
        }
        return null;
    }
}
