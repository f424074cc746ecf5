/*
 * Checks the first daily reward flow without the task panel. Pictures are fed through
 * DailyTaskManager.onPixelFinished, and the queued work is drained after them. The tests then read
 * DailyRewardManager's state, the detail dialog opened from the library tab's entry, and the three
 * prop counters in preferences. Gifts unlock at 3 and 6 distinct pictures, a claim adds props and
 * marks the gift claimed, and moving the install time back one day starts a new day with progress
 * at zero.
 */
package com.minovex.sandbox.ui.dailyreward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minovex.sandbox.Driver;
import com.minovex.sandbox.ui.main.MainActivity;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import app.dailytask.DailyTaskManager;
import app.dailytask.DailyTaskManagerTest;
import app.library.SquareFragment;
import app.model.ClaimStateHolder;
import gameserver.GameServerStub;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * The first daily reward (no task panel): finished pictures unlock the 3 and 6 gifts, the entry on
 * the library tab shows the day's progress, a gift is claimed once into the props, and the next day
 * starts from zero.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyRewardManagerTest {

    private final GameServerStub server = new GameServerStub();

    @Before
    public void setUp() throws Exception {
        // reward state a former test left in the singletons would show at the start
        DailyTaskManagerTest.freshInstall(1, Collections.emptyMap());
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        Driver.leaveApp();
        server.stop();
    }

    private static void finish(String... ids) throws Exception {
        for (String id : ids) {
            // what the coloring screen calls for each finished picture
            DailyTaskManager.getInstance().onPixelFinished(id, false);
        }
        Driver.drain();
    }

    /**
     * Sums the tip, bucket and bomb counters; each defaults to 2, so a fresh install reads 6.
     */
    private static int props() {
        return PreferenceUtils.getInt2("key_tip_count", 2) + PreferenceUtils.getInt2("key_bucket_count", 2)
                + PreferenceUtils.getInt2("key_bomb_count", 2);
    }

    /**
     * Taps the library tab's reward entry and returns the detail dialog it opens; it fails if the
     * entry is hidden.
     */
    private static Dialog openDetail(MainActivity main) {
        View entry = Driver.fragment(main, SquareFragment.class).getView().findViewById(R.id.daily_reward_entry);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DailyRewardDetailDialog);
        return dialog;
    }

    @Test
    public void theLibraryEntryShowsTheDaysProgress() throws Exception {
        MainActivity main = Driver.startMain().get();

        finish("a", "b");
        Dialog detail = openDetail(main);
        // Progress counts 100 per finished picture, so two pictures read 200.
        assertEquals(200, ((ProgressBar) detail.findViewById(R.id.progress_bar)).getProgress());
        assertEquals("Complete 3 more pictures to get the daily reward",
                ((TextView) detail.findViewById(R.id.tv_desc)).getText().toString());
        // A locked gift has no click listener, so the tap does nothing.
        assertFalse(detail.findViewById(R.id.iv_gift_3).hasOnClickListeners());
    }

    @Test
    public void anUnlockedGiftIsClaimedOnceIntoTheProps() throws Exception {
        MainActivity main = Driver.startMain().get();
        finish("a", "b", "c");
        assertTrue(DailyRewardManager.getInstance().getState().unlockedFirst);
        // the unlocked gift shakes on the library entry's progress; its tap opens the claim dialog,
        // which grants the reward
        int before = props();
        Dialog detail = openDetail(main);
        View gift = detail.findViewById(R.id.iv_gift_3);
        assertTrue(gift.performClick());
        Dialog claim = ShadowDialog.getLatestDialog();
        assertTrue(claim instanceof DailyRewardClaimDialog);
        Driver.drain();
        // Claiming the 3-picture gift adds 2 to the sum of the three counters.
        assertEquals(before + 2, props());
        assertTrue(DailyRewardManager.getInstance().getState().claimedFirst);
        // the claimed gift then takes no tap
        assertFalse(gift.hasOnClickListeners());
        // the claim plays its GIF once, then shows the reward and can be closed
        Driver.waitFor("the reward shown after the claim's GIF",
                () -> claim.findViewById(R.id.tv_continue).getVisibility() == View.VISIBLE);
        claim.findViewById(R.id.root).performClick();
        assertFalse(claim.isShowing());
        detail.dismiss();
        detail = openDetail(main);
        // Three pictures read 300, and the claimed gift stays without a listener after the dialog
        // is reopened.
        assertEquals(300, ((ProgressBar) detail.findViewById(R.id.progress_bar)).getProgress());
        assertFalse(detail.findViewById(R.id.iv_gift_3).hasOnClickListeners());
    }

    @Test
    public void finishedPicturesUnlockTheGiftsOnceAndTheNextDayStartsAgain() throws Exception {
        DailyRewardManager manager = DailyRewardManager.getInstance();
        // Finishing b twice counts once, so progress is 2, below the 3 that unlocks the first
        // gift.
        finish("a", "b", "b");
        ClaimStateHolder pending = manager.consumePendingState();
        assertEquals(2, pending.progress);
        assertFalse(pending.unlockedFirst);
        // a pending state is shown once
        assertNull(manager.consumePendingState());
        // a reward given before its gift is unlocked grants the props but records no claim
        int before = props();
        // Index 1 is the second gift; it is still locked, so the props rise by 3 but claimedSecond
        // stays false.
        manager.generateReward(1);
        Driver.drain();
        assertEquals(before + 3, props());
        assertFalse(manager.getState().claimedSecond);
        // Six distinct pictures in all (a to f) unlock both gifts.
        finish("c", "d", "e", "f");
        ClaimStateHolder state = manager.getState();
        assertTrue(state.unlockedFirst && state.unlockedSecond);
        manager.generateReward(1);
        Driver.drain();
        assertTrue(manager.getState().claimedSecond);
        // Only the gift at index 1 is recorded as claimed.
        assertFalse(manager.getState().claimedFirst);

        // the next day: nothing finished, nothing claimed
        Application app = RuntimeEnvironment.getApplication();
        // Moves the install time back 86,400,000 ms (one day); getState then reports a new day, so
        // the reward day is reckoned from the install time.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .firstInstallTime -= 86400000L;
        state = manager.getState();
        assertEquals(0, state.progress);
        assertFalse(state.unlockedFirst || state.claimedSecond);
    }
}
