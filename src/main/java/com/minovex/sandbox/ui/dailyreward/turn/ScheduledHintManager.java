/*
 * Runs one process-wide countdown toward the deadline kept under "skey_2hourhint" and relays its
 * ticks and finish to a single listener. scheduleTwoHourHint sets or extends that deadline by two
 * hours and restarts the timer when the process is started. Otherwise the next ON_START rebuilds
 * the timer from preferences. running and remainingMillis mirror the live timer.
 */
package com.minovex.sandbox.ui.dailyreward.turn;

import android.os.CountDownTimer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.minovex.sandbox.utils.base.PreferenceUtils;

import java.util.concurrent.TimeUnit;

/**
 * Counts down to a stored wall-clock deadline, which outlasts a reboot, only while the process is
 * started; ON_STOP cancels the timer and ON_START rebuilds it.
 */
public class ScheduledHintManager {
    private static ScheduledHintManager instance;
    private final LifecycleEventObserver lifecycleObserver;
    private CountDownTimer timer;
    private CountdownListener listener;
    private boolean running;
    /**
     * Last tick value, updated only by the timer's onTick.
     */
    private long remainingMillis;

    private ScheduledHintManager() {
        lifecycleObserver = new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_START) {
                    startTimer(null);
                } else if (event == Lifecycle.Event.ON_STOP) {
                    stopTimer();
                }
            }
        };
        // ProcessLifecycleOwner's registry must be used from the main thread, so the first
        // getInstance call belongs there. If the process is already started, adding the observer
        // replays ON_START, and the startTimer call below replaces that timer with an equivalent
        // one.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
        startTimer(null);
    }

    public static ScheduledHintManager getInstance() {
        if (instance == null) {
            instance = new ScheduledHintManager();
        }
        return instance;
    }

    private void startTimer(@Nullable Long endTime) {
        // Any live timer is cancelled first so two countdowns never tick into the same listener.
        if (timer != null) {
            timer.cancel();
            timer = null;
            running = false;
        }
        long target;
        if (endTime == null) {
            // Stored in wall-clock milliseconds, so it still holds after a reboot.
            target = PreferenceUtils.getLong2("skey_2hourhint", 0L);
        } else {
            target = endTime;
        }
        // 0 means no deadline has ever been scheduled.
        if (target == 0) {
            return;
        }
        long remain = target - System.currentTimeMillis();
        // Under two seconds left starts no timer, so running stays false and the listener gets no
        // onFinish. Example: a deadline 1500 ms away returns here.
        if (remain < TimeUnit.SECONDS.toMillis(2)) {
            return;
        }
        // Ticks every second, counting down the wall-clock time remaining.
        timer = new CountDownTimer(remain, TimeUnit.SECONDS.toMillis(1)) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                if (listener != null) {
                    listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                running = false;
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        timer.start();
        running = true;
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            running = false;
        }
    }

    public void scheduleTwoHourHint() {
        long now = System.currentTimeMillis();
        long target = PreferenceUtils.getLong2("skey_2hourhint", 0L);
        // Example: with no deadline or an expired one, the target becomes now plus 2 h. With a
        // deadline 30 min away, it becomes 2 h 30 min from now.
        if (target == 0 || now > target) {
            target = now + TimeUnit.HOURS.toMillis(2);
        } else {
            target = target + TimeUnit.HOURS.toMillis(2);
        }
        PreferenceUtils.putLong2("skey_2hourhint", target);
        // While the process is stopped only the deadline is stored, and the observer's ON_START
        // later picks it up.
        if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            startTimer(target);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void setListener(CountdownListener listener) {
        // One listener at a time; a new one replaces the old, and null is allowed because the
        // callbacks check for it.
        this.listener = listener;
    }

    public interface CountdownListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
