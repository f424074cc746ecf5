/*
 * Shows a full-screen prize wheel dialog. The very first spin starts directly. Later spins post a
 * MenuItem2 on EventBus whose runnable starts the spin, and the button enables only once a reward
 * video can be shown. startSpin picks a slot and rotates the wheel. playWinAnimation then records
 * the spin, marks the turntable claimed, grants the reward and runs a timed reveal that ends by
 * loading the next video and showing the back button. The handler made in onCreate carries every
 * delayed step, and dismiss clears it along with the spin animator.
 */
package com.minovex.sandbox.ui.dailyreward.turn;

import org.greenrobot.eventbus.EventBus;
import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import app.hint.InfinityHintHelper;
import app.ui.binding.VideoRewardDialogBindingBase;

import com.minovex.sandbox.common.ads.AdManager;
import com.minovex.sandbox.common.ads.MenuItem2;
import com.minovex.sandbox.ui.dailyreward.DailyRewardManager;
import com.minovex.sandbox.utils.anal.LuckyWheelAnalytics;
import com.minovex.sandbox.utils.base.PreferenceUtils;
import com.minovex.sandbox.utils.base.WindowUtils;

import ads.AdListener;


import sandbox.pixel.number.coloring.book.page.art.free.R;

public class TurntableDialog extends Dialog {
    private VideoRewardDialogBindingBase binding;
    /**
     * Total spins ever, loaded from "ROTATE_COUNT" in onCreate; it chooses between a direct spin
     * and an ad spin and picks the forced slots.
     */
    private int rotateCount;
    private Handler handler;
    private Animator spinAnimator;
    /**
     * Ad session id from the latest loadRewardVideo, reused by the MenuItem2 and by the
     * close-button log.
     */
    private String adId;

    private int sessionSpinCount = 0;

    public TurntableDialog(@NonNull Context context) {
        super(context, R.style.Dialog_TurnTable);
    }

    /**
     * When an ad can be shown, the spin-again button is enabled. Otherwise it shows loading and
     * requests a load, retrying after every failure while the dialog shows.
     */
    private void loadRewardVideo() {
        adId = AdManager.getAdSessionId();
        AdManager.trackRewardShow(adId, "rewardVideo", "lucky_wheel");
        AdManager.logAdShow("dlg_rv_lucky_wheel", adId, "rewardVideo", "reward", "lucky_wheel");
        if (AdManager.canShowAd("rewardVideo", "lucky_wheel", adId)) {
            binding.frameBtn.setEnabled(true);
            binding.tvStart.setEnabled(true);
            binding.ivBtnVideo.setVisibility(View.VISIBLE);
            binding.ivBtnVideo.setImageResource(R.drawable.ic_video_white);
            binding.tvStart.setText(R.string.lucky_wheel_spin_again);
        } else {
            binding.frameBtn.setEnabled(false);
            binding.tvStart.setEnabled(false);
            binding.ivBtnVideo.setVisibility(View.VISIBLE);
            binding.ivBtnVideo.setImageResource(R.drawable.ic_video_black);
            binding.tvStart.setText(R.string.loading_ddd);
            AdManager.loadAd("rewardVideo", new AdListener() {
                @Override
                public void onAdLoadFailed(String errorCode, com.minovex.adsdk.common.AdError2 error) {
                    super.onAdLoadFailed(errorCode, error);
                    // Posted through handler so view updates and retries run on the dialog's
                    // thread. dismiss() drops any still queued, and a closed dialog asks no more.
                    if (isShowing()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadRewardVideo();
                            }
                        });
                    }
                }

                @Override
                public void onAdLoaded(String errorCode) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            binding.frameBtn.setEnabled(true);
                            binding.tvStart.setEnabled(true);
                            binding.ivBtnVideo.setVisibility(View.VISIBLE);
                            binding.ivBtnVideo.setImageResource(R.drawable.ic_video_white);
                            binding.tvStart.setText(R.string.lucky_wheel_spin_again);
                        }
                    });
                }
            });
        }
    }

    private void onSpinRequested() {
        // rotateCount 0 spins straight away with the video icon hidden. Otherwise the spin waits
        // until whoever handles the posted MenuItem2 runs its runnable.
        if (rotateCount == 0) {
            LuckyWheelAnalytics.logClickSpin();
            startSpin(true);
        } else {
            LuckyWheelAnalytics.logClickOneMore();
            MenuItem2 item = new MenuItem2("turntable", adId, null, new Runnable() {
                @Override
                public void run() {
                    startSpin(false);
                }
            });
            EventBus.getDefault().post(item);
        }
    }

    /**
     * Counting, claiming and granting happen before any visuals, so closing during the reveal
     * still keeps the spin and the reward. The reveal then follows a timeline: the text grows in
     * 400 ms at 10 ms; at 1000 ms the text rises while the icon and light grow; at 1800 ms the
     * light starts pulsing; at 3800 ms the icon grows and fades for 400 ms before the panel hides.
     */
    private void playWinAnimation(int reward) {
        sessionSpinCount++;
        // Pre-increment stores the new total, so a first win stores 1.
        PreferenceUtils.putInt2("ROTATE_COUNT", ++rotateCount);
        DailyRewardManager.getInstance().markTurntableClaimed();
        TurntableRewards.grantReward(reward);
        binding.frameHider.setVisibility(View.VISIBLE);
        binding.vHiderLight.clearAnimation();
        binding.vHiderLight.setVisibility(View.GONE);

        binding.ivHider.setImageResource(TurntableRewards.getRewardIcon(reward));
        binding.ivHider.setVisibility(View.GONE);
        binding.tvHider.setVisibility(View.VISIBLE);
        binding.tvHider.setScaleX(0.01f);
        binding.tvHider.setScaleY(0.01f);
        binding.tvHider.setTranslationY(0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                binding.tvHider.animate().scaleX(1f).scaleY(1f).setDuration(400).start();
            }
        }, 10);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Converts 110 dp to pixels; at density 3.0 the text rises 330 px.
                float px = 110 * getContext().getResources().getDisplayMetrics().density;
                binding.tvHider.animate().translationY(-px).setDuration(300).start();
                binding.ivHider.setVisibility(View.VISIBLE);
                binding.ivHider.setScaleX(0.01f);
                binding.ivHider.setScaleY(0.01f);
                binding.ivHider.setAlpha(1f);
                binding.ivHider.animate().scaleX(1f).scaleY(1f).setDuration(450).start();
                binding.vHiderLight.setVisibility(View.VISIBLE);
                binding.vHiderLight.setScaleX(0.01f);
                binding.vHiderLight.setScaleY(0.01f);
                binding.vHiderLight.animate().scaleX(1f).scaleY(1f).setDuration(450).start();
            }
        }, 1000);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                binding.vHiderLight.setVisibility(View.VISIBLE);
                // Pulses between 0.8x and 1.2x about its centre, reversing every 1200 ms until
                // clearAnimation in startSpin or the next win.
                Animation scale = new ScaleAnimation(0.8f, 1.2f, 0.8f, 1.2f, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setRepeatCount(Animation.INFINITE);
                scale.setRepeatMode(Animation.REVERSE);
                scale.setDuration(1200);
                binding.vHiderLight.startAnimation(scale);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        binding.tvHider.setVisibility(View.GONE);
                        binding.ivHider.animate().scaleX(1.3f).scaleY(1.3f).alpha(0.3f).setDuration(400)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        binding.frameHider.setVisibility(View.GONE);
                                        // The next video is requested only after the reveal, so
                                        // the spin-again button stays off until an ad is ready.
                                        loadRewardVideo();
                                        setSpinEnabled(true);
                                    }
                                }).start();
                    }
                }, 2000);
            }
        }, 1800);
    }

    private void startSpin(boolean showCheck) {
        // A spin already rotating ignores further requests, so one spin never starts over another.
        if (spinAnimator != null && spinAnimator.isRunning()) {
            return;
        }

        setSpinEnabled(false);
        binding.vHiderLight.setVisibility(View.GONE);
        binding.vHiderLight.clearAnimation();
        binding.frameHider.setVisibility(View.GONE);
        binding.ivHider.setImageDrawable(null);

        binding.frameBtn.setEnabled(false);
        binding.tvStart.setEnabled(false);
        // showCheck is true only for the direct spin, which hides the video icon; ad spins show
        // the dark video icon while rotating.
        if (showCheck) {
            binding.ivBtnVideo.setVisibility(View.GONE);
        } else {
            binding.ivBtnVideo.setVisibility(View.VISIBLE);
            binding.ivBtnVideo.setImageResource(R.drawable.ic_video_black);
        }

        float angle;
        int winIndex;
        // spins 1, 5 and 29 land on slot 8 unless the infinity hint check applies
        if ((rotateCount == 1 || rotateCount == 5 || rotateCount == 29) && !InfinityHintHelper.shouldShowInfinityHint()) {
            winIndex = 8;
            angle = TurntableSpinner.computeStopAngle(winIndex);
        } else {
            winIndex = TurntableSpinner.drawReward();
            angle = TurntableSpinner.computeStopAngle(winIndex);
        }
        // winIndex is assigned once in each branch, so the end runnable can capture it.
        spinAnimator = TurntableSpinner.animateRotation(binding.ivTurn, angle, new Runnable() {
            @Override
            public void run() {
                playWinAnimation(winIndex);
                LuckyWheelAnalytics.logReward(winIndex);
            }
        });
    }

    private void setSpinEnabled(boolean enabled) {
        // INVISIBLE keeps the back button's space in the layout while it cannot be tapped.
        binding.tvBack.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        binding.tvBack.setEnabled(enabled);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (spinAnimator != null && spinAnimator.isRunning()) {
            // Dropping the listeners first means cancel() delivers no end callback to them.
            spinAnimator.removeAllListeners();
            spinAnimator.cancel();
        }
        // Clears the reveal steps and any queued ad retry or update, so none touch the views after
        // closing.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // The back key takes Dialog's default path and is logged as a close, like the two close
        // buttons.
        super.onBackPressed();
        LuckyWheelAnalytics.logClickClose();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_turntable);
        binding = DataBindingUtil.bind(findViewById(R.id.frame));
        rotateCount = PreferenceUtils.getInt2("ROTATE_COUNT", 0);
        // Built here on the dialog's thread; every delayed step and ad callback in this dialog is
        // posted through it.
        handler = new Handler();
        binding.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reward-video click is logged only once at least one spin has happened.
                if (rotateCount > 0) {
                    AdManager.logAdShow("clk_rv_lucky_wheel", adId, "rewardVideo", "reward", "lucky_wheel");
                }
                LuckyWheelAnalytics.logClickClose();
                dismiss();
            }
        });
        binding.frameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSpinRequested();
            }
        });
        binding.tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LuckyWheelAnalytics.logClickClose();
                dismiss();
            }
        });
        setSpinEnabled(false);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = false;
        // A sample size of 2 decodes the wheel at half width and half height, a quarter of the
        // pixels.
        options.inSampleSize = 2;
        Bitmap wheel = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.turn_table, options);
        binding.ivTurn.setImageBitmap(wheel);
        // "claimed_t" is set by markTurntableClaimed after each win and is wiped with the rest of
        // the daily preferences. When set, the dialog opens ready for an ad spin with the back
        // button shown. When unset, the back button stays hidden until the first spin's reveal
        // ends.
        if (DailyRewardManager.getInstance().prefs.getBoolean("claimed_t", false)) {
            loadRewardVideo();
            setSpinEnabled(true);
        }
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            // Set after super.show(), once the window is in use, so the dialog fills the screen
            // over a transparent background in immersive mode.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowUtils.setImmersiveMode(window);
        }
    }
}
