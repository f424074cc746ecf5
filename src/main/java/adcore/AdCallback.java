/*
 * Two-outcome callback for one SDK step: onSuccess, or onError carrying the AdError2.
 */
package adcore;

import com.minovex.adsdk.common.AdError2;

/**
 * Result of a one-shot SDK step such as an adapter init or the SDK start.
 */
public interface AdCallback {
    void onSuccess();

    void onError(AdError2 error);
}
