/*
 * Once the MAX SDK has initialized, applies Vungle first-party data for the given application.
 */
package app.ads.max;

import android.app.Application;

/**
 * Work that waits for the MAX SDK init: the first-party data for Vungle, a MAX network.
 */
class MaxInitObserver {
    static void onSdkInitialized(Application application) {
        VungleFirstPartyData.applyFirstPartyData(application);
    }
}
