/*
 * Slides a daily-reward entry view on and off a fragment's screen and sends taps on it to reward
 * dialogs. showEntry takes the state that DailyRewardManager left pending and slides the view in
 * after 500 ms. It animates the progress once that slide ends, wires gift taps through
 * bindProgress and posts an auto-hide. hideEntry is reached from that timer or from a gift tap; it
 * slides the view out and then calls onEntryHidden to undo what bindProgress set. fromRight picks
 * the off-screen offset and whether the whole entry opens the detail dialog. The handler and
 * entryAnimator are shared by these paths, and cancelAll clears both.
 */
package com.minovex.sandbox.ui.dailyreward;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.model.ClaimStateHolder;

import com.minovex.sandbox.utils.anal.DailyQuestAnalytics;
import com.minovex.sandbox.utils.base.ContextUtils;

public class DailyRewardEntryController {
    private final Handler handler;
    private final DailyRewardEntryView entryView;
    private DailyRewardDetailDialog rewardDialog;
    /**
     * Milliseconds the entry stays after its slide-in starts; showEntry adds the 500 ms start
     * delay to it.
     */
    private long autoHideDelay = 5000;
    private final boolean fromRight;
    private final Fragment fragment;
    /**
     * Last slide animator started, kept so a later hide or cancelAll can stop it before anything
     * else moves the view.
     */
    private Animator entryAnimator;

    public DailyRewardEntryController(Fragment fragment, DailyRewardEntryView entryView, boolean fromRight) {
        this.entryView = entryView;
        // The no-argument Handler binds to the looper of the thread that builds the controller, so
        // auto-hide runs on that thread.
        handler = new Handler();
        this.fromRight = fromRight;
        this.fragment = fragment;
    }

    private void onEntryClicked(View view) {
        DailyQuestAnalytics.clickLibraryQuest();
        showRewardDialog();
    }

    private void showRewardDialog() {
        // Dismissing an open dialog first keeps a single detail dialog on screen, and the new one
        // always gets freshly read state.
        if (rewardDialog != null && rewardDialog.isShowing()) {
            rewardDialog.dismiss();
        }
        ClaimStateHolder state = DailyRewardManager.getInstance().getState();
        rewardDialog = new DailyRewardDetailDialog(fragment.getActivity(), state);
        rewardDialog.show();
    }

    private void hideEntry(boolean auto) {
        // Listeners are removed before cancel because cancel() delivers onAnimationEnd. Without
        // this, an interrupted slide-in would start the progress animation, and an interrupted
        // slide-out would run onEntryHidden.
        if (entryAnimator != null) {
            entryAnimator.removeAllListeners();
            entryAnimator.cancel();
        }

        // The offset is read now and applied when the slide ends, so the view rests exactly
        // off-screen.
        int translationX = fromRight ? entryView.getTranslateToRight() : entryView.getViewWidth();
        Animator animator = entryView.slideOut(true);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                entryView.setTranslationX(translationX);
                entryView.setContentVisible(false);
                onEntryHidden(auto);
            }
        });
        animator.start();
        entryAnimator = animator;
        // Analytics gets true when the timer closed the entry and false when a gift tap did.
        DailyQuestAnalytics.closeProgress(auto);
    }

    /**
     * Returns false when rewards are off (the view is also hidden) or nothing is pending, and true
     * once the slide is started. Because consumePendingState clears what it returns, a second call
     * without a new markFinished returns false.
     */
    public boolean showEntry() {
        if (!DailyRewardManager.getInstance().isRewardEnabled()) {
            entryView.setVisibility(View.GONE);
            return false;
        }
        ClaimStateHolder holder = DailyRewardManager.getInstance().consumePendingState();
        if (holder == null) {
            return false;
        }
        int translationX = fromRight ? entryView.getTranslateToRight() : entryView.getViewWidth();
        entryView.setVisibility(View.VISIBLE);
        entryView.setRewardState(holder.getOverallState(), holder.finished);
        entryView.setProgressStateBeforeAnim(holder);
        entryView.setContentVisible(true);
        // The view is parked at its off-screen offset before slideIn is built, so the slide starts
        // from there.
        entryView.setTranslationX(translationX);
        Animator animator = entryView.slideIn(true);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Progress animates only after the slide-in finishes, from the state set by
                // setProgressStateBeforeAnim.
                entryView.animateProgress(holder, null);
            }
        });
        animator.setStartDelay(500);
        animator.start();
        entryAnimator = animator;
        bindProgress(holder);
        // With the default 5000 ms, autoHide runs 5500 ms after this call, which is 5000 ms after
        // the slide actually begins.
        handler.postDelayed(this::autoHide, autoHideDelay + 500);
        return true;
    }

    public void refresh() {
        ClaimStateHolder state = DailyRewardManager.getInstance().getState();
        bindState(state);
    }

    /**
     * For fromRight the view is made visible but left off-screen with its content hidden, and a
     * tap opens the detail dialog; otherwise the view is hidden until showEntry. Only the
     * fromRight branch reads state.
     */
    public void bindState(ClaimStateHolder state) {
        if (!DailyRewardManager.getInstance().isRewardEnabled()) {
            entryView.setVisibility(View.GONE);
            return;
        }
        if (fromRight) {
            entryView.setTranslationX(entryView.getTranslateToRight());
            entryView.setContentVisible(false);
            entryView.setVisibility(View.VISIBLE);
            entryView.setRewardState(state.getOverallState(), state.finished);
        } else {
            entryView.setTranslationX(entryView.getViewWidth());
            entryView.setContentVisible(true);
            entryView.setVisibility(View.GONE);
        }
        if (fromRight) {
            entryView.setOnClickListener(this::onEntryClicked);
        }
    }

    public void cancelAll() {
        // A null token removes every pending callback and message on this handler, including the
        // auto-hide.
        handler.removeCallbacksAndMessages(null);
        if (entryAnimator != null) {
            entryAnimator.removeAllListeners();
            entryAnimator.cancel();
        }
    }

    protected void bindProgress(ClaimStateHolder holder) {
        DailyQuestAnalytics.showProgress(holder.progress);
        if (fromRight) {
            // The fromRight entry is disabled while progress is on screen; onEntryHidden enables
            // it again.
            entryView.setEnabled(false);
        }
        entryView.setOnGiftClickListener(new DailyRewardProgressView.OnGiftClickListener() {
            @Override
            public boolean onGiftClick(int position) {
                // If the fragment is no longer active, nothing is hidden or opened and true is
                // returned.
                if (!ContextUtils.isFragmentActive(fragment)) {
                    return true;
                }
                // Dropping the pending auto-hide means hideEntry runs once, and it is logged as a
                // manual close.
                handler.removeCallbacksAndMessages(null);
                hideEntry(false);
                DailyRewardClaimDialog dialog = new DailyRewardClaimDialog(fragment.getContext(), position);
                dialog.show();
                DailyQuestAnalytics.progressRewards(position, dialog.getReward());
                return false;
            }
        });
    }

    /**
     * Undoes bindProgress once the slide-out ends: it re-enables the entry, removes the gift
     * listener and releases gifs, and for the left-side entry it also stops the view's animation.
     */
    protected void onEntryHidden(boolean auto) {
        if (fromRight) {
            entryView.setEnabled(true);
        }
        entryView.setOnGiftClickListener(null);
        entryView.releaseGifs();
        if (!fromRight) {
            entryView.stopAnimation();
        }
    }

    private void autoHide() {
        hideEntry(true);
    }
    
    public void setAutoHideDelay(long delay) {
        this.autoHideDelay = delay;
    }
}
