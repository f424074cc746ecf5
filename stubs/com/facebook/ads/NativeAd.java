// Stand-in for Facebook Audience Network: a native ad loads at once (on the main looper; fails with no fill
// when a test set AudienceNetworkAds.failNextLoad). No network serves it, so it has no texts and no call to
// action. Registering its views logs the impression (once).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd implements Ad {
    private final String placementId;
    private NativeAdListener listener;
    private boolean loaded;
    private boolean invalidated;
    private boolean impressed;
    private View registeredView;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public class NativeAdLoadConfigBuilder {
        private NativeAdListener adListener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(adListener);
        }
    }

    public static class NativeLoadAdConfig {
        final NativeAdListener adListener;

        NativeLoadAdConfig(NativeAdListener adListener) {
            this.adListener = adListener;
        }
    }

    public void loadAd(NativeLoadAdConfig config) {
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
            listener.onMediaDownloaded(this);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return invalidated;
    }

    public String getSponsoredTranslation() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView, List<View> clickableViews) {
        register(view);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, List<View> clickableViews) {
        register(view);
    }

    private void register(View view) {
        registeredView = view;
        if (!loaded || impressed) return;
        impressed = true;
        AudienceNetworkAds.post(() -> {
            if (listener != null) listener.onLoggingImpression(this);
        });
    }

    public void unregisterView() {
        registeredView = null;
    }

    public void destroy() {
        invalidated = true;
        loaded = false;
    }
}
