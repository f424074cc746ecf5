/*
 * Hosts the daily reward entry: a looping Lottie reward icon, a title, and a
 * DailyRewardProgressView. It can slide horizontally in and out of view. The slide distance is
 * either the full entry width or the width minus the icon, so the icon can stay on screen.
 * Progress animation and gift clicks are forwarded to the inner progress view. animateProgress
 * also saves the new progress through DailyRewardManager.
 */
package com.minovex.sandbox.ui.dailyreward;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.model.ClaimStateHolder;

import com.airbnb.lottie.LottieAnimationView;
import com.minovex.sandbox.App;

import app.claim.ClaimState;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class DailyRewardEntryView extends FrameLayout {

    private LottieAnimationView rewardAnimation;
    /**
     * Both widths are read once from dimension resources in pixels, and the slide distances are
     * derived from them.
     */
    private int entryWidth;
    private int entryImageWidth;
    private DailyRewardProgressView progressView;
    private TextView titleText;
    private FrameLayout contentLayout;

    public DailyRewardEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public DailyRewardEntryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    private void initViews(Context context, @Nullable AttributeSet attrs) {
        View.inflate(getContext(), R.layout.layout_daily_reward_entry, this);
        rewardAnimation = findViewById(R.id.reward_image);
        contentLayout = findViewById(R.id.content);
        progressView = findViewById(R.id.daily_reward_progress);
        titleText = findViewById(R.id.tv_title);
        entryWidth = context.getResources().getDimensionPixelSize(R.dimen.daily_entry_width);
        entryImageWidth = context.getResources().getDimensionPixelSize(R.dimen.daily_entry_image_width);
    }

    /**
     * Returns an unstarted animator that moves from an offset back to 0. Say the entry is 300 px
     * and the icon 80 px: fromRight starts at 220, leaving the icon visible, and otherwise it
     * starts at 300.
     */
    public Animator slideIn(boolean fromRight) {
        float x = fromRight ? getTranslateToRight() : entryWidth;
        Animator animator = ObjectAnimator.ofFloat(this, "translationX", x, 0f);
        animator.setDuration(300);
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    /**
     * The mirror of slideIn: it moves from 0 out to the same offset, and the caller starts it.
     */
    public Animator slideOut(boolean fromRight) {
        float x = fromRight ? getTranslateToRight() : entryWidth;
        Animator animator = ObjectAnimator.ofFloat(this, "translationX", 0f, x);
        animator.setDuration(300);
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    /**
     * Only animated CannotClaim and Claimed get their own assets. Any other case, including every
     * call with animate false, shows the can-claim animation. All three loop forever.
     */
    public void setRewardState(ClaimState state, boolean animate) {
        if (state == ClaimState.CannotClaim && animate) {
            rewardAnimation.setAnimation("lot/daily_reward_cannot_claim/data.json");
            rewardAnimation.setImageAssetsFolder("lot/daily_reward_cannot_claim/images");
        } else if (state == ClaimState.Claimed && animate) {
            rewardAnimation.setAnimation("lot/daily_reward_claimed/data.json");
            rewardAnimation.setImageAssetsFolder("lot/daily_reward_claimed/images");
        } else {
            rewardAnimation.setAnimation("lot/daily_reward_can_claim/data.json");
            rewardAnimation.setImageAssetsFolder("lot/daily_reward_can_claim/images");
        }
        rewardAnimation.setRepeatCount(ValueAnimator.INFINITE);
        rewardAnimation.playAnimation();
    }

    public void animateProgress(ClaimStateHolder nextProgress, @Nullable Runnable onEnd) {
        progressView.animateProgress(nextProgress, onEnd);
        // The UI progress is saved when the animation starts, not when it ends.
        DailyRewardManager.getInstance().saveUiProgress(nextProgress.progress);
    }

    public void setProgressStateBeforeAnim(ClaimStateHolder progress) {
        // The bar is filled from the holder's goal field against a fixed goal of 6, and the gift
        // states come from the holder.
        progressView.setProgressState(progress.goal, 6, progress.getFirstState(), progress.getSecondState());
        titleText.setText(App.application.getString(R.string.daily_quest_finish_6_pics, String.valueOf(6)));
    }

    /**
     * Call when the entry is going away. This stops the progress animator and frees the GIF frames
     * held by the gift images.
     */
    public void releaseGifs() {
        progressView.releaseGifs();
    }

    public void stopAnimation() {
        rewardAnimation.cancelAnimation();
    }

    public int getTranslateToRight() {
        return entryWidth - entryImageWidth;
    }

    public int getViewWidth() {
        return entryWidth;
    }

    /**
     * INVISIBLE keeps the content's layout space, so hiding it does not shift the entry.
     */
    public void setContentVisible(boolean visible) {
        contentLayout.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setOnGiftClickListener(DailyRewardProgressView.OnGiftClickListener listener) {
        progressView.setOnGiftClickListener(listener);
    }
}
