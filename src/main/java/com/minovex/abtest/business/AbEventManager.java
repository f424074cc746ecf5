/*
 * Static helpers that put A/B SDK values into a Bundle and pass it to
 * AbCenterAnalyzeUtil.sendEvent under a fixed event name. The private constructor keeps the class
 * from being instantiated.
 */
package com.minovex.abtest.business;

import android.os.Bundle;

import com.drarania.abcenter.util.AbCenterAnalyzeUtil;
import com.minovex.abtest.model.AbInitParams;

/**
 * The A/B test SDK's own analytics events.
 */
public class AbEventManager {

    private AbEventManager() {
    }

    /** "abtest_init" once per launch, when the first result is in. */
    public static void sendInitEvent(AbInitParams initParams, String dyeingTag, String allTag, long versionCode) {
        Bundle bundle = new Bundle();
        bundle.putString("production_id", initParams.getProductionId());
        bundle.putString("abTestTag", dyeingTag);
        bundle.putString("abTestAllTag", allTag);
        // versionCode is sent as text, like every other value in this bundle.
        bundle.putString("version_code", String.valueOf(versionCode));
        AbCenterAnalyzeUtil.sendEvent("abtest_init", bundle);
    }

    /** "abtest_dyeing" each time a key's read dyes new tags. */
    public static void sendDyeingEvent(String tagSet, String key) {
        Bundle bundle = new Bundle();
        // Both values go into the bundle unchanged; a null tagSet or key is stored as a null
        // string entry.
        bundle.putString("tag", tagSet);
        bundle.putString("key", key);
        AbCenterAnalyzeUtil.sendEvent("abtest_dyeing", bundle);
    }
}
