/*
 * Shows a fullscreen claim screen for one completed daily task and adds its reward counts to
 * preferences on a background thread. onCreate grants the reward and shows one row per positive
 * reward type. It also starts an endless spin on the flash image and, after 100 ms, plays a
 * level-specific GIF once. When the GIF completes, the gift panel scales in; 450 ms later the
 * continue label appears and taps on the root dismiss. dismiss cancels pending handler callbacks
 * and recycles the GIF, and the dismiss listener reports every dismissal to analytics.
 */
package app.dailytask;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import androidx.databinding.DataBindingUtil;

import app.ui.binding.RewardCongratsBindingBase;

import com.minovex.sandbox.ui.dailyreward.DailyRewardManager;
import com.minovex.sandbox.ui.dailyreward.v2.entity.DailyTask;
import com.minovex.sandbox.utils.anal.DailyQuestAnalytics;
import com.minovex.sandbox.utils.anal.DailyQuestAnalytics2;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import threads.ThreadPools;

import pl.droidsonroids.gif.GifDrawable;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class DailyRewardClaimDialog extends Dialog {

    /**
     * Native-backed GIF for the claim animation; both the reveal step and dismiss clear it from
     * the view and recycle it.
     */
    private GifDrawable gifDrawable;
    private DailyTask task;
    private DailyRewardManager.RewardCounts reward;
    private RewardCongratsBindingBase binding;
    /**
     * Created in onCreate on the thread that runs it and null before then, which is why dismiss
     * checks it.
     */
    private Handler handler;

    public DailyRewardClaimDialog(Context context, DailyTask dailyTask) {
        super(context, R.style.Dialog_Fullscreen);
        task = dailyTask;
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DailyQuestAnalytics.continueClaim();
            }
        });
    }

    /**
     * Runs from the GIF's completion listener: it drops the finished GIF, then scales the gift
     * panel from zero to full size about its centre with a 400 ms overshoot.
     */
    private void playRevealAnimation() {
        binding.ivGiftAnim.setImageDrawable(null);
        binding.ivGiftAnim.setVisibility(View.GONE);
        if (gifDrawable != null) {
            gifDrawable.recycle();
            gifDrawable = null;
        }
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1,
                binding.linearGift.getWidth() / 2f, binding.linearGift.getHeight() / 2f);
        scaleAnimation.setDuration(400);
        scaleAnimation.setInterpolator(new OvershootInterpolator());
        binding.linearGift.setVisibility(View.VISIBLE);
        binding.linearGift.startAnimation(scaleAnimation);
        // 450 ms lets the 400 ms scale finish before the continue prompt appears.
        handler.postDelayed(() -> showCloseButton(), 450);
    }

    private void startSpinAnimation() {
        // Pivot at half width and half height so the image spins in place, one full turn every 10
        // s, repeating without end.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, .5f);
        rotateAnimation.setDuration(10000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        binding.ivFlash.startAnimation(rotateAnimation);
    }

    private void playClaimGif() {
        // The 100 ms delay leaves time for the dialog to be dismissed; this check stops a GIF
        // being created for a dialog that is no longer showing.
        if (!isShowing()) {
            return;
        }

        // The resource is chosen by name from the task level, for example level 2 gives
        // gif_new_claim_2.
        int drawableRes = getContext().getResources().getIdentifier("gif_new_claim_" + task.taskLevel, "drawable",
                getContext().getPackageName());

        gifDrawable = GifDrawable.createFromResource(getContext().getResources(), drawableRes);
        // The reveal and the continue prompt are reached only through the completion listener set
        // in this branch.
        if (gifDrawable != null) {
            // One loop makes onAnimationCompleted fire after a single play.
            gifDrawable.setLoopCount(1);
            binding.ivGiftAnim.setImageDrawable(gifDrawable);
            gifDrawable.start();
            gifDrawable.addAnimationListener(new pl.droidsonroids.gif.AnimationListener() {
                @Override
                public void onAnimationCompleted(int i2) {
                    // The listener removes itself first, so the reveal runs once per GIF.
                    gifDrawable.removeAnimationListener(this);
                    playRevealAnimation();
                }
            });
        }
    }

    private void refreshCounters() {
        binding.linearGift.setVisibility(View.INVISIBLE);
        // Each reward row appears only for a positive count; for example 1 bucket, 0 hints and 2
        // bombs shows rows 0 and 2.
        binding.itemReward0.setVisibility(reward.bucketCount > 0 ? View.VISIBLE : View.GONE);
        binding.itemReward1.setVisibility(reward.hintCount > 0 ? View.VISIBLE : View.GONE);
        binding.itemReward2.setVisibility(reward.bombCount > 0 ? View.VISIBLE : View.GONE);
    }

    private void showCloseButton() {
        binding.tvContinue.setVisibility(View.VISIBLE);
        // Until this runs, tapping the background does not close the dialog.
        binding.congratsRoot.setOnClickListener(this::onCloseClicked);
    }

    @Override
    public void dismiss() {
        // Callbacks are removed after super.dismiss so queued GIF or reveal steps never run on the
        // closed dialog.
        super.dismiss();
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

        // Binding, handler and reward must all be set here before any posted step uses them.
        setContentView(R.layout.dialog_dailyreward_claim);
        binding = DataBindingUtil.bind(findViewById(R.id.root));
        handler = new Handler();

        reward = task.reward;
        // Credits the reward before any animation starts, so crediting does not depend on the
        // animations finishing.
        grantReward(reward);
        refreshCounters();
        startSpinAnimation();
        handler.postDelayed(this::playClaimGif, 100);
        DailyQuestAnalytics.showClaim();
    }

    @Override
    public void show() {
        // Size and background are set after super.show so they apply to the window the dialog has
        // just shown; the background is translucent black.
        super.show();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attr.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(attr);
            window.setBackgroundDrawable(new ColorDrawable(0xCC000000));
        }
    }

    private void grantReward(DailyRewardManager.RewardCounts rewardCounts) {
        ThreadPools.executor.submit(new Runnable() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void run() {
                // Each nonzero count is added to the stored total, which reads as 2 when absent;
                // for example no stored buckets and a reward of 3 stores 5.
                if (rewardCounts.bucketCount != 0) {
                    int count = PreferenceUtils.getInt2("key_bucket_count", 2);
                    PreferenceUtils.putInt2("key_bucket_count", count + rewardCounts.bucketCount);
                    DailyQuestAnalytics2.logBucketReward(String.valueOf(rewardCounts.bucketCount));
                }

                if (rewardCounts.bombCount != 0) {
                    int count = PreferenceUtils.getInt2("key_bomb_count", 2);
                    PreferenceUtils.putInt2("key_bomb_count", count + rewardCounts.bombCount);
                    DailyQuestAnalytics2.logBombReward(String.valueOf(rewardCounts.bombCount));
                }

                if (rewardCounts.hintCount != 0) {
                    int count = PreferenceUtils.getInt2("key_tip_count", 2);
                    PreferenceUtils.putInt2("key_tip_count", count + rewardCounts.hintCount);
                    DailyQuestAnalytics2.logHintReward(String.valueOf(rewardCounts.hintCount));
                }
            }
        });
    }

    private void onCloseClicked(View view) {
        dismiss();
    }
}
