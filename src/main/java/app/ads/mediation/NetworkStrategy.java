/*
 * Per-network operations that NetworkSelector delegates to: building the config map, disabling
 * mediation and creating the AdProvider.
 */
package app.ads.mediation;

import app.ads2.AdProvider;

import com.minovex.adsdk.core.config.model.NetworkConfig;

import java.util.Map;

interface NetworkStrategy {

    Map<String, Object> buildConfig(NetworkConfig networkConfig);

    void disableMediation();

    AdProvider createAdapter();
}
