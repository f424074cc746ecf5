package app.schedule;

import android.os.Handler;
import android.os.Looper;

import hd.h_2;

import java.util.concurrent.Callable;

/**
 * Holds the one scheduler that posts work to the main looper.
 */
public final class MainScheduler {
    // Scheduler bound to the main looper, created lazily through the holder class.
    private static final h_2 mainScheduler =
            id.a_2.d(new Callable<h_2>() {
                @Override public h_2 call() throws Exception {
                    return SchedulerHolder.instance;
                }
            });

    public static h_2 getMainScheduler(){
        return id.a_2.e(mainScheduler);
    }

    /**
     * The holder class creates the Handler and scheduler on first access to instance. async is
     * false, so its messages stay synchronous.
     */
    private static final class SchedulerHolder {
        static final h_2 instance = new HandlerScheduler(new Handler(Looper.getMainLooper()),
                false);
    }

}
