/*
 * Tests the event pipeline: events sent through EventTracker are stored in the Database on the
 * upload executor and uploaded to the game server stub in batches of 30. setUp first flushes
 * whatever the app's start and earlier tests queued. It then clears the failure time so that no
 * back-off is left over. The test checks that 29 events stay stored and that the 30th sends all 30
 * in one request. It also checks that a failed upload keeps the events and holds back the next
 * batch, until flush sends everything.
 */
package com.drarania.learningsanalyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.drarania.learningsanalyze.repository.database.Database;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.upload.LearningsUploadExecutor;
import gameserver.GameServerStub;
import tracker.EventTracker;

/** Events are stored and uploaded in batches of 30; a failed upload keeps them. */
@RunWith(RobolectricTestRunner.class)
public class LearningsAnalyzeTest {

    private final GameServerStub server = new GameServerStub();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server.start();
        // what the start and earlier runs in this process recorded is sent first
        threads.ThreadPools.executor.submit(() -> { }).get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        drain();
        LearningsAnalyze.get(context).flush();
        // an upload that failed in an earlier test of this process holds uploads back for a minute
        java.lang.reflect.Field failure = LearningsAnalyze.class.getDeclaredField("lastFailureTime");
        failure.setAccessible(true);
        // The reset runs as a task on the upload executor after the tasks already queued there,
        // and the drain below waits for it.
        LearningsUploadExecutor.getInstance().execute(() -> {
            try {
                failure.setLong(LearningsAnalyze.get(context), 0L);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        drain();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void drain() throws InterruptedException {
        // Queues a task that counts down the latch and waits up to 20 s for it; the test relies on
        // it running after the tasks queued before it.
        CountDownLatch done = new CountDownLatch(1);
        LearningsUploadExecutor.getInstance().execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    private int stored() throws InterruptedException {
        // A one-element array lets the executor task hand back its count; the value -1 is never
        // returned, because the assertion fails first if the task does not run.
        int[] count = {-1};
        CountDownLatch done = new CountDownLatch(1);
        LearningsUploadExecutor.getInstance().execute(() -> {
            // The count is read on the upload executor, the same thread that stores and deletes
            // events.
            count[0] = Database.get(context).getEventDao().countEvents();
            done.countDown();
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return count[0];
    }

    private void send(String name, int count) {
        for (int i = 0; i < count; i++) {
            Bundle params = new Bundle();
            params.putInt("n", i);
            // Each event carries its index as param n, so the 30 events of a batch differ.
            new EventTracker.AnalyzeTask(name).setParams(params).build().send();
        }
    }

    @Test
    public void thirtyStoredEventsGoUpInOneBatchAndAFailedUploadKeepsThem() throws Exception {
        assertEquals(0, stored());
        server.clearRequests();

        send("level_start", 29);
        drain();
        assertEquals(29, stored());
        assertEquals(0, server.requests("/learnings/v1/events").size());

        send("level_start", 1);
        drain();
        assertEquals(0, stored());
        assertEquals(1, server.requests("/learnings/v1/events").size());
        String body = server.requests("/learnings/v1/events").get(0).bodyText();
        // Splitting with limit -1 keeps the empty trailing piece, so the number of pieces is the
        // number of occurrences plus one: 30 names give 31 pieces.
        assertEquals(30, body.split("\"name\":\"level_start\"", -1).length - 1);

        // the server is gone: the batch stays stored, and for a minute no batch is tried
        server.stop();
        send("level_end", 30);
        drain();
        // The upload of the full batch failed, so all 30 events are still stored.
        assertEquals(30, stored());
        server.start();
        server.clearRequests();
        send("level_end", 30);
        drain();
        assertEquals(60, stored());
        // The failure time is less than a minute old, so 60 stored events still produce no
        // request.
        assertEquals(0, server.requests("/learnings/v1/events").size());
        // Unlike the batch trigger, flush uploads the stored events although the last failure is
        // less than a minute old.
        LearningsAnalyze.get(context).flush();
        drain();
        assertEquals(0, stored());
    }
}
