/*
 * Runs on the main thread after AdLoadCallback posts it, repeating that callback's readiness check
 * and button update with the callback's own category and position.
 */
package rewarddialog;

import com.minovex.sandbox.common.ads.AdManager;

class MainThreadRunnable implements Runnable {
    final AdLoadCallback adLoadCallback;

    MainThreadRunnable(AdLoadCallback adLoadCallback) {
        this.adLoadCallback = adLoadCallback;
    }

    @Override
    public void run() {
        AdLoadCallback callback = adLoadCallback;
        callback.button.applyState(callback.categoryId, AdManager.isAdReady("rewardVideo", callback.position), false);
    }
}
