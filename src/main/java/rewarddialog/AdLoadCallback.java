/*
 * Updates the unlock dialog's watch button when a rewarded-video load reports success, rechecking
 * readiness for the stored position. Calls that arrive off the main thread go through
 * MainThreadRunnable via the button's post.
 */
package rewarddialog;

import android.os.Looper;

import com.minovex.sandbox.common.ads.AdManager;
import com.minovex.sandbox.common.widget.WatchVideoButton;

import ads.AdListener;

class AdLoadCallback extends AdListener {

    final UnlockDialog unlockDialog;
    final WatchVideoButton button;
    final String categoryId;
    final String position;

    AdLoadCallback(UnlockDialog unlockDialog, WatchVideoButton button, String categoryId, String position) {
        this.unlockDialog = unlockDialog;
        this.button = button;
        this.categoryId = categoryId;
        this.position = position;
    }

    @Override
    public void onAdLoaded(String placementId) {
        // Views may only be changed on the main looper, so any other thread defers the update to
        // the button's message queue.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            button.post(new MainThreadRunnable(this));
        } else {
            button.applyState(categoryId, AdManager.isAdReady("rewardVideo", position), false);
        }
    }
}
