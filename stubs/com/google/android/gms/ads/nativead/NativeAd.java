// Stand-in for Google Mobile Ads: a loaded native ad. No network serves it, so it has no headline, body,
// call to action or icon. Its impression is reported through the loader's AdListener once a
// NativeAdView showing it is attached to a window.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;

public class NativeAd {
    private final AdListener adListener;
    private boolean impressed;
    private boolean destroyed;

    public NativeAd(AdListener adListener) {
        this.adListener = adListener;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public Image getIcon() {
        return null;
    }

    public String getHeadline() {
        return null;
    }

    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public void destroy() {
        destroyed = true;
    }

    void recordImpression() {
        if (impressed || destroyed) return;
        impressed = true;
        if (adListener != null) adListener.onAdImpression();
    }
}
