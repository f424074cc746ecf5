/*
 * Adapter that uses AppLovin MAX alone. It is available only when AdapterRepository creates an
 * adapter for every listed platform. Its config path follows the same scheme as the in-house
 * variant but with a different prefix, so both adapters can hold separate files for the same SDK
 * key. The hash comes from the "applovin.sdk.key" meta-data, and "v6" is used when that key is
 * empty or unreadable.
 */
package app.mediation;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.adsdk.AdapterRepository;
import util.AdLog;
import com.minovex.adsdk.common.AdPlatform;

import java.util.List;

public class MaxMediation extends BaseMediation {

    public boolean isAvailable() {
        List<AdPlatform> mediations = getMediations();
        if (mediations.isEmpty()) {
            return false;
        }
        // A single null adapter makes the whole mediation unavailable.
        for (AdPlatform mediation : mediations) {
            if (AdapterRepository.getInstance().createAdapter(mediation) == null) {
                return false;
            }
        }
        return true;
    }

    private final String configPrefix = "/adconfig_5000/minovex_ad_config_max_";

    public String getConfigFilePath(Context context) {
        String hash = "v6";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle throws here and is caught below, which leaves "v6".
            String maxKey = ai.metaData.getString("applovin.sdk.key", "");
            if (!TextUtils.isEmpty(maxKey)) {
                hash = String.valueOf(maxKey.hashCode());
                if (AdLog.isEnabled()) {
                    AdLog.debug(logTag, "hash maxKey: " + hash);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        String configFile = context.getFilesDir() + configPrefix + hash + ".json";
        if (AdLog.isEnabled()) {
            AdLog.debug(logTag, "getAdConfigFilePath: " + configFile);
        }
        return configFile;
    }

    void fillNetworks(List<AdPlatform> mediations) {
        mediations.add(AdPlatform.APPLOVINMAX);
    }
}
