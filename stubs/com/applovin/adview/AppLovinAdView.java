// Stand-in for the AppLovin SDK: a banner view that loads at once (on the main looper) and holds a
// plain empty view as its creative; it fails with 204 (no fill) when a test set AppLovinSdk.failNextLoad.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends RelativeLayout {
    private final String zoneId;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAd ad;
    private boolean displayed;
    private boolean destroyed;

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize adSize, String zoneId, Context context) {
        super(context);
        this.zoneId = zoneId;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        this.loadListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        this.displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        this.clickListener = listener;
    }

    public void loadNextAd() {
        final boolean fail = AppLovinSdk.takeFailNextLoad();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            if (fail) {
                if (loadListener != null) loadListener.failedToReceiveAd(204);
                return;
            }
            ad = new AppLovinAd() {
            };
            displayed = false;
            removeAllViews();
            addView(new View(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (loadListener != null) loadListener.adReceived(ad);
            if (isAttachedToWindow()) onDisplayed();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onDisplayed();
    }

    private void onDisplayed() {
        if (ad == null || displayed || destroyed) return;
        displayed = true;
        if (displayListener != null) displayListener.adDisplayed(ad);
    }

    public void destroy() {
        destroyed = true;
        ad = null;
        removeAllViews();
    }
}
