/*
 * Full-screen dialog that credits a reward of one bucket, one hint and one bomb, then plays a
 * reveal sequence. onCreate binds the layout and starts writing the new counts on a thread pool.
 * It then hides the reward row, spins the flash image and posts playRewardGif after 100 ms. When
 * the single GIF loop ends, showRewardItems scales the row in, and 450 ms later showClaimButton
 * makes the root tappable so a tap dismisses. Every delayed step goes through one Handler, so
 * dismiss clears its queue and releases the GIF, and every dismissal logs continueClaim.
 */
package app.dialog;

import android.annotation.SuppressLint;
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

import app.ui.binding.RewardCongratsBindingBase;

import com.minovex.sandbox.ui.dailyreward.DailyRewardManager;
import com.minovex.sandbox.utils.anal.DailyQuestAnalytics;
import com.minovex.sandbox.utils.anal.ThemeAnalytics;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import threads.ThreadPools;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class DailyRewardDialog extends Dialog {

    private RewardCongratsBindingBase binding;

    /**
     * Kept so showRewardItems and dismiss can recycle it; null when no GIF is showing or after it
     * has been released.
     */
    private GifDrawable rewardGif;

    /**
     * Created in onCreate and null before it, which is why dismiss checks it before touching the
     * binding or the GIF.
     */
    private Handler handler;

    private DailyRewardManager.RewardCounts reward;

    public DailyRewardDialog(Context context) {
        super(context, R.style.Dialog_Fullscreen);
        // Fires on every way of closing, including the claim tap, so continueClaim is logged for
        // each dismissal and not only for a button press.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DailyQuestAnalytics.continueClaim();
            }
        });
    }

    private void showRewardItems() {
        // The view is cleared and hidden before the recycle so it never draws a recycled drawable.
        binding.ivGiftAnim.setImageDrawable(null);
        binding.ivGiftAnim.setVisibility(View.GONE);
        if (rewardGif != null) {
            rewardGif.recycle();
            rewardGif = null;
        }

        // The pivot is the row's centre in pixels, e.g. a 600x200 row grows from (300, 100); the
        // row was laid out as INVISIBLE, so these sizes are real.
        ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1,
                (float) binding.linearGift.getWidth() / 2, (float) binding.linearGift.getHeight() / 2);
        anim.setDuration(400);
        anim.setInterpolator(new OvershootInterpolator());

        binding.linearGift.setVisibility(View.VISIBLE);
        binding.linearGift.startAnimation(anim);
        // 450 ms is 50 ms past the 400 ms scale, so the continue text appears after the overshoot
        // settles.
        handler.postDelayed(() -> {
            showClaimButton();
        }, 450);
    }

    private void startRotateAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(0.f, 360.f,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        // One full turn every 10 seconds at constant speed, restarting with no repeat limit.
        rotateAnimation.setDuration(10000L);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        binding.ivFlash.startAnimation(rotateAnimation);
    }

    private void playRewardGif() {
        // Guards the 100 ms delayed post, so nothing is decoded if the dialog closed in the
        // meantime.
        if (!isShowing()) {
            return;
        }
        rewardGif = GifDrawable.createFromResource(getContext().getResources(), R.drawable.gif_theme_reward);
        if (rewardGif != null) {
            // With a single loop, completion fires once and drives the next step; if creation
            // returns null, the sequence stops here and the claim button never appears.
            rewardGif.setLoopCount(1);
            binding.ivGiftAnim.setImageDrawable(rewardGif);
            rewardGif.start();
            rewardGif.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted(int loopNumber) {
                    // The listener removes itself first so a later completion cannot run
                    // showRewardItems again.
                    rewardGif.removeAnimationListener(this);
                    showRewardItems();
                }
            });
        }
    }

    private void updateRewardVisibility() {
        // INVISIBLE rather than GONE keeps the row measured for the scale pivot; each item shows
        // only for a positive count, so with the fixed counts all three show.
        binding.linearGift.setVisibility(View.INVISIBLE);
        binding.itemReward0.setVisibility(reward.bucketCount > 0 ? View.VISIBLE : View.GONE);
        binding.itemReward1.setVisibility(reward.hintCount > 0 ? View.VISIBLE : View.GONE);
        binding.itemReward2.setVisibility(reward.bombCount > 0 ? View.VISIBLE : View.GONE);
    }

    private void showClaimButton() {
        binding.tvContinue.setVisibility(View.VISIBLE);
        // The root gets its click listener only here, so taps before the reveal finishes do
        // nothing.
        binding.congratsRoot.setOnClickListener(v -> onClaimClick(v));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (handler != null) {
            // Pending posts are dropped so playRewardGif, showRewardItems or showClaimButton
            // cannot run after the dialog has closed.
            handler.removeCallbacksAndMessages(null);
            if (binding != null) {
                binding.ivGiftAnim.setImageDrawable(null);
            }
            if (rewardGif != null) {
                rewardGif.recycle();
                rewardGif = null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dailyreward_claim);
        binding = (RewardCongratsBindingBase) DataBindingUtil.bind(findViewById(R.id.root));
        handler = new Handler();

        // Every count is 1; grantRewards and updateRewardVisibility both read this same object.
        reward = new DailyRewardManager.RewardCounts(
                1, 1, 1);
        // Crediting starts before any animation, so the items are stored even if the dialog closes
        // early.
        grantRewards(reward);
        updateRewardVisibility();
        startRotateAnimation();
        binding.tvTitle.setText(R.string.theme_reward_title);
        handler.postDelayed(() -> {
            playRewardGif();
        }, 100);
        DailyQuestAnalytics.showClaim();
    }

    @Override
    public void show() {
        // The window's layout is changed after super.show so that it fills the screen in both
        // directions.
        super.show();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            window.setBackgroundDrawable(new ColorDrawable(0xcc000000));
        }
    }

    private void grantRewards(DailyRewardManager.RewardCounts rewards) {
        // Runs off the main thread. Each nonzero count is read, added to, written back under its
        // own key and reported; e.g. 5 stored bombs plus 1 writes 6, and with nothing stored the
        // default 2 gives 3.
        ThreadPools.executor.submit(new Runnable() {
            @Override
            @SuppressLint("ApplySharedPref")
            public void run() {
                // stored counts default to 2 when nothing has been saved yet
                if (rewards.bucketCount != 0) {
                    int count = PreferenceUtils.getInt2("key_bucket_count", 2);
                    PreferenceUtils.putInt2("key_bucket_count", count + rewards.bucketCount);
                    ThemeAnalytics.bucketThemeGet(rewards.bucketCount);
                }
                if (rewards.bombCount != 0) {
                    int count = PreferenceUtils.getInt2("key_bomb_count", 2);
                    PreferenceUtils.putInt2("key_bomb_count", count + rewards.bombCount);
                    ThemeAnalytics.bombThemeGet(rewards.bombCount);
                }
                if (rewards.hintCount != 0) {
                    int count = PreferenceUtils.getInt2("key_tip_count", 2);
                    PreferenceUtils.putInt2("key_tip_count", count + rewards.hintCount);
                    ThemeAnalytics.hintThemeGet(rewards.hintCount);
                }

            }
        });
    }

    /**
     * The claim tap only dismisses, and the dismiss listener does the continueClaim logging.
     */
    private void onClaimClick(View v) {
        dismiss();
    }

}
