/*
 * Feeds finished-picture calls to the shared AnalyticsTracker and reads the states of the
 * finish-picture levels after each batch, waiting on the serial executor in between.
 */
package achieve;

import static org.junit.Assert.assertEquals;

import com.minovex.sandbox.common.db.achieve.AchieveLevelBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import threads.ThreadPools;

/** Finished pictures move the "finish pictures" achievement; its first level becomes claimable at 3. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    private static void drain() throws Exception {
        // An empty task on the single-thread executor completes only after everything queued
        // before it, so get returns once the earlier work has run.
        ThreadPools.executor.submit(() -> { }).get();
    }

    @Test
    public void aLevelIsClaimableOnceItsNumberOfDifferentPicturesIsFinished() throws Exception {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.onImageFinished(0, "pic-a");
        drain();
        assertEquals(1, tracker.getLevels().get(AchieveIds.FINISH_PIC)[0].state);

        // level 1 needs 6: the same picture again counts once
        for (String id : new String[]{"pic-b", "pic-c", "pic-d", "pic-e", "pic-e"}) {
            tracker.onImageFinished(0, id);
        }
        drain();
        assertEquals(0, tracker.getLevels().get(AchieveIds.FINISH_PIC)[1].state);

        tracker.onImageFinished(0, "pic-f");
        drain();
        // The sixth different picture, pic-f, sets index 1 to 1 while index 2 is still 0.
        assertEquals(1, tracker.getLevels().get(AchieveIds.FINISH_PIC)[1].state);
        assertEquals(0, tracker.getLevels().get(AchieveIds.FINISH_PIC)[2].state);
    }
}
