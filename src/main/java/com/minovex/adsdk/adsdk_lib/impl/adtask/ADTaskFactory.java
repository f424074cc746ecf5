/*
 * Creates an ad task for a platform and ad type. It looks up that platform's creator class in a
 * fixed table and calls the creator's static CreateADTaskInstance through reflection. Each creator
 * decides from the ad type which task to build. An unknown platform, a failed call or an
 * unsupported type yields null.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask;

import com.minovex.adsdk.adsdk_lib.impl.AdGroupImpl;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.ADType;
import com.minovex.adsdk.adsdk_lib.notify.IADGroup;

import java.lang.reflect.Method;

class ADTaskFactory extends BaseTaskCreator {
    private static Class getTaskCreator(ADPlatform platform) {
        // platform and its creator class in alternating slots
        Object[] pairs = new Object[]{
                ADPlatform.AdMob, AdMobTaskCreator.class,
                ADPlatform.FaceBook, FaceBookTaskCreator.class,
                ADPlatform.Unity, UnityTaskCreator.class,
                ADPlatform.AppLovin, AppLovinTaskCreator.class,
                ADPlatform.Vungle, VungleTaskCreator.class,
                ADPlatform.IronSource, IronSourceTaskCreator.class,
                ADPlatform.AdColony, AdColonyTaskCreator.class,
                ADPlatform.ChartBoost, ChartBoostTaskCreator.class,
                ADPlatform.IronSource, IronSourceTaskCreator.class,
                ADPlatform.TencentGdt, TencentGdtTaskCreator.class,
                ADPlatform.TouTiao, ToutiaoTaskCreator.class,
                ADPlatform.MoPub, MoPubTaskCreator.class
        };

        // The table holds twelve pairs, with a platform at even slot 2i and its creator at 2i+1;
        // for example, TouTiao sits at slot 20 and its creator at 21. Platforms are compared by
        // reference, and the first match wins.
        for (int i = 0; i < pairs.length / 2; i++) {
            int index = i * 2;
            if ((ADPlatform) pairs[index] == platform) {
                return (Class) pairs[index + 1];
            }
        }
        return null;
    }

    public static AdTask CreateADTaskInstance(AdGroupImpl adGroup, ADType adType, ADPlatform adPlatform, String adTaskId) {
        Class taskCreator = getTaskCreator(adPlatform);
        if (taskCreator != null) {
            try {
                // The creator must declare a public method with exactly these parameter types;
                // invoke passes null as the receiver because the method is static.
                Method method = taskCreator.getMethod("CreateADTaskInstance", IADGroup.class, ADType.class, String.class);
                return (AdTask) method.invoke(null, adGroup, adType, adTaskId);
            } catch (Exception e) {
                // A missing method, or an exception thrown inside the creator, is logged and
                // turned into null.
                AdLog.log("ADTaskFactory for " + taskCreator.getName() + " CreateADTaskInstance error : " + e.toString());
                return null;
            }
        }
        return null;
    }
}
