// Stand-in for the Amazon APS SDK: a banner web view that renders nothing. fetchAd reports loaded at once
// (on the main looper; failed when a test set AdRegistration.failNextLoad); the impression fires once the
// loaded banner is attached to a window.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

public class DTBAdView extends WebView {
    private final DTBAdBannerListener listener;
    private boolean loaded;
    private boolean impressed;
    private boolean destroyed;

    public DTBAdView(Context context, DTBAdBannerListener listener) {
        super(context);
        this.listener = listener;
    }

    public void fetchAd(String bidInfo) {
        final boolean fail = AdRegistration.takeFailNextLoad();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed || listener == null) return;
            if (fail) {
                listener.onAdFailed(this);
                return;
            }
            loaded = true;
            impressed = false;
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
        listener.onImpressionFired(this);
    }

    @Override
    public void destroy() {
        destroyed = true;
        super.destroy();
    }
}
