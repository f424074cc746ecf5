/*
 * Plays the full-screen reward claim sequence for one daily gift. onCreate generates the reward
 * for dayIndex, hides the reward row, starts the spinning background, and posts the gift GIF after
 * 100 ms. The GIF plays once, and its completion callback swaps in the reward row with a scale-in.
 * 450 ms later the continue label appears and a tap anywhere dismisses the dialog. dismiss clears
 * pending handler callbacks and recycles the GIF, and the dismiss listener logs the continue
 * event.
 */
package com.minovex.sandbox.ui.dailyreward;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import androidx.databinding.DataBindingUtil;

import com.minovex.sandbox.utils.anal.DailyQuestAnalytics;

import app.ui.binding.RewardCongratsBindingBase;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class DailyRewardClaimDialog extends Dialog {

    private RewardCongratsBindingBase binding;
    private GifDrawable gifDrawable;
    private Handler handler;
    /**
     * Null until onCreate runs, which Dialog.show triggers on first display. Callers must read
     * getReward only after show().
     */
    private DailyRewardManager.RewardCounts reward;
    private final int dayIndex;

    public DailyRewardClaimDialog(Context context, int dayIndex) {
        super(context, R.style.Dialog_Fullscreen);
        this.dayIndex = dayIndex;
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DailyQuestAnalytics.continueClaim();
            }
        });
    }

    private void playClaimGif() {
        // The posted call may run after the dialog has closed. In that case no GIF is created.
        if (!isShowing()) {
            return;
        }
        // Day 0 gets its own animation, and every other index shares the second one.
        int gifId = dayIndex == 0 ? R.drawable.gif_claim_0 : R.drawable.gif_claim_1;
        gifDrawable = GifDrawable.createFromResource(getContext().getResources(), gifId);
        if (gifDrawable == null) {
            return;
        }
        // A single loop lets onAnimationCompleted fire once, which drives the next step.
        gifDrawable.setLoopCount(1);
        binding.ivGiftAnim.setImageDrawable(gifDrawable);
        gifDrawable.start();
        gifDrawable.addAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationCompleted(int loopNumber) {
                // Removing the listener first makes the completion handling one-shot.
                DailyRewardClaimDialog.this.gifDrawable.removeAnimationListener(this);
                showClaimedAnimation();
            }
        });
    }

    private void showClaimedAnimation() {
        binding.ivGiftAnim.setImageDrawable(null);
        binding.ivGiftAnim.setVisibility(View.GONE);
        if (gifDrawable != null) {
            gifDrawable.recycle();
            gifDrawable = null;
        }
        // updateViews left linearGift INVISIBLE rather than GONE, so it already has a laid-out
        // size and the pivot lands at its center.
        Animation animation = new ScaleAnimation(0f, 1f, 0f, 1f, binding.linearGift.getWidth() / 2f, binding.linearGift.getHeight() / 2f);
        animation.setDuration(400);
        animation.setInterpolator(new OvershootInterpolator());
        binding.linearGift.setVisibility(View.VISIBLE);
        binding.linearGift.startAnimation(animation);
        // 450 ms lets the 400 ms scale-in finish before the continue label shows.
        handler.postDelayed(this::showCloseButton, 450);
    }

    private void showCloseButton() {
        binding.tvContinue.setVisibility(View.VISIBLE);
        // The root becomes tappable only now, so the dialog cannot be closed mid-animation.
        binding.congratsRoot.setOnClickListener(this::onCloseClicked);
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    private void updateViews() {
        binding.linearGift.setVisibility(View.INVISIBLE);
        // Each reward row is shown only for a positive count of that item; zero counts are removed
        // from the layout.
        binding.itemReward0.setVisibility(reward.bucketCount > 0 ? View.VISIBLE : View.GONE);
        binding.itemReward1.setVisibility(reward.hintCount > 0 ? View.VISIBLE : View.GONE);
        binding.itemReward2.setVisibility(reward.bombCount > 0 ? View.VISIBLE : View.GONE);
    }

    private void startRotation() {
        Animation rotateAnimationBlue = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn every 10 seconds, repeating with no end until the view is gone.
        rotateAnimationBlue.setDuration(10000);
        rotateAnimationBlue.setInterpolator(new LinearInterpolator());
        rotateAnimationBlue.setRepeatMode(Animation.RESTART);
        rotateAnimationBlue.setRepeatCount(Animation.INFINITE);
        binding.ivFlash.startAnimation(rotateAnimationBlue);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // handler is created in onCreate, so a null handler means the dialog was never built and
        // there is nothing to release.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            if (binding != null) {
                binding.ivGiftAnim.setImageDrawable(null);
            }
            if (gifDrawable != null) {
                gifDrawable.recycle();
                gifDrawable = null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dailyreward_claim);
        binding = DataBindingUtil.bind(findViewById(R.id.root));
        // The handler binds to the thread running onCreate, the UI thread, so the posted steps can
        // touch views.
        handler = new Handler();
        // A new reward is generated every time onCreate runs for this dialog.
        reward = DailyRewardManager.getInstance().generateReward(dayIndex);
        updateViews();
        startRotation();
        handler.postDelayed(this::playClaimGif, 100);
        DailyQuestAnalytics.showClaim();
    }

    @Override
    public void show() {
        super.show();
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
            // The alpha byte 0xcc gives a mostly opaque black backdrop behind the content.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0xcc000000));
        }
    }

    public DailyRewardManager.RewardCounts getReward() {
        return reward;
    }
}
