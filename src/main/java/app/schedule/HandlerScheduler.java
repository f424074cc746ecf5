package app.schedule;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import hd.h_2;

import java.util.concurrent.TimeUnit;

import kd.c_2;

// Scheduler that runs its work on the thread of the given Handler.
final class HandlerScheduler extends h_2 {
    private final Handler handler;
    private final boolean async;

    HandlerScheduler(Handler handler, boolean async) {
        this.handler = handler;
        this.async = async;
    }

    /**
     * Work posted here carries no token, so each task can be cancelled only through its own e().
     * Delays are converted with toMillis, which truncates: 1500 microseconds becomes 1 ms.
     */
    @Override public kd.b_2 c(Runnable run, long delay, TimeUnit unit) {
        if (run == null) throw new NullPointerException("run == null");
        if (unit == null) throw new NullPointerException("unit == null");

        run = rd.a_2.o(run);

        ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);
        handler.postDelayed(scheduled, unit.toMillis(delay));

        return scheduled;
    }

    @Override public h_2.b_2 a() {
        return new HandlerWorker(handler, async);
    }

    private static final class HandlerWorker extends h_2.b_2 {
        private final Handler handler;
        private final boolean async;

        /**
         * volatile so that an e() call from another thread is seen by c().
         */
        private volatile boolean disposed;

        HandlerWorker(Handler handler, boolean async) {
            this.handler = handler;
            this.async = async;
        }

        @SuppressLint("NewApi")
        @Override
        public kd.b_2 c(Runnable runnable, long delay, TimeUnit unit) {
            if (runnable == null) throw new NullPointerException("run == null");
            if (unit == null) throw new NullPointerException("unit == null");

            // Once the worker is disposed, no work is posted, and c_2.a() is returned instead.
            if (disposed) {
                return c_2.a();
            }

            runnable = rd.a_2.o(runnable);

            ScheduledRunnable scheduled = new ScheduledRunnable(handler, runnable);

            // Message.obtain attaches scheduled as the callback, so the Handler runs it when the
            // message is delivered.
            Message message = Message.obtain(handler, scheduled);
            message.obj = this; // Used as token for batch disposal of this worker's runnables.

            if (async) {
                // Asynchronous messages are not held back by synchronization barriers in the
                // looper.
                message.setAsynchronous(true);
            }

            handler.sendMessageDelayed(message, unit.toMillis(delay));

            // Re-check disposed state for removing in case we were racing a call to e().
            if (disposed) {
                handler.removeCallbacks(scheduled);
                return c_2.a();
            }

            return scheduled;
        }

        @Override
        public void e() {
            // The flag is set before the removal. A c() call running concurrently then either sees
            // disposed or has its message removed by the token.
            disposed = true;
            handler.removeCallbacksAndMessages(this /* token */ );
        }

        @Override
        public boolean f() {
            return disposed;
        }
    }

    /**
     * Wraps a task so that it can be cancelled. Its own identity is the key passed to
     * removeCallbacks.
     */
    private static final class ScheduledRunnable implements Runnable, kd.b_2 {
        private final Handler handler;
        private final Runnable delegate;

        private volatile boolean disposed; // Tracked solely for f().

        ScheduledRunnable(Handler handler, Runnable delegate) {
            this.handler = handler;
            this.delegate = delegate;
        }

        @Override
        public void e() {
            // This removes the runnable only while it is still queued. A run that has already
            // started completes.
            handler.removeCallbacks(this);
            disposed = true;
        }

        @Override
        public void run() {
            // Any Throwable from the task is caught and passed to rd.a_2.l, so it does not
            // propagate into the Handler's looper.
            try {
                delegate.run();
            } catch (Throwable t) {
                rd.a_2.l(t);
            }
        }

        @Override
        public boolean f() {
            return disposed;
        }
    }

}
