// Stand-in for Facebook Audience Network: a banner that loads at once (on the main looper; fails with no
// fill when a test set AudienceNetworkAds.failNextLoad) and holds a plain empty view as its creative. The
// impression is logged once the loaded banner is attached to a window.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;
    private boolean loaded;
    private boolean impressed;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public class AdViewLoadConfigBuilder {
        private AdListener adListener;

        public AdViewLoadConfigBuilder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(adListener);
        }
    }

    public static class AdViewLoadConfig {
        final AdListener adListener;

        AdViewLoadConfig(AdListener adListener) {
            this.adListener = adListener;
        }
    }

    public void loadAd(AdViewLoadConfig config) {
        listener = config.adListener;
        final boolean fail = AudienceNetworkAds.takeFailNextLoad();
        AudienceNetworkAds.post(() -> {
            if (destroyed || listener == null) return;
            if (fail) {
                listener.onError(this, AdError.noFill());
                return;
            }
            loaded = true;
            impressed = false;
            removeAllViews();
            addView(new View(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            listener.onAdLoaded(this);
            if (isAttachedToWindow()) onImpression();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onImpression();
    }

    private void onImpression() {
        if (!loaded || impressed || destroyed || listener == null) return;
        impressed = true;
        listener.onLoggingImpression(this);
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        removeAllViews();
    }
}
