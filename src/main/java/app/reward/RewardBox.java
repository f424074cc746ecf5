package app.reward;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.minovex.sandbox.App;
import com.minovex.sandbox.common.ads.AdManager;
import com.minovex.sandbox.common.ads.MenuItem2;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.utils.base.ContextUtils;

import ads.AdListener;

import com.minovex.adsdk.common.AdError2;

import app.popup.RewardDialog;

import app.core.PurchaseManager2;

import app.core2.EventLogger;

import org.greenrobot.eventbus.EventBus;

import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * Shows a Lottie gift box that offers a rewarded video. It cycles: hidden, wait 150000 ms (150 s),
 * request the ad, scale in, play once, hide, and wait again. VIP users never enter the cycle.
 */
public class RewardBox {
    private LottieAnimationView animationView;
    private ViewGroup container;
    private long lastShowTime ;
    private PixelImage pixelImage;
    private boolean loggingEnabled = true;
    private String source;

    RewardBox(LottieAnimationView animationView, ViewGroup container, PixelImage pixelImage) {
        this.animationView = animationView;
        this.container = container;
        this.pixelImage = pixelImage;
        // Starting the clock at construction means the first bind waits the full 150 s before the
        // first request.
        lastShowTime = System.currentTimeMillis();
    }

    private static void showLimitDialog(Fragment fragment, Context context) {
        if (ContextUtils.isFragmentActive(fragment)) {
            new RewardDialog(context).show();
        }
    }

    private void onBoxClick(final Fragment fragment, final Context context, View view) {
        hideBox();
        Bundle bundle = new Bundle();
        bundle.putString("id", pixelImage.getIdForEvent());
        AdManager.logAdShow("limit_click", bundle, source, "rewardVideo", "reward", "pop_gift");
        // The MenuItem2 event is posted only when an ad can be shown; its callback opens the limit
        // dialog, which needs the fragment to still be active.
        if(AdManager.canShowAd("rewardVideo", "pop_gift", source)) {
            EventBus.getDefault().post(new MenuItem2("limit", source, pixelImage.getIdForEvent(),
                    () -> showLimitDialog(fragment, context)));
        }
    }

    private void requestReward() {
        if(loggingEnabled) {
            EventLogger.logEventWithParams("limit_request", "id", pixelImage.getId());
        }
        // Nothing is shown while no activity is in the foreground; hideBox schedules the next
        // check instead.
        if (App.getForegroundCount() == 0) {
            hideBox();
        } else if (AdManager.isAdReady("rewardVideo", "pop_gift")) {
            prepareBox();
        } else {
            AdManager.loadAd("rewardVideo", new AdListener() {
                // Makes prepareBox run at most once for this listener, even if onAdLoaded fires
                // more than once.
                private boolean handled;

                private void handleReady() {
                    // Ad callbacks may arrive off the main thread, so view work is posted to the
                    // view's thread.
                    if(Looper.myLooper() != Looper.getMainLooper()) {
                        animationView.post(new Runnable() {
                            @Override
                            public void run() {
                                if(!handled) {
                                    handled = true;
                                    prepareBox();
                                }
                            }
                        });
                    } else {
                        if(!handled) {
                            handled = true;
                            prepareBox();
                        }
                    }
                }

                @Override
                public void onAdLoadFailed(String placement, AdError2 adError) {
                    if(Looper.myLooper() != Looper.getMainLooper()) {
                        animationView.post(new Runnable() {
                            @Override
                            public void run() {
                                hideBox();
                            }
                        });
                    } else {
                        hideBox();
                    }
                }

                @Override
                public void onAdLoaded(String placement) {
                    handleReady();
                }
            });
        }
    }

    /**
     * Kept as one field so checkTimer can remove a pending copy before posting it again.
     */
    private Runnable timeoutTask = () -> requestReward();

    private void playAnimation() {
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end of the animation hides the box, which restarts the waiting cycle.
                hideBox();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animationView.playAnimation();
    }

    private void scaleInBox() {
        animationView.setVisibility(View.VISIBLE);
        // hideBox leaves the scale at 0, so this grows the box to full size over 700 ms and then
        // plays it.
        animationView.animate().scaleX(1).scaleY(1).setDuration(700).setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(() -> playAnimation())
                .start();
    }

    private void hideBox() {
        animationView.setScaleX(0);
        animationView.setScaleY(0);
        animationView.pauseAnimation();
        animationView.setVisibility(View.GONE);
        // Each hide restarts the 150 s interval measured by checkTimer.
        lastShowTime = System.currentTimeMillis();
        try {
            container.postDelayed(()->onTimerExpired(), 150000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void prepareBox() {
        if(PurchaseManager2.getInstance().isVip()) {
            return;
        }
        if (App.getForegroundCount() == 0) {
            hideBox();
        } else {
            if(loggingEnabled) {
                EventLogger.logEventWithParams("limit_show","id", pixelImage.getId());
            }
            // The session id is taken once per instance; later shows reuse it, and trackRewardShow
            // runs only for the first.
            if(source == null) {
                source = AdManager.getAdSessionId();
                AdManager.trackRewardShow(source, "rewardVideo", "pop_gift" );
            }
            animationView.setAnimation(R.raw.box);
            animationView.postDelayed(() -> scaleInBox(), 100);
        }
    }

    private void checkTimer() {
        if(PurchaseManager2.getInstance().isVip()) {
            return;
        }
        // Example: 60000 ms after the last hide, the task is posted again for 90000 ms; at 150000
        // ms or more, it requests right away.
        long duration = System.currentTimeMillis() - lastShowTime;
        if (duration >= 150000) {
            container.removeCallbacks(timeoutTask);
            timeoutTask.run();
        } else {
            try {
                container.removeCallbacks(timeoutTask);
                container.postDelayed(timeoutTask, 150000 - duration);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For VIP users, no click listener is set and no timer is started.
     */
    public void bind(final Fragment fragment, @NonNull Context context) {
        if (PurchaseManager2.getInstance().isVip()) {
            return;
        }
        animationView.setOnClickListener(view -> onBoxClick(fragment, context, view));
        checkTimer();
    }

    public void cancelAnimation() {
        if (animationView != null) {
            animationView.cancelAnimation();
        }
    }

    private void onTimerExpired() {
        checkTimer();
    }

    public void enableLogging() {
        loggingEnabled = true;
    }

    public void disableLogging() {
        loggingEnabled = false;
    }
}
