/*
 * Supplies the max network's setup, built like the inhouse one except for its provider and
 * adapters. buildConfig adds the APS app id when present, all ad unit ids and every splash ad unit
 * id under disable_b2b_ad_unit_ids. createAdapter returns a new FallbackAdProvider, and
 * disableMediation initializes only the APPLOVINMAX adapter.
 */
package app.ads.mediation;

import android.text.TextUtils;

import app.ads2.AdProvider;

import com.minovex.adsdk.core.config.model.NetworkConfig;

import ad.stats.AdUnit;
import ad.stats.AdUnitGroup;
import ad.stats.DataRepository;

import app.adsdk.AdapterRepository;

import ads.provider.FallbackAdProvider;

import com.minovex.adsdk.common.AdPlatform;
import model.AdType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MaxStrategy implements NetworkStrategy {

    @Override
    public Map<String, Object> buildConfig(NetworkConfig networkConfig) {
        // The extra keys below are put into the map from toMap, replacing any same-named entries
        // it already holds.
        Map<String, Object> map = networkConfig.toMap();
        String appID = DataRepository.getInstance().getAppIdByPlatform(AdPlatform.APS);
        if (!TextUtils.isEmpty(appID)) {
            map.put("apsAppKey", appID);
        }
        map.put("allAdUnitIds", DataRepository.getInstance().getAdUnitIds());

        // The list is built fresh on each call, and ids repeated across splash groups are kept as
        // repeats.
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
    public AdProvider createAdapter() {
        return new FallbackAdProvider();
    }

    @Override
    public void disableMediation() {
        AdapterRepository.getInstance().initAdapter(
                AdapterRepository.getInstance().getAdapter(AdPlatform.APPLOVINMAX));
    }
}
