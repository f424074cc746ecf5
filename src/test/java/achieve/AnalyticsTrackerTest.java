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
        ThreadPools.executor.submit(() -> { }).get();
    }

    @Test
    public void theFirstLevelIsClaimableAfterThreeDifferentPictures() throws Exception {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.onImageFinished(0, "pic-a");
        tracker.onImageFinished(0, "pic-b");
        // the same picture again counts once
        tracker.onImageFinished(0, "pic-b");
        drain();
        AchieveLevelBean first = tracker.getLevels().get(AchieveIds.FINISH_PIC)[0];
        assertEquals(0, first.state);

        tracker.onImageFinished(0, "pic-c");
        drain();
        assertEquals(1, tracker.getLevels().get(AchieveIds.FINISH_PIC)[0].state);
        assertEquals(0, tracker.getLevels().get(AchieveIds.FINISH_PIC)[1].state);
    }
}
