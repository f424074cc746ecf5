/*
 * Opens the daily task panel from the library tab's entry and claims a finished task's gift,
 * checking the props stored in preferences. setUp resets the singletons twice: once before the
 * main screen starts, and again after it with the plan A values, then moves away from the library
 * tab and back so the library shows the entry. openTasks checks that the entry is visible and that
 * tapping it shows a DailyRewardDetailDialog; text reads a TextView's text from a dialog. Prop
 * counts are read with getInt2 and a default of 2 before the claim and compared after it, so only
 * the reward may change them.
 */
package app.dailytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.minovex.sandbox.Driver;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.ui.dailyreward.v2.entity.DailyTask;
import com.minovex.sandbox.ui.dailyreward.v2.entity.UseXBucket;
import com.minovex.sandbox.ui.main.MainActivity;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.library.SquareFragment;
import gameserver.GameServerStub;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * The new daily task panel (plan A): the entry on the library tab opens the list of the day's
 * tasks; a completed task's gift is tapped to claim its reward into the props, and once claimed it
 * is closed.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyRewardDetailDialogTest {

    /**
     * JUnit builds a new test object for each test, so each test has its own server.
     */
    private final GameServerStub server = new GameServerStub();
    private MainActivity main;
    private Fragment library;

    @Before
    public void setUp() throws Exception {
        // reward state a former test left in the singletons would show at the start
        DailyTaskManagerTest.freshInstall(1, Collections.emptyMap());
        server.start();
        main = Driver.startMain().get();
        // the A/B test puts this user in plan A; the library shows it when it comes back in view
        Map<String, Object> ab = new HashMap<>();
        ab.put("new_daily_task", true);
        ab.put("new_daily_task_plan", "a");
        // The second reset uses install day 0, whose three tasks DailyTaskManagerTest describes;
        // BitColorABTestManager.update puts the plan A values in place.
        DailyTaskManagerTest.freshInstall(0, ab);
        // Tab 1 and then tab 0 takes the library out of view and brings it back.
        Driver.tapTab(main, 1);
        Driver.tapTab(main, 0);
        // Looked up after the tab switch, so openTasks reads this fragment's view.
        library = Driver.fragment(main, SquareFragment.class);
    }

    @After
    public void tearDown() throws Exception {
        Driver.leaveApp();
        server.stop();
        // Clears the A/B values so later tests start with none.
        BitColorABTestManager.getInstance().update(null, Collections.emptyMap());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private Dialog openTasks() {
        View entry = library.getView().findViewById(R.id.new_daily_reward_entry);
        // Checked before the tap because performClick on a hidden view would still run its
        // listener.
        assertEquals(View.VISIBLE, entry.getVisibility());
        // performClick returns true only when a click listener was set and ran.
        assertTrue(entry.performClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DailyRewardDetailDialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void theEntryListsTheDaysTasksAndAClaimedRewardCannotBeClaimedAgain() throws Exception {
        DailyTaskManager manager = DailyTaskManager.getInstance();
        // One use out of the two the first task asks for, so it shows (1/2) and its bar sits at 1.
        manager.onBucketUsed();
        // Lets queued work finish before the panel is built from the tasks.
        Driver.drain();
        Dialog tasks = openTasks();
        assertEquals("Use 2 props", text(tasks, R.id.task1_progress_content));
        assertEquals("(1/2)", text(tasks, R.id.task1_progress_text));
        assertEquals(1, ((SeekBar) tasks.findViewById(R.id.task1_progress)).getProgress());
        assertEquals("Finish 1 daily pictures", text(tasks, R.id.task2_progress_content));
        assertEquals("Finish 2 pictures", text(tasks, R.id.task3_progress_content));
        // The unfinished task's gift has no click listener, so it cannot be claimed.
        assertFalse(tasks.findViewById(R.id.task1_gift).hasOnClickListeners());
        // Dismissed so the next openTasks builds a new panel with the new progress.
        tasks.dismiss();

        // the task is completed in the game; its animated gift is tapped
        manager.onBucketUsed();
        Driver.drain();
        // Index 0 is the first task, the one shown in the task1 views.
        DailyTask bucket = manager.tasks.get(0);
        assertTrue(bucket instanceof UseXBucket && bucket.isComplete);
        // Read before the claim; each uses the default 2 if the key is unset.
        int buckets = PreferenceUtils.getInt2("key_bucket_count", 2);
        int hints = PreferenceUtils.getInt2("key_tip_count", 2);
        int bombs = PreferenceUtils.getInt2("key_bomb_count", 2);
        tasks = openTasks();
        View gift = tasks.findViewById(R.id.task1_gift);
        assertTrue(gift.performClick());
        // After the tap the gift is disabled, so it cannot start a second claim.
        assertFalse(gift.isEnabled());
        Dialog claim = ShadowDialog.getLatestDialog();
        assertTrue(claim instanceof DailyRewardClaimDialog);
        // Lets the claim's writes reach the task and preferences before they are checked.
        Driver.drain();
        assertTrue(manager.tasks.get(0).isReceived);
        assertEquals(buckets + bucket.reward.bucketCount, PreferenceUtils.getInt2("key_bucket_count", 2));
        assertEquals(hints + bucket.reward.hintCount, PreferenceUtils.getInt2("key_tip_count", 2));
        assertEquals(bombs + bucket.reward.bombCount, PreferenceUtils.getInt2("key_bomb_count", 2));
        // The three kinds of prop in this reward add up to two.
        assertEquals(2, bucket.reward.bucketCount + bucket.reward.hintCount + bucket.reward.bombCount);
        // the claim dialog plays its gift's GIF once, then shows the reward and can be closed
        Driver.waitFor("the reward shown after the gift's GIF",
                () -> claim.findViewById(R.id.tv_continue).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, claim.findViewById(R.id.linear_gift).getVisibility());
        // A tap on the root closes the claim dialog.
        claim.findViewById(R.id.root).performClick();
        assertFalse(claim.isShowing());
        tasks.dismiss();

        // the claimed task shows as finished and its open gift takes no tap
        tasks = openTasks();
        // The progress text reads "Finished" instead of a count like (1/2).
        assertEquals("Finished", text(tasks, R.id.task1_progress_text));
        assertFalse(tasks.findViewById(R.id.task1_gift).hasOnClickListeners());
    }
}
