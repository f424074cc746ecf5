/*
 * Runs one spin of the reward wheel. drawReward picks a type code by a weighted random draw, using
 * percentages from the A/B config with a fallback to the defaults. computeStopAngle turns that
 * type into an angle inside its slot via getAngleRange, and animateRotation spins an ImageView to
 * that angle and then runs a callback. showTurntable decides whether the wheel dialog may open and
 * sets the auto-show flag when it does. Every method is static and keeps no state of its own.
 */
package com.minovex.sandbox.ui.dailyreward.turn;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.DialogInterface;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.core2.DebugConfig;
import app.support.AppUtils;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.ui.dailyreward.DailyRewardManager;
import com.minovex.sandbox.utils.anal.LuckyWheelAnalytics;

import java.util.Arrays;

public class TurntableSpinner {

    /**
     * Returns the slot centre plus a jitter of under ±1/12 of the slot width, which keeps the
     * pointer off slot edges. For example, type 3 at index 2 has range (90,135): the centre is
     * 112.5 and the result falls between 108.75 and 116.25.
     */
    public static float computeStopAngle(int reward) {
        float[] range = getAngleRange(reward);
        log("get AngleRange = (" + range[0] + "," + range[1] + ")");
        // add random angle
        float go = (range[1] + range[0]) / 2 + ((float) Math.random() - 0.5f) * (range[1] - range[0]) / 6;
        if (go < 0) {
            go += 360;
        }
        log("stop angle=" + go);
        return go;
    }

    /**
     * Each slot spans 360/8 = 45 degrees and starts at index*45, so type 8 at index 3 gives
     * (135,180). A type that is not in rewardTypes throws.
     */
    public static float[] getAngleRange(int reward) {
        int idx = -1;
        for (int i = 0; i < TurntableRewards.rewardTypes.length; i++) {
            if (TurntableRewards.rewardTypes[i] == reward) {
                idx = i;
                break;
            }
        }
        if (idx == -1) {
            throw new IllegalArgumentException("unknown rewardType " + reward);
        }
        float perAngle = 360f / TurntableRewards.rewardTypes.length;
        float[] range = {0, perAngle};
        if (idx == 0) {
            return range;
        }
        float add = idx * perAngle;
        range[0] += add;
        range[1] += add;
        return range;
    }

    /**
     * Subtracts each weight from the random value until the value fits under one. For example,
     * 0.32 with the default weights gives 0.32−0.25 = 0.07, then 0.07−0.05 = 0.02, and 0.02 ≤ 0.25
     * picks index 2, which is type 3.
     */
    public static int drawReward() {
        log("random next reward");
        log("rewards = " + Arrays.toString(TurntableRewards.rewardNames));
        String config = BitColorABTestManager.getInstance().turntableConfig();
        log("read config = `" + config + "`");
        float[] weights = parseWeights(config);
        log("weights= " + Arrays.toString(weights));
        double value = Math.random();
        log("random value=" + value);
        int idx = -1;
        for (int i = 0; i < weights.length; i++) {
            if (value <= weights[i]) {
                idx = i;
                break;
            } else {
                value -= weights[i];
            }
        }
        // Reached when the weights sum slightly under 1 and the value outlasts them all; type 1 is
        // returned in that case.
        if (idx == -1) {
            log("generation ERROR!");
            return 1;
        }
        log("result: idx=" + idx + " name= " + TurntableRewards.rewardNames[idx]);
        return TurntableRewards.rewardTypes[idx];
    }

    /**
     * Expects at least eight comma-separated percentages in slot order, for example
     * "25,5,25,5,5,25,5,5", and ignores any extra entries. A null config, too few entries or a
     * non-number makes it return defaultWeights, as does a total off by more than 0.1 percentage
     * points.
     */
    public static float[] parseWeights(String config) {
        try {
            String[] vs = config.split(",");
            float[] weights = new float[TurntableRewards.rewardTypes.length];
            float total = 0;
            for (int i = 0; i < TurntableRewards.rewardTypes.length; i++) {
                float v = Float.parseFloat(vs[i]);
                weights[i] = v / 100;
                total += weights[i];
            }
            if (Math.abs(total - 1) > 0.001f) {
                throw new RuntimeException("config error");
            }
            return weights;
        } catch (Exception e) {
            DebugConfig.logDebugMessage("概率配置有误");
            return TurntableRewards.defaultWeights();
        }
    }

    /**
     * Animates from the current rotation to target plus three full turns over 3–5 s. onEnd runs
     * when the animator ends, and AnimatorListenerAdapter also reaches onAnimationEnd after a
     * cancel.
     */
    public static Animator animateRotation(ImageView iv, float target, Runnable onEnd) {
        // keep rotation value in a range 
        float current = iv.getRotation();
        // Without this, a wheel left near 1400 degrees by the last spin would start above the new
        // end value, which falls in [1080,1440), and it would turn too little or backwards.
        while (current > 360) {
            current -= 360;
        }
        target += 360 * 3; // 3 round first
        long duration = randomDuration();

        log("start animate");
        log("current rotate=" + current);
        log("target rotate=" + (current + target));
        log("duration=" + duration);

        Animator animator = ObjectAnimator.ofFloat(iv, "rotation", current, target);
        animator.setInterpolator(new AccelerateDecelerateWrapper());
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Detaching first means the callback cannot fire again if the returned animator is
                // restarted.
                animation.removeListener(this);
                onEnd.run();
            }
        });
        animator.start();
        return animator;
    }

    /**
     * Gives the wheel the accelerate-then-decelerate curve by delegating each call to the platform
     * interpolator.
     */
    private static class AccelerateDecelerateWrapper implements TimeInterpolator {
        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

        @Override
        public float getInterpolation(float input) {
            return interpolator.getInterpolation(input);
        }
    }


    /**
     * Uniform between 3000 ms and just under 5000 ms.
     */
    public static long randomDuration() {
        return 3000 + (long) (Math.random() * 2000);
    }

    public static void log(String msg) {
        // logging disabled
    }

    /**
     * Returns false without showing anything if the A/B flag is off, if the app was installed at
     * most one day ago, or if DailyRewardManager's auto-show flag is already set. Otherwise it
     * sets that flag before opening the dialog, so a repeat call returns false.
     */
    public static boolean showTurntable(AppCompatActivity activity, Runnable onDismiss) {
        if (!BitColorABTestManager.getInstance().turntable()) {
            return false;
        }
        int days = AppUtils.daysSinceAppInstall(App.application);
        if (days <= 1) {
            return false;
        }
        if (DailyRewardManager.getInstance().isAutoShowEnabled()) {
            return false;
        }
        DailyRewardManager.getInstance().enableAutoShow();
        LuckyWheelAnalytics.logShow(true);
        TurntableDialog dialog = new TurntableDialog(activity);
        dialog.show();
        // onDismiss is optional. The listener is attached after show() and fires when the dialog
        // is later dismissed.
        if (onDismiss != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    onDismiss.run();
                }
            });
        }
        return true;
    }
}
