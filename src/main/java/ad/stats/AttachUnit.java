/*
 * Holds the app id, ad platform and ad unit id of one network attached to an ad unit.
 * fromAttachNetwork builds it from a config AttachNetwork and turns the network name into an
 * AdPlatform.
 */
package ad.stats;

import com.minovex.adsdk.core.config.model.AttachNetwork;

import com.minovex.adsdk.common.AdPlatform;

public class AttachUnit {

    private String appId;
    private AdPlatform network;
    private String adUnitId;


    public AttachUnit(String appId, AdPlatform network, String adUnitId) {
        this.appId = appId;
        this.network = network;
        this.adUnitId = adUnitId;
    }
    public static AttachUnit fromAttachNetwork(AttachNetwork network){
        return new AttachUnit(network.getAppId(),AdPlatform.fromName(network.getNetworkName()),network.getAdUnitId());

    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAppId() {
        return appId;
    }

    public AdPlatform getNetwork() {
        return network;
    }
}
