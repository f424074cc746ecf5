/*
 * Makes a view pulse every 13 seconds with a springy scale-up while started and not paused.
 * schedule starts the cycle and stop ends it. pause and resume hold the cycle without forgetting
 * that it was started, and each pulse queues the next.
 */
package app.reward;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Detail:  根据状态定时器
 */
public class ScaleHintScheduler {


    private final Handler handler;
    private final View target;

    private boolean started;
    private boolean paused;
    private final Runnable hintRunnable;

    public ScaleHintScheduler(Handler mHandler, View target) {
        this.handler = mHandler;
        this.target = target;
        hintRunnable = new HintRunnable(target);
    }

    public void stop(){
        started = false;
        handler.removeCallbacks(hintRunnable);
    }

    public void pause(){
        paused = true;
        if (started){
            handler.removeCallbacks(hintRunnable);
        }
    }


    public void resume(){
        paused = false;
        if (started){
            schedule();
        }
    }

    public void schedule() {
        // Removing first keeps at most one pending pulse. started is set even when paused, so
        // resume can post the pulse later.
        handler.removeCallbacks(hintRunnable);
        started=true;
        if (!paused) {
            handler.postDelayed(hintRunnable, 13000);
        }
    }

    private class HintRunnable implements Runnable {
        View v;

        HintRunnable(View v) {
            this.v = v;
        }

        @Override
        public void run() {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(v, View.SCALE_X, 1, 1.35f, 1);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(v, View.SCALE_Y, 1, 1.35f, 1);
            AnimatorSet animSet = new AnimatorSet();
            animSet.play(scaleX).with(scaleY);
            animSet.setInterpolator(new DampedOscillatorInterpolator(0.2, 60.0));
            animSet.setDuration(3500);
            animSet.setTarget(v);
            animSet.start();
            // Reschedules right after starting the animation, so pulses start 13 s apart while
            // each one runs for 3.5 s.
            if (started&&!paused) {
                schedule();
            }
        }
    }

    /**
     * 阻尼震荡的插值器
     */
    private static class DampedOscillatorInterpolator implements Interpolator {
        private double damping;
        private double frequency;

        public DampedOscillatorInterpolator(double damping, double frequency) {
            this.damping = damping;
            this.frequency = frequency;
        }

        @Override
        public float getInterpolation(final float input) {
            // Computes 1 − e^(−t/0.2)·cos(60t): it is 0 at t=0, swings past 1 and settles. At t=1
            // the envelope e^(−5) ≈ 0.007 leaves it within about 0.007 of 1.
            return (float) (-1f * Math.pow(Math.E, -input / damping)
                    * Math.cos(frequency * input) + 1);
        }
    }
}
