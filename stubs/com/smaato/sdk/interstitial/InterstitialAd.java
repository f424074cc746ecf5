// Stand-in for the Smaato SDK: a loaded interstitial. Shown, it reports opened, the impression, then
// closed, on the main looper; it can be shown once.
package com.smaato.sdk.interstitial;

import android.app.Activity;

import com.smaato.sdk.core.SmaatoSdk;

public class InterstitialAd {
    private final EventListener listener;
    private boolean available = true;

    InterstitialAd(EventListener listener) {
        this.listener = listener;
    }

    public boolean isAvailableForPresentation() {
        return available;
    }

    public void showAd(Activity activity) {
        final boolean wasAvailable = available;
        available = false;
        SmaatoSdk.post(() -> {
            if (listener == null) return;
            if (!wasAvailable) {
                listener.onAdError(this, InterstitialError.AD_UNLOADED);
                return;
            }
            listener.onAdOpened(this);
            listener.onAdImpression(this);
            listener.onAdClosed(this);
        });
    }
}
