/*
 * Runs submitted tasks one at a time, in submission order, on a single named worker thread fed by
 * an unbounded queue. The one instance is created on the first getInstance call through the holder
 * class.
 */
package app.upload;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import logging.ErrorLogger;

public class LearningsUploadExecutor {
    private ExecutorService executor = null;

    public void execute(final Runnable r) {
        // If the pool could not be built, executor stays null and tasks are dropped without
        // notice.
        if (executor != null) {
            executor.execute(() -> runSafely(r));
        }
    }

    private LearningsUploadExecutor() {
        try {
            executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<>(), LearningsUploadExecutor::newUploadThread);
        } catch (Exception e){
            ErrorLogger.logException(e);
        }
    }

    public static LearningsUploadExecutor getInstance() {
        return SingletonHolder.instance;
    }

    private static Thread newUploadThread(Runnable r) {
        return new Thread(r, "learnings_analyze_upload_task");
    }

    // failures of a single task are swallowed so the worker keeps running
    private static void runSafely(Runnable r) {
        try {
            // Catching Throwable swallows Errors as well as exceptions.
            r.run();
        } catch (Throwable ignored) {

        }
    }

    private static class SingletonHolder {
        /**
         * Built by class initialization on first access, which the JVM runs once.
         */
        private static final LearningsUploadExecutor instance = new LearningsUploadExecutor();
    }
}
