/*
 * Base class of no-op callbacks keyed by a string name. A subclass overrides only the events it
 * needs, and onRewarded is the extra hook for rewarded formats.
 */
package ads;

import com.minovex.adsdk.common.AdError2;

/**
 * Events of one ad placement, passed by placement or platform name. Every method does nothing
 * here; override the ones of interest. A failed show reaches onAdClose.
 */
public abstract class AdListener {

    public void onAdLoaded(String placementId) {
    }

    public void onAdLoadFailed(String placementId, AdError2 error) {
    }

    public void onAdShow(String placementId) {
    }

    public void onAdClick(String placementId) {
    }

    public void onAdClose(String placementId) {
    }

    public void onRewarded(String placementId) {
    }
}
