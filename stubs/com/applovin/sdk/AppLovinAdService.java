// Stand-in for the AppLovin SDK: an ad for a zone loads at once (on the main looper); it fails with
// 204 (no fill) when a test set AppLovinSdk.failNextLoad.
package com.applovin.sdk;

public class AppLovinAdService {
    AppLovinAdService() {
    }

    /**
     * The zone id is ignored; every zone gets the same empty ad.
     */
    public void loadNextAdForZoneId(String zoneId, final AppLovinAdLoadListener listener) {
        final boolean fail = AppLovinSdk.takeFailNextLoad();
        AppLovinSdk.post(() -> {
            if (listener == null) return;
            if (fail) {
                listener.failedToReceiveAd(204);
            } else {
                listener.adReceived(new AppLovinAd() {
                });
            }
        });
    }
}
