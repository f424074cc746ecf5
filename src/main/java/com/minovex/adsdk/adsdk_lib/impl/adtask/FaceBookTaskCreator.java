/*
 * Builds the task for ADPlatform.FaceBook and a given ad type. ADTaskFactory looks this method up
 * by name and parameter types through reflection, so its signature must stay exactly as it is.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask;

import com.minovex.adsdk.adsdk_lib.impl.AdGroupImpl;
import com.minovex.adsdk.adsdk_lib.impl.adtask.banner.FacebookBannerTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.interstitial.FacebookInterstitialTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.nativead.FacebookNativeTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.reward.FacebookRewardTask;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.ADType;
import com.minovex.adsdk.adsdk_lib.notify.IADGroup;

class FaceBookTaskCreator extends BaseTaskCreator {
    /**
     * Four types are handled, Banner, Interstitial, Reward and Native, each with its own Facebook
     * task class. Other types return null, and a group that is not an AdGroupImpl fails the cast.
     */
    public static AdTask CreateADTaskInstance(IADGroup adGroup, ADType adType, String taskId) {
        if (adType == ADType.Banner) {
            return new FacebookBannerTask((AdGroupImpl) adGroup, ADPlatform.FaceBook, taskId);
        } else if (adType == ADType.Interstitial) {
            return new FacebookInterstitialTask((AdGroupImpl) adGroup, ADPlatform.FaceBook, taskId);
        } else if (adType == ADType.Reward) {
            return new FacebookRewardTask((AdGroupImpl) adGroup, ADPlatform.FaceBook, taskId);
        } else if (adType == ADType.Native) {
            return new FacebookNativeTask((AdGroupImpl) adGroup, ADPlatform.FaceBook, taskId);
        }
        return null;
    }
}
