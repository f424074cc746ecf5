package app.schedule;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.android.plugins.RxAndroidPlugins;

import java.util.concurrent.Callable;

/**
 * Supplies the app's main-thread RxJava scheduler: a HandlerScheduler posting to the main looper,
 * registered through RxAndroidPlugins so that installed hooks can replace it.
 */
public final class MainScheduler {
    // Scheduler bound to the main looper, created lazily through the holder class.
    private static final Scheduler mainScheduler =
            RxAndroidPlugins.initMainThreadScheduler(new Callable<Scheduler>() {
                @Override public Scheduler call() throws Exception {
                    return SchedulerHolder.instance;
                }
            });

    public static Scheduler getMainScheduler(){
        // The hook is consulted on every call, so a replacement installed later still takes
        // effect.
        return RxAndroidPlugins.onMainThreadScheduler(mainScheduler);
    }

    private static final class SchedulerHolder {
        /**
         * Passing false leaves its messages unmarked as asynchronous.
         */
        static final Scheduler instance = new HandlerScheduler(new Handler(Looper.getMainLooper()),
                false);
    }

}
