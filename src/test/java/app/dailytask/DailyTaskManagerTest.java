/*
 * Drives DailyTaskManager directly with the calls the game makes, onBucketUsed and
 * onPixelFinished, then drains queued work and reads each task's progress and completion.
 * freshInstall, which other test classes also use, sets the install time through Robolectric's
 * package info, sets the A/B values and drops cached singletons by reflection, so the next
 * getInstance builds managers from the stored preferences. Moving firstInstallTime back by a day
 * makes the managers see the next day. task finds a task by type and fails with an AssertionError
 * that names the missing type.
 */
package app.dailytask;

import static com.minovex.sandbox.Driver.drain;
import static com.minovex.sandbox.Driver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.ui.dailyreward.DailyRewardManager;
import com.minovex.sandbox.ui.dailyreward.v2.entity.DailyTask;
import com.minovex.sandbox.ui.dailyreward.v2.entity.FinishXPic;
import com.minovex.sandbox.ui.dailyreward.v2.entity.FinishXDaily;
import com.minovex.sandbox.ui.dailyreward.v2.entity.UseXBucket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import app.daily.DailyManager;

/**
 * The daily tasks as the game moves them: the calls the coloring screen and the prop tools make,
 * their progress and completion, and the day rollover.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyTaskManagerTest {

    /** Installs the app days ago and drops the singletons a former test left with its own prefs. */
    public static void freshInstall(int daysAgo, Map<String, ?> abValues) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // 86400000 ms is one day, so daysAgo 1 puts the install 24 hours before now; the long
        // literal keeps the product from overflowing int.
        info.firstInstallTime = System.currentTimeMillis() - daysAgo * 86400000L;
        // The map replaces all A/B values; an empty map leaves the new panel off, which the second
        // test relies on.
        BitColorABTestManager.getInstance().update(null, abValues);
        // Nulls each type's private static "instance" field so the next getInstance makes a new
        // object; if the field is renamed, getDeclaredField throws NoSuchFieldException and the
        // test fails.
        for (Class<?> type : new Class<?>[]{DailyTaskManager.class, DailyRewardManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // DailyManager keeps its singleton, but its prefs field is cleared so it keeps no
        // preferences object from a former test.
        Field prefs = DailyManager.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(DailyManager.instance, null);
    }

    @Before
    public void setUp() throws Exception {
        // Each test starts on the install day with the new panel on.
        freshInstall(0, Collections.singletonMap("new_daily_task", true));
    }

    @After
    public void tearDown() {
        // Clears the A/B values so later tests start with none.
        BitColorABTestManager.getInstance().update(null, Collections.emptyMap());
    }

    private static DailyTask task(Class<? extends DailyTask> type) {
        // Returns the first task of the type; the test relies on each type appearing once.
        for (DailyTask task : DailyTaskManager.getInstance().tasks) {
            if (type.isInstance(task)) {
                return task;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void usingPropsAndFinishingPicturesMoveTheirTasksUpToComplete() throws Exception {
        DailyTaskManager manager = DailyTaskManager.getInstance();
        // the install day always has these three tasks
        assertEquals(3, manager.tasks.size());
        manager.onBucketUsed();
        drain();
        // One use gives progress 0.5, so this task asks for two uses.
        assertEquals(0.5f, task(UseXBucket.class).progress, 0f);
        assertFalse(task(UseXBucket.class).isComplete);
        manager.onBucketUsed();
        manager.onBucketUsed();
        drain();
        assertTrue(task(UseXBucket.class).isComplete);
        // Three uses were made, but curBuckets stops at 2.
        assertEquals(2, ((UseXBucket) task(UseXBucket.class)).curBuckets);

        // a daily picture counts for both finish tasks, the same picture only once
        manager.onPixelFinished("daily_1", true);
        // The repeat call with the same id adds nothing; the daily flag true completes
        // FinishXDaily and adds 1 to FinishXPic.
        manager.onPixelFinished("daily_1", true);
        drain();
        assertTrue(task(FinishXDaily.class).isComplete);
        assertEquals(1, ((FinishXPic) task(FinishXPic.class)).curPics);
        // A non-daily picture counts only toward FinishXPic, which reaches 2 of 2 and a progress
        // of 1.
        manager.onPixelFinished("library_1", false);
        drain();
        assertTrue(task(FinishXPic.class).isComplete);
        assertEquals(1f, task(FinishXPic.class).progress, 0f);

        // the progress is stored: a new manager reads it back
        freshInstall(0, Collections.singletonMap("new_daily_task", true));
        // The manager here is new after freshInstall, so a completed task shows the progress was
        // read back from storage.
        assertTrue(task(FinishXPic.class).isComplete);
    }

    @Test
    public void withTheNewPanelOffOnlyTheFinishedPictureIsRecorded() throws Exception {
        // An empty map turns the new panel off.
        freshInstall(0, Collections.emptyMap());
        DailyTaskManager manager = DailyTaskManager.getInstance();
        manager.onBucketUsed();
        manager.onPixelFinished("daily_1", true);
        drain();
        assertEquals(0f, task(UseXBucket.class).progress, 0f);
        assertEquals(0f, task(FinishXDaily.class).progress, 0f);
        // With the panel off, DailyRewardManager still records the finished id.
        assertEquals(Collections.singleton("daily_1"), DailyRewardManager.getInstance().getFinishedIds());
    }

    @Test
    public void aNewDayBringsNewTasksWithNoProgress() throws Exception {
        DailyTaskManager manager = DailyTaskManager.getInstance();
        manager.onBucketUsed();
        manager.onPixelFinished("daily_1", true);
        drain();
        DailyTask yesterday = task(FinishXDaily.class);
        assertTrue(yesterday.isComplete);

        // the next day: the install was a day longer ago
        Application app = RuntimeEnvironment.getApplication();
        // The install is now a day further back, so today is the day after install.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .firstInstallTime -= 86400000L;
        // getTaskEvent makes the manager check the day again; after draining, the tasks have been
        // replaced.
        manager.getTaskEvent();
        drain();
        assertEquals(3, manager.tasks.size());
        for (DailyTask task : manager.tasks) {
            // assertNotSame shows the tasks are new objects, not yesterday's objects reset.
            assertNotSame(yesterday, task);
            assertFalse(task.isComplete);
            assertEquals(0f, task.progress, 0f);
        }
        // later days end with "finish 6 pictures", which gives one of each prop
        FinishXPic six = (FinishXPic) manager.tasks.get(2);
        assertEquals(6, six.x);
        assertEquals(1, six.reward.hintCount);
        assertEquals(1, six.reward.bombCount);
        assertEquals(1, six.reward.bucketCount);
        // and the pictures finished yesterday no longer count
        assertNull(DailyRewardManager.getInstance().getFinishedIds());
    }

    @Test
    public void aPictureFinishedAfterMidnightCountsOnceForTheNewDaysTasks() throws Exception {
        DailyTaskManager manager = DailyTaskManager.getInstance();
        // Lets the install-day tasks settle before the date moves.
        drain();
        // the app stays open past midnight, and no date broadcast arrives
        Application app = RuntimeEnvironment.getApplication();
        // Unlike the previous test, getTaskEvent is not called here, so the finished picture is
        // what runs into the new day.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .firstInstallTime -= 86400000L;
        manager.onPixelFinished("library_1", false);
        drain();
        // Polls until the "is_inherit" flag in the "new_daily_rw_pref" preferences is true; mode 0
        // is MODE_PRIVATE.
        waitFor("today's tasks took over the pictures finished today", () -> app
                .getSharedPreferences("new_daily_rw_pref", 0).getBoolean("is_inherit", false));
        // today's "finish 6 pictures", not the install day's "finish 2", counts it, once
        FinishXPic six = (FinishXPic) manager.tasks.get(2);
        assertEquals(6, six.x);
        // A curPics of 1 shows the picture counted once, not once for the old tasks and again when
        // they were carried over.
        assertEquals(1, six.curPics);
    }
}
