/*
 * Checks the lucky wheel opened from the daily task list on the library tab. setUp installs fresh
 * reward state, starts the main screen, then installs again with flags that turn on the new daily
 * task panel and the wheel. It switches tabs away and back before the tests open the wheel. The
 * test spins once for free and checks that the prize is added to all three prop counters, the spin
 * count and the claim flag. It then checks that the next spin needs a rewarded video and, with no
 * video loaded, only shows a toast. tearDown clears the flags so later tests do not see the wheel.
 */
package com.minovex.sandbox.ui.dailyreward.turn;

import static com.minovex.sandbox.Driver.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.minovex.sandbox.Driver;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.ui.dailyreward.DailyRewardManager;
import com.minovex.sandbox.ui.main.MainActivity;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.dailytask.DailyRewardDetailDialog;
import app.dailytask.DailyTaskManagerTest;
import app.library.SquareFragment;
import gameserver.GameServerStub;
import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * The lucky wheel opened from the daily task list: the first spin is free and its prize lands in
 * the props; the next one waits for the rewarded video. (The ad SDK does not finish starting under
 * Robolectric, so no video loads and the rewarded second spin cannot be reached.)
 */
@RunWith(RobolectricTestRunner.class)
public class TurntableDialogTest {

    private final GameServerStub server = new GameServerStub();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // reward state a former test left in the singletons would show at the start
        DailyTaskManagerTest.freshInstall(1, Collections.emptyMap());
        server.start();
        main = Driver.startMain().get();
        Map<String, Object> ab = new HashMap<>();
        ab.put("new_daily_task", true);
        ab.put("new_daily_task_plan", "a");
        ab.put("turntable", true);
        // every drawn prize is "one of each"
        ab.put("turntable_config", "0,0,0,0,0,0,0,100");
        DailyTaskManagerTest.freshInstall(1, ab);
        // Switching to tab 1 and back to tab 0 makes the library tab show again with the new flags
        // in place.
        Driver.tapTab(main, 1);
        Driver.tapTab(main, 0);
    }

    @After
    public void tearDown() throws Exception {
        Driver.leaveApp();
        server.stop();
        // Clears the flags, so the wheel and the new task panel do not carry over into other
        // tests.
        BitColorABTestManager.getInstance().update(null, Collections.emptyMap());
    }

    /**
     * Returns the tip, bucket and bomb counters in that order, each defaulting to 2.
     */
    private static int[] props() {
        return new int[]{PreferenceUtils.getInt2("key_tip_count", 2), PreferenceUtils.getInt2("key_bucket_count", 2),
                PreferenceUtils.getInt2("key_bomb_count", 2)};
    }

    /**
     * Opens the task dialog from the library entry, then the wheel from its luck_wheel entry, and
     * fails if either step opens another dialog.
     */
    private Dialog openWheel() {
        Driver.fragment(main, SquareFragment.class).getView().findViewById(R.id.new_daily_reward_entry).performClick();
        Dialog tasks = ShadowDialog.getLatestDialog();
        assertTrue(tasks instanceof DailyRewardDetailDialog);
        View wheelEntry = tasks.findViewById(R.id.luck_wheel);
        assertEquals(View.VISIBLE, wheelEntry.getVisibility());
        wheelEntry.performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        assertTrue(wheel instanceof TurntableDialog);
        return wheel;
    }

    @Test
    public void theFirstSpinIsFreeAndItsPrizeLandsInThePropsTheNextWaitsForTheVideo() throws Exception {
        Dialog wheel = openWheel();
        int[] before = props();
        View spin = wheel.findViewById(R.id.frame_btn);
        spin.performClick();
        // while the wheel turns the button takes no tap
        assertFalse(spin.isEnabled());
        // Advances the clock past the spin before the props are read.
        idle(5100);
        Driver.drain();
        int[] after = props();
        for (int i = 0; i < 3; i++) {
            // The prize adds exactly one to each of the three counters.
            assertEquals(before[i] + 1, after[i]);
        }
        // One spin is counted and the free spin is marked as claimed.
        assertEquals(1, PreferenceUtils.getInt2("ROTATE_COUNT", 0));
        assertTrue(DailyRewardManager.getInstance().prefs.getBoolean("claimed_t", false));

        // the next spin is no longer free: it waits for the rewarded video, and a tap asks the
        // main screen to show one; with none loaded there is no spin, only a toast
        idle(4000);
        assertEquals(main.getString(R.string.loading_ddd),
                ((TextView) wheel.findViewById(R.id.tv_start)).getText().toString());
        assertFalse(spin.isEnabled());
        spin.performClick();
        idle(5100);
        assertEquals(main.getString(R.string.tip_no_video_ad), ShadowToast.getTextOfLatestToast());
        // The failed spin changes neither the spin count nor the props.
        assertEquals(1, PreferenceUtils.getInt2("ROTATE_COUNT", 0));
        assertArrayEquals(after, props());
    }
}
