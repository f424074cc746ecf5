// Stand-in for the Chartboost SDK: a banner that caches at once (on the main looper; fails with
// NO_AD_FOUND when a test set Chartboost.failNextLoad) and holds a plain empty view as its creative.
// show() reports the banner shown.
package com.chartboost.sdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.chartboost.sdk.Banner.BannerSize;
import com.chartboost.sdk.Events.ChartboostCacheError;
import com.chartboost.sdk.Events.ChartboostCacheEvent;
import com.chartboost.sdk.Events.ChartboostShowError;
import com.chartboost.sdk.Events.ChartboostShowEvent;

public class ChartboostBanner extends FrameLayout {
    private final String location;
    private final BannerSize size;
    private ChartboostBannerListener listener;
    private boolean autoRefresh = true;
    private boolean cached;

    public ChartboostBanner(Context context, String location, BannerSize size, ChartboostBannerListener listener) {
        super(context);
        this.location = location;
        this.size = size;
        this.listener = listener;
    }

    public void setAutomaticallyRefreshesContent(boolean value) {
        autoRefresh = value;
    }

    public void setListener(ChartboostBannerListener listener) {
        this.listener = listener;
    }

    public void cache() {
        final boolean fail = Chartboost.takeFailNextLoad();
        Chartboost.post(() -> {
            if (fail) {
                if (listener != null) {
                    listener.onAdCached(new ChartboostCacheEvent(location), new ChartboostCacheError(ChartboostCacheError.Code.NO_AD_FOUND));
                }
                return;
            }
            cached = true;
            removeAllViews();
            addView(new View(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (listener != null) listener.onAdCached(new ChartboostCacheEvent(location), null);
        });
    }

    public void show() {
        final boolean ready = cached;
        Chartboost.post(() -> {
            if (listener == null) return;
            if (ready) {
                listener.onAdShown(new ChartboostShowEvent(location), null);
            } else {
                listener.onAdShown(new ChartboostShowEvent(location), new ChartboostShowError(ChartboostShowError.Code.NO_CACHED_AD));
            }
        });
    }

    public void detachBanner() {
        cached = false;
        removeAllViews();
    }
}
