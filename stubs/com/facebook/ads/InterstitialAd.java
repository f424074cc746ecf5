// Stand-in for Facebook Audience Network: an interstitial loads at once (on the main looper; fails with no
// fill when a test set AudienceNetworkAds.failNextLoad). Shown, it reports displayed, the impression, then
// dismissed; a shown ad is no longer valid.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean invalidated;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener adListener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(adListener);
        }
    }

    public static class InterstitialLoadAdConfig {
        final InterstitialAdListener adListener;

        InterstitialLoadAdConfig(InterstitialAdListener adListener) {
            this.adListener = adListener;
        }
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.adListener;
        final boolean fail = AudienceNetworkAds.takeFailNextLoad();
        AudienceNetworkAds.post(() -> {
            if (listener == null) return;
            if (fail) {
                listener.onError(this, AdError.noFill());
                return;
            }
            loaded = true;
            invalidated = false;
            listener.onAdLoaded(this);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return invalidated;
    }

    public boolean show() {
        if (!loaded || invalidated) return false;
        invalidated = true;
        AudienceNetworkAds.post(() -> {
            if (listener == null) return;
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
            listener.onInterstitialDismissed(this);
        });
        return true;
    }

    public void destroy() {
        invalidated = true;
        loaded = false;
    }
}
