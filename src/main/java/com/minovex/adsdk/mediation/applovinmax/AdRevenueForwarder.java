/*
 * Passes every MAX ad-revenue event on to the wrapped listener. Only while DebugSwitch.isEnabled()
 * is true, it also copies the ad's revenue, unit, format, placement and network details, plus the
 * SDK's country code, into a JSON object given to PAGSdk.setAdRevenue. The wrapped listener is set
 * once at construction and may be null, in which case only the reporting step can run.
 */
package com.minovex.adsdk.mediation.applovinmax;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.sdk.AppLovinSdk;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.minovex.adsdk.common.AppHolder;

import util.DebugSwitch;

import org.json.JSONObject;

class AdRevenueForwarder implements MaxAdRevenueListener {

    /**
     * Null is allowed; onAdRevenuePaid then skips forwarding and goes straight to the reporting
     * check.
     */
    private final MaxAdRevenueListener delegate;

    AdRevenueForwarder(MaxAdRevenueListener listener) {
        this.delegate = listener;
    }

    @Override
    public void onAdRevenuePaid(@NonNull MaxAd ad) {
        // The wrapped listener sees the event before the reporting step runs, whatever the debug
        // switch says.
        if (delegate != null) {
            delegate.onAdRevenuePaid(ad);
        }
        if (DebugSwitch.isEnabled()) {
            reportRevenue(ad);
        }
    }

    private void reportRevenue(MaxAd adData) {
        // Any Throwable from the SDK lookups or the JSON puts is caught and printed here, so a
        // failed report never propagates back into the MAX revenue callback.
        try {
            double revenue = adData.getRevenue();
            // The country code comes from the AppLovin SDK configuration for the app-wide context,
            // not from the ad object itself.
            String countryCode = AppLovinSdk.getInstance(AppHolder.getInstance().getContext()).getConfiguration().getCountryCode();
            String networkName = adData.getNetworkName();
            String adUnitId = adData.getAdUnitId();
            String adFormat = adData.getFormat().toString();
            String placement = adData.getPlacement();
            String networkPlacement = adData.getNetworkPlacement();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("revenue", revenue);
            jsonObject.put("country_code", countryCode);
            jsonObject.put("network_name", networkName);
            jsonObject.put("ad_unit_id", adUnitId);
            jsonObject.put("ad_format", adFormat);
            jsonObject.put("placement", placement);
            jsonObject.put("network_placement", networkPlacement);
            jsonObject.put("device_ad_mediation_platform", "applovin_max_sdk");
            PAGSdk.setAdRevenue(jsonObject);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
