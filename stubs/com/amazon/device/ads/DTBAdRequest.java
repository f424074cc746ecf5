// Stand-in for the Amazon APS SDK: a bid request answers at once (on the main looper); it fails with
// NO_FILL when a test set AdRegistration.failNextLoad.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Sizes are ignored; loadAd answers on the main looper without a network request.
 */
public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public DTBAdRequest() {
    }

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(final DTBAdCallback callback) {
        final boolean fail = AdRegistration.takeFailNextLoad();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) {
                callback.onFailure(new AdError(AdError.ErrorCode.NO_FILL, "No fill"));
            } else {
                callback.onSuccess(new DTBAdResponse());
            }
        });
    }
}
