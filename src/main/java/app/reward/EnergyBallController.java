/*
 * Drives the energy ball in the editor: a progress bar that fills a little on each advanceProgress
 * call, can decay over time, and once full lets the board turn into a bomb. The constructor fixes
 * two A/B choices. energyVariant decides whether the bar shows and whether it decays, and
 * wayVariant decides how a full bar is spent. Several methods return early when the feature is
 * off. State moves from 1 loading to 2 full (onEnergyFull, which posts an EventBus event), then to
 * 3 drained (onBombTriggered), and back to 1 through resetAfterAnimation or the end of the drain
 * animation. Decay runs on a java.util.Timer whose ticks are posted to the handler, and
 * onPause/onResume stop that timer and charge for the time away.
 */
package app.reward;

import org.greenrobot.eventbus.EventBus;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.model.EnergyStateEvent;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.ui.edit.widget.EnergyView;
import com.minovex.sandbox.utils.anal.UserTagAnalytics;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import popup.EnergyBombHintPopup;

import app.core.MusicPlayer;
import app.core.VibrationHelper;

import pl.droidsonroids.gif.GifDrawable;


import java.util.Timer;
import java.util.TimerTask;

import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * 能量条管理类，动画播放
 */
public class EnergyBallController {

    /**
     * -1 when the feature is off (fewer than 3 finished pictures, or an energy test value other
     * than "b" or "c"), 0 for "b", 1 for "c"; only 1 runs the decay timer and saves state on
     * pause.
     */
    public final int energyVariant;
    /**
     * 0 for way "a", 1 for any other way value, and -1 only when the finish-count gate disables
     * everything; code compares it only with 0 and 1, so -1 takes neither icon path.
     */
    public final int wayVariant;
    /**
     * Bombs a full bar puts on the board: 0 for way "a", whose charge stays in the ball and turns
     * the next right fill into a bomb fill; 1 otherwise, where the bar drains into a bomb cell.
     */
    public final int bombCount;

    private final EnergyView energyView;
    private final Handler handler;

    /**
     * Current fill from 0 to 1, written by advanceProgress, decay ticks, the drain animation,
     * resetEnergy and onResume; the bomb animation in onBombTriggered moves only the view, not
     * this field.
     */
    private float progress;
    /**
     * Decay per timer tick (one tick per second) and per whole second spent paused.
     */
    private final float progressStep = 0.02f;
    /**
     * Non-null while a decay timer is scheduled; startProgressTimer checks it so a second timer is
     * never started.
     */
    private Timer timer;
    /**
     * 1 loading; 2 full; 3 drained;
     */
    private int state;

    /**
     * Gain per advanceProgress call, so an empty bar needs about 100 calls to fill, while decay
     * takes back two calls' worth each second.
     */
    private final float progressIncrement = 0.01f;

    @SuppressLint("ClickableViewAccessibility")
    public EnergyBallController(Fragment fragment, Handler handler, EnergyView energyView) {
        this.energyView = energyView;
        this.handler = handler;
        progress = 0;
        state = 1;

        // Users with fewer than three finished pictures never enter the tests: both variants
        // become -1, which also leaves bombCount at 1.
        if (UserTagAnalytics.getFinishCount() < 3) {
            energyVariant = -1;
            wayVariant = -1;
        } else {
            String e = BitColorABTestManager.getInstance().colorballEnergy();
            if ("b".equals(e)) {
                energyVariant = 0;
            } else if ("c".equals(e)) {
                energyVariant = 1;
            } else {
                energyVariant = -1;
            }

            String w = BitColorABTestManager.getInstance().colorballWay();
            if ("a".equals(w)) {
                wayVariant = 0;
            } else {
                wayVariant = 1;
            }
        }
        bombCount = wayVariant == 0 ? 0 : 1;

        if (energyVariant != -1) {
            energyView.getIcon().setImageResource(R.drawable.circle_colorful2);

            // Holding the ball shows the bomb hint above it and releasing hides it. Any earlier
            // popup, including the first-run guide, is dismissed first and its pending
            // auto-dismiss cancelled. Every event is consumed by returning true.
            energyView.setOnTouchListener((v, event) -> {

                if (event.getAction()== MotionEvent.ACTION_DOWN){
                    if (bombDialog != null) {
                        handler.removeCallbacks(dismissRunnable);
                        bombDialog.dismiss();
                    }
                    bombDialog = new EnergyBombHintPopup(fragment);
                    bombDialog.showHintAbove(energyView);
                }else   if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (bombDialog != null) {
                        bombDialog.dismiss();
                        bombDialog = null;
                    }
                    return true;
                }

                return true;

            });


        }
    }

    private ValueAnimator animator;


    /**
     * Snapshot taken by onPause; onResume uses its timestamp to work out how long decay was
     * stopped.
     */
    static class EnergyState {
        float progress;
        long timestamp;
    }

    private EnergyState savedState;

    /**
     * Hint popup currently shown, shared by the touch listener, the first-run guide and
     * dismissRunnable, so whichever path runs next can close the previous one.
     */
    private EnergyBombHintPopup bombDialog;
    private void  showBombGuide(Fragment fragment){
        bombDialog = new EnergyBombHintPopup(fragment);
        bombDialog.showHintAbove(energyView);
    }

    /**
     * EnergyStateEvent carries the state value 2 here, not a count.
     */
    private void onEnergyFull() {
        state = 2;
        EnergyStateEvent energyStateEvent = new EnergyStateEvent();
        energyStateEvent.count = state;
        EventBus.getDefault().post(energyStateEvent);

        // Only way "a" keeps the charge in the ball: it swaps in an animated full icon that loops
        // forever (loop count 0) until resetEnergy restores the static icon.
        if (wayVariant == 0) {
            GifDrawable gif = GifDrawable.createFromResource(
                    App.application.getResources(), R.drawable.gif_energy_full_icon_a);
            if (gif != null) {
                gif.setLoopCount(0);
                energyView.getIcon().setImageDrawable(gif);
            }
        }
    }

    /**
     * Always returns to loading. For way "a" it also empties the bar, restarts decay and restores
     * the static icon; other ways leave the bar as playDrainAnimation set it.
     */
    private void resetEnergy() {
        state = 1;
        if (wayVariant == 0) {
            progress = 0;
            startProgressTimer();
            energyView.setProgress(progress);
            energyView.getIcon().setImageResource(R.drawable.circle_colorful2);
        }
    }

    public void startProgressTimer() {
        if (!isEnabled()) {
            return;
        }

        if (energyVariant != 1) {
            return;
        }

        // Guards against a second Timer, since the running one is cancelled only through
        // stopProgressTimer.
        if (timer != null) {
            return;
        }

        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            private void updateProgress() {
                if (state == 1) {
                    // Decays only while loading, so a full or drained bar keeps its value; a value
                    // below one step, such as 0.015, is left as it is rather than set to 0.
                    if (progress >= progressStep) {
                        progress -= progressStep;
                    }
                    energyView.setProgress(progress);

                }
            }

            @Override
            public void run() {
                // A TimerTask runs on the timer's own thread, so the change is posted to the
                // handler, which updates progress and the view on the handler's thread.
                handler.post(this::updateProgress);
            }
        };
        // 第一次执行延迟1s，然后按固定间隔执行。

        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Auto-close for the first-run guide, posted 10 s after it is requested; errors from
     * dismissing are swallowed and the field is cleared either way.
     */
    private Runnable   dismissRunnable =new  Runnable() {
        @Override
        public void run() {
            if (bombDialog != null){
              try {  bombDialog.dismiss();}catch (Exception e){}
                bombDialog = null;
            }
        }
    };
    public void showGuideIfNeeded(Fragment fragment) {
        if (!isEnabled()) {
            return;
        }
        // The flag is written before the popup is posted, so the guide is offered once even if
        // showing it fails or the screen closes first.
        if (!PreferenceUtils.getBoolean2("key_energy_bomb_guide", false)) {
            PreferenceUtils.putBoolean2("key_energy_bomb_guide", true);
            handler.postDelayed(() -> showBombGuide(fragment), 100);
            handler.postDelayed(dismissRunnable, 10000);
        }
    }

    public void stopProgressTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void advanceProgress() {
        if (!isEnabled()) {
            return;
        }
        if (state == 1) {
            progress += progressIncrement;
            // The 0.999 threshold absorbs float error, since a hundred float additions of 0.01
            // need not land exactly on 1. Reaching it pins the bar at 1 and marks it full, after
            // which further calls do nothing until a reset.
            if (progress >= 0.999f) {
                progress = 1;
                onEnergyFull();
            }
            energyView.setProgress(progress);
        }
    }


    public void playDrainAnimation() {
        // Only way "b" empties the bar here: decay stops, a one-shot animated icon plays, and
        // progress runs from 1 to 0 in 300 ms. The bar then returns to loading and decay restarts,
        // and startProgressTimer itself skips variants without decay.
        if (wayVariant == 1) {
            stopProgressTimer();

            GifDrawable gif = GifDrawable.createFromResource(
                    App.application.getResources(), R.drawable.gif_energy_full_icon_b);
            if (gif != null) {
                gif.setLoopCount(1);
                energyView.getIcon().setImageDrawable(gif);
            }

            // Listeners are removed before cancel because cancel still fires onAnimationEnd, which
            // would otherwise run the old animation's end logic.
            if (animator != null) {
                animator.removeAllListeners();
                animator.cancel();
            }

            animator = ValueAnimator.ofFloat(1f, 0f);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    progress = value;
                    energyView.setProgress(progress);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animation.removeAllListeners();
                    state = 1;

                    startProgressTimer();
                }
            });
            animator.start();
        }
    }

    public void release() {
        if (!isEnabled()) {
            return;
        }
        stopProgressTimer();
    }

    /**
     * 能量炸弹被触发时
     */
    public void onBombTriggered(){
        // The drained state stops both filling and decay until a reset. Sound and vibration play
        // for every way; the icon and bar animation play only for way "a".
        state = 3;

        if (wayVariant == 0) {
            GifDrawable gif = GifDrawable.createFromResource(
                    energyView.getResources(), R.drawable.gif_energy_consume_icon_a);
            if (gif != null) {
                energyView.getIcon().setImageDrawable(gif);
            }

            // Same guard as in playDrainAnimation: dropping listeners first keeps a cancelled
            // animation's end callback, such as one added by resetAfterAnimation, from firing a
            // reset.
            if (animator != null) {
                animator.removeAllListeners();
                animator.cancel();
            }

            // Animates only the view from full to empty; the progress field stays at 1 until
            // resetEnergy sets it to 0.
            animator = ValueAnimator.ofFloat(1f, 0f);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float v = (float) animation.getAnimatedValue();
                    energyView.setProgress(v);
                }
            });

            animator.start();
        }

        MusicPlayer.getInstance().playRaw(R.raw.energy_bomb);
        VibrationHelper.getInstance().vibrateShort();
    }

    /**
     * 在特效动画播放完毕后
     */
    public void resetAfterAnimation(){
        // If the bomb's bar animation is still running, the reset waits for its end so the bar is
        // not zeroed mid-animation; otherwise it happens at once.
        if (animator != null && animator.isRunning()) {
            animator.addListener( new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animation.removeAllListeners();
                    animator = null;
                    resetEnergy();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            resetEnergy();
        }
    }

    public boolean isEnabled() {
        return energyVariant != -1;
    }

    public void updateVisibility() {
        if (isEnabled()) {
            energyView.setVisibility(View.VISIBLE);
        } else {
            energyView.setVisibility(View.GONE);
        }
    }

    public void onPause() {
        if (!isEnabled()) {
            return;
        }

        // Only the decaying variant stops its timer and stamps the pause time, because other
        // variants have no decay to account for. Any animated icon is paused for every enabled
        // variant.
        if (energyVariant == 1) {
            stopProgressTimer();
            savedState = new EnergyState();
            savedState.progress = progress;
            savedState.timestamp = SystemClock.elapsedRealtime();
        }

        Drawable iconDrawable = energyView.getIcon().getDrawable();
        if (iconDrawable instanceof GifDrawable) {
            ((GifDrawable) iconDrawable).pause();
        }
    }

    public void onResume() {
        if (!isEnabled()) {
            return;
        }
        // Restarts decay (a no-op without decay or with a timer already running) before taking off
        // what was missed while paused.
        startProgressTimer();
        if (savedState != null) {
            long now = SystemClock.elapsedRealtime();
            long duration = now - savedState.timestamp;
            // 扣除暂停期间的衰减, only while loading, as the timer decays
            int decaySec = (int) (duration / 1000);
            // Example: a pause of 12.7 s counts as 12 whole seconds, so 12 × 0.02 = 0.24 is taken
            // off, clamped at 0.
            if (state == 1) {
                progress = Math.max(0f, progress - decaySec * progressStep);
            }
            savedState = null;
        }
        energyView.setProgress(progress);

        Drawable iconDrawable = energyView.getIcon().getDrawable();
        if (iconDrawable instanceof GifDrawable) {
            ((GifDrawable) iconDrawable).start();
        }
    }
}
