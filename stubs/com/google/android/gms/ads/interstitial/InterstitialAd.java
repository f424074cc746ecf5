// Stand-in for Google Mobile Ads: an interstitial loads at once (on the main looper; fails when a test set
// MobileAds.failNextLoad). Shown, it reports showed, impression, then dismissed; a second show fails.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.ResponseInfo;

public class InterstitialAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            final InterstitialAdLoadCallback loadCallback) {
        final boolean fail = MobileAds.takeFailNextLoad();
        MobileAds.post(() -> {
            if (fail) {
                loadCallback.onAdFailedToLoad(MobileAds.noFill());
            } else {
                loadCallback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    /** No mediation response stands behind a stand-in ad. */
    public ResponseInfo getResponseInfo() {
        return null;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        final boolean again = shown;
        shown = true;
        MobileAds.post(() -> {
            if (callback == null) return;
            if (again) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
                return;
            }
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            callback.onAdDismissedFullScreenContent();
        });
    }
}
