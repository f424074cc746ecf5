/*
 * runInOrder runs tasks one at a time on the main thread, each only when the main looper's queue
 * goes idle. scheduleAt registers an IdleHandler for one index, and runAndPost runs that task when
 * the queue idles. It then posts runNext to App.mainHandler, which schedules the following index.
 * The chain ends after the last task, and a task starts only after the previous one has run and
 * the queue has idled again.
 */
package com.minovex.sandbox.fix;

import android.annotation.TargetApi;
import android.os.Looper;

import com.minovex.sandbox.App;

public class IdleTaskRunner {
    /**
     * predicate always return false
     * {@link android.os.MessageQueue.IdleHandler#queueIdle()}
     */
    private static boolean runAndPost(int index, Runnable[] taskList) {
        taskList[index].run();
        // Posting defers scheduling of the next task until the queue has processed this message,
        // so the next task waits for a later idle moment.
        App.mainHandler.post(() -> runNext(index, taskList));
        // Returning false removes the idle handler, so each task runs once.
        return false;
    }

    private static void runNext(int index, Runnable[] taskList) {
        int next = index + 1;
        // With three tasks, index 2 gives next 3, which is not below 3, so the chain stops.
        if (next < taskList.length) {
            scheduleAt(taskList, next);
        }
    }

    /**
     * when looper idle, run the task at {@code index}
     */
    @TargetApi(23)
    private static void scheduleAt(Runnable[] taskList, int index) {
        // Guards the empty array, for which runInOrder schedules nothing.
        if (index >= taskList.length) {
            return;
        }
        // Looper.getQueue needs API 23, hence the TargetApi annotation.
        Looper.getMainLooper().getQueue().addIdleHandler(() -> runAndPost(index, taskList));
    }

    /**
     * run task when main thread idle
     */
    public static void runInOrder(Runnable... taskList) {
        // A null array is ignored; a null element throws NullPointerException when its turn comes.
        if (taskList == null) {
            return;
        }
        scheduleAt(taskList, 0);
    }
}
