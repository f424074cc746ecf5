/*
 * Calls RateUsDialog's static methods directly on a bare Activity and steers them through stored
 * preferences: key_full_fill_image marks a finished picture, key_last_show_rate_time holds the
 * last prompt time, and key_rate_finish blocks the prompt. onImageFilled counts pictures.
 * shouldShowRate both decides and shows the dialog, so each true result leaves a dialog up.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;

import com.minovex.sandbox.App;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sandbox.pixel.number.coloring.book.page.art.free.R;

/** The rate prompt: after a finished picture, once a day, at 1, 3 and 7 pictures, never after feedback. */
@RunWith(RobolectricTestRunner.class)
public class RateUsDialogTest {

    private static final long DAY = 24L * 3600 * 1000;

    private static void yesterday() {
        // Two days back, so the last prompt falls on an earlier day at any hour.
        PreferenceUtils.putLong2("key_last_show_rate_time", System.currentTimeMillis() - 2 * DAY);
    }

    @Test
    public void showsAtItsCountsOncePerDayAndItsButtonOpensTheStore() {
        // the framework's DateUtils reads Robolectric's clock, which starts in 1970: set it to now
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The count is 1 now, but no picture has been marked fully filled.
        RateUsDialog.onImageFilled(null);
        assertFalse("no picture fully filled yet", RateUsDialog.shouldShowRate(activity));
        PreferenceUtils.putBoolean2("key_full_fill_image", true); // as the coloring screen stores it
        assertTrue(RateUsDialog.shouldShowRate(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.next).performClick();
        assertFalse(dialog.isShowing());
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + App.application.getPackageName(), market.getDataString());

        ShadowDialog.reset();
        // Two more make three.
        RateUsDialog.onImageFilled(null);
        RateUsDialog.onImageFilled(null);
        // Three is a prompting count, but the prompt already showed today.
        assertFalse("once a day", RateUsDialog.shouldShowRate(activity));
        yesterday();
        assertTrue("three pictures", RateUsDialog.shouldShowRate(activity));
        yesterday();
        // The count is still three, and that prompt was already used.
        assertFalse("the next count is seven", RateUsDialog.shouldShowRate(activity));

        // Four more make seven, a prompting count, so the false below comes from the feedback
        // flag.
        for (int i = 0; i < 4; i++) {
            RateUsDialog.onImageFilled(null);
        }
        PreferenceUtils.putBoolean2("key_rate_finish", true);
        assertFalse("feedback was given", RateUsDialog.shouldShowRate(activity));
    }
}
