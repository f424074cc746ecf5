/*
 * Shows DailyRewardDialog on a plain Robolectric activity and checks that each of the three prop
 * counts in preferences goes up by one, that the three reward rows are visible, and that the
 * dialog closes on a tap of its root after the gift animation. The counts are read before the
 * dialog is built, with getInt2 and a default of 2, so the checks hold whatever earlier tests left
 * behind.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import com.minovex.sandbox.Driver;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * The reward dialog the scene screen shows: it grants one of each prop as it opens, plays its gift's
 * GIF once, then shows the rewards and can be closed.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyRewardDialogTest {

    @After
    public void tearDown() throws Exception {
        Driver.leaveApp();
    }

    @Test
    public void openingGrantsOneOfEachProp() throws Exception {
        int hints = PreferenceUtils.getInt2("key_tip_count", 2);
        int buckets = PreferenceUtils.getInt2("key_bucket_count", 2);
        int bombs = PreferenceUtils.getInt2("key_bomb_count", 2);
        // A bare Activity taken through setup hosts the dialog; no main screen or server is
        // started.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DailyRewardDialog dialog = new DailyRewardDialog(activity);
        dialog.show();
        // Lets the grant made on opening reach preferences before the counts are read.
        Driver.drain();
        assertEquals(hints + 1, PreferenceUtils.getInt2("key_tip_count", 2));
        assertEquals(buckets + 1, PreferenceUtils.getInt2("key_bucket_count", 2));
        assertEquals(bombs + 1, PreferenceUtils.getInt2("key_bomb_count", 2));
        for (int row : new int[]{R.id.item_reward_0, R.id.item_reward_1, R.id.item_reward_2}) {
            assertEquals(View.VISIBLE, dialog.findViewById(row).getVisibility());
        }
        // Polls until tv_continue is visible; the gift row and the root tap are checked only after
        // that.
        Driver.waitFor("the rewards shown after the gift's GIF",
                () -> dialog.findViewById(R.id.tv_continue).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.linear_gift).getVisibility());
        // A tap on the root closes the dialog.
        dialog.findViewById(R.id.root).performClick();
        assertFalse(dialog.isShowing());
    }
}
