/*
 * Supplies the inhouse network's setup. buildConfig extends the NetworkConfig map with the APS app
 * id when one exists, every ad unit id, and the ids of all splash placement ad units under
 * disable_b2b_ad_unit_ids. disableMediation initializes the APPLOVINMAX and PANGLE adapters, and
 * createAdapter returns a new PrimaryAdProvider.
 */
package app.ads.mediation;

import android.text.TextUtils;

import app.ads2.AdProvider;

import com.minovex.adsdk.core.config.model.NetworkConfig;

import ad.stats.AdUnit;
import ad.stats.AdUnitGroup;
import ad.stats.DataRepository;

import app.adsdk.AdapterRepository;

import ads.provider.PrimaryAdProvider;

import com.minovex.adsdk.common.AdPlatform;
import model.AdType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class InhouseStrategy implements NetworkStrategy {


    @Override
    public Map<String, Object> buildConfig(NetworkConfig networkConfig) {
        Map<String, Object> map = networkConfig.toMap();
        // apsAppKey is added only when the repository holds an id; TextUtils.isEmpty treats null
        // and "" alike, so the key is left out in both cases.
        String appID = DataRepository.getInstance().getAppIdByPlatform(AdPlatform.APS);
        if (!TextUtils.isEmpty(appID)) {
            map.put("apsAppKey", appID);
        }
        map.put("allAdUnitIds", DataRepository.getInstance().getAdUnitIds());

        // Flattens every ad unit of every splash group into one list in group order, so a group
        // with two units and one with three give five ids.
        List<AdUnitGroup> splashList = DataRepository.getInstance().getPlacementsByType(AdType.SPLASH);
        List<String> splashB2BAdUnitIds = new ArrayList<>();
        for (AdUnitGroup group : splashList) {
            for (AdUnit adUnitItem : group.getAdUnits()) {
                splashB2BAdUnitIds.add(adUnitItem.getAdUnitId());
            }
        }
        map.put("disable_b2b_ad_unit_ids", splashB2BAdUnitIds);
        return map;
    }

    @Override
    public void disableMediation() {
        // Each adapter is fetched from the repository and handed back to it for initialization,
        // APPLOVINMAX first, then PANGLE.
        AdapterRepository.getInstance().initAdapter(
                AdapterRepository.getInstance().getAdapter(AdPlatform.APPLOVINMAX));
        AdapterRepository.getInstance().initAdapter(
                AdapterRepository.getInstance().getAdapter(AdPlatform.PANGLE));
    }

    @Override
    public AdProvider createAdapter() {
        return new PrimaryAdProvider();
    }
}
