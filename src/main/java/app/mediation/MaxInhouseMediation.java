/*
 * Adapter for AppLovin MAX together with Pangle. It is available only when AdapterRepository can
 * create an adapter for at least two of its platforms. Its config file lives under the app files
 * directory, and its name ends with the hash code of the "applovin.sdk.key" manifest meta-data. If
 * that key is empty or cannot be read, the name ends with "v6" instead.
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

public class MaxInhouseMediation extends BaseMediation {

    public boolean isAvailable() {
        List<AdPlatform> mediations = getMediations();
        if (mediations.isEmpty()) {
            return false;
        }
        int availableCount = 0;
        for (AdPlatform mediation : mediations) {
            if (AdapterRepository.getInstance().createAdapter(mediation) != null) {
                availableCount++;
            }
        }
        // Only two platforms are listed, so this threshold means both must yield an adapter.
        return availableCount >= 2;
    }

    private final String configPrefix = "/adconfig_5000/minovex_ad_config_max_inhouse_";

    public String getConfigFilePath(Context context) {
        String hash = "v6";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // If the app has no meta-data bundle, this throws. The catch below absorbs it and the
            // name keeps "v6".
            String maxKey = ai.metaData.getString("applovin.sdk.key", "");
            if (!TextUtils.isEmpty(maxKey)) {
                // String.hashCode can be negative, so the name may contain a minus sign.
                hash = String.valueOf(maxKey.hashCode());
                if (AdLog.isEnabled()) {
                    AdLog.debug(logTag, "hash maxKey: " + hash);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Gives filesDir + "/adconfig_5000/minovex_ad_config_max_inhouse_" + hash + ".json".
        String configFile = context.getFilesDir() + configPrefix + hash + ".json";
        if (AdLog.isEnabled()) {
            AdLog.debug(logTag, "getAdConfigFilePath: " + configFile);
        }
        return configFile;
    }

    void fillNetworks(List<AdPlatform> mediations) {
        mediations.add(AdPlatform.APPLOVINMAX);
        mediations.add(AdPlatform.PANGLE);
    }

}
