// Stand-in for the Smaato SDK: a banner that loads at once (on the main looper; NO_AD_AVAILABLE when a test
// set SmaatoSdk.failNextLoad) and holds a plain empty view as its creative. The impression is reported once
// the loaded banner is attached to a window.
package com.smaato.sdk.banner.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.smaato.sdk.banner.ad.AutoReloadInterval;
import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.core.SmaatoSdk;

public class BannerView extends FrameLayout {
    private EventListener eventListener;
    private AutoReloadInterval autoReloadInterval = AutoReloadInterval.DEFAULT;
    private boolean loaded;
    private boolean impressed;
    private boolean destroyed;

    public BannerView(Context context) {
        super(context);
    }

    public interface EventListener {
        void onAdLoaded(BannerView bannerView);

        void onAdFailedToLoad(BannerView bannerView, BannerError error);

        void onAdImpression(BannerView bannerView);

        void onAdClicked(BannerView bannerView);

        void onAdTTLExpired(BannerView bannerView);
    }

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    public void setAutoReloadInterval(AutoReloadInterval interval) {
        this.autoReloadInterval = interval;
    }

    public void loadAd(String adSpaceId, BannerAdSize size) {
        final boolean fail = SmaatoSdk.takeFailNextLoad();
        SmaatoSdk.post(() -> {
            if (destroyed || eventListener == null) return;
            if (fail) {
                eventListener.onAdFailedToLoad(this, BannerError.NO_AD_AVAILABLE);
                return;
            }
            loaded = true;
            impressed = false;
            removeAllViews();
            addView(new View(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            eventListener.onAdLoaded(this);
            if (isAttachedToWindow()) onImpression();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onImpression();
    }

    private void onImpression() {
        if (!loaded || impressed || destroyed || eventListener == null) return;
        impressed = true;
        eventListener.onAdImpression(this);
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        removeAllViews();
    }
}
