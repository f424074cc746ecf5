/*
 * Holds one process-wide network choice, made by setNetwork, and forwards config building,
 * provider creation and mediation disabling to the chosen NetworkStrategy. Until a strategy is
 * chosen, each call falls back: buildConfig returns the plain config map, getAdapter returns null,
 * getNetworkName returns the UNKNOWN platform name, and disableMediation does nothing.
 */
package app.ads.mediation;

import app.ads2.AdProvider;

import com.minovex.adsdk.core.config.model.NetworkConfig;

import com.minovex.adsdk.common.AdPlatform;

import java.util.Map;

public class NetworkSelector {
    private String networkName;

    private NetworkStrategy strategy;

    public Map<String, Object> buildConfig(NetworkConfig networkConfig) {
        if (strategy == null) {
            return networkConfig.toMap();
        }
        return strategy.buildConfig(networkConfig);
    }

    public AdProvider getAdapter() {
        if (strategy == null) {
            return null;
        }
        // Both strategies build a new provider on each call.
        return strategy.createAdapter();
    }

    public String getNetworkName() {
        if (strategy == null) {
            return AdPlatform.UNKNOWN.getName();
        }
        return networkName;
    }

    /**
     * Only "max" and "inhouse" pick a strategy; network must be non-null, because a switch on a
     * null String throws NullPointerException.
     */
    public void setNetwork(String network) {
        this.networkName = network;
        switch (network) {
            case "max":
                strategy = new MaxStrategy();
                break;
            case "inhouse":
                strategy = new InhouseStrategy();
            default:
                break;
        }
    }


    public void disableMediation() {
        if (strategy == null) {
            return;
        }
        strategy.disableMediation();
    }
    private NetworkSelector() {
    }

    public static NetworkSelector getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class defers building the instance until getInstance first runs, and class
     * initialization creates it once even with concurrent callers.
     */
    private static class SingletonHolder {
        private static final NetworkSelector INSTANCE = new NetworkSelector();
    }
}
