/*
 * Checks when the main screen and NotificationPermissionHelper ask for POST_NOTIFICATIONS. The
 * stored ask day is written as seconds at local midnight, and daysAgo rebuilds that value so the
 * test can fake earlier asks. With notifications switched off, the main screen asks on start and
 * records today. The helper is then run on fresh activities with the stored day set 0, 39 and 40
 * days back, so only the 40-day case asks again. A counter tracks how often the granted callback
 * fires, both while asking and when notifications are already on.
 */
package com.minovex.sandbox.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.view.ViewGroup;

import com.minovex.sandbox.Driver;
import com.minovex.sandbox.ui.main.MainActivity;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

import gameserver.GameServerStub;

/** The notification permission is asked for from the main screen, at most once in 40 days. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPermissionHelperTest {

    private final GameServerStub server = new GameServerStub();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the epoch seconds of today's local midnight minus whole days, the form the helper
     * stores. For example, days = 40 subtracts 40 * 24 * 3600 = 3,456,000 seconds from that
     * midnight.
     */
    private static int daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The milliseconds are divided down to seconds before the int cast, and the day offset is
        // applied after it.
        return (int) (calendar.getTimeInMillis() / 1000) - days * 24 * 3600;
    }

    @Test
    public void theMainScreenAsksOnceThenNotAgainWithinFortyDays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Notifications are reported as off, which gives the main screen and the helper a reason
        // to ask.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        PreferenceUtils.putBoolean2("key_show_privacy_policy", false);
        MainActivity main = Driver.startMain().get();
        ShadowActivity shadow = shadowOf(main);

        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);
        // The ask made on start is recorded as today's midnight, the same value that daysAgo(0)
        // yields.
        assertEquals(daysAgo(0), PreferenceUtils.getInt2("last_show_permission_day", -1));

        ViewGroup root = main.findViewById(android.R.id.content);
        // A one-element array, because the lambdas below can only change captured state through a
        // final reference.
        int[] granted = {0};
        // 0 and 39 days fall inside the wait and 40 is the first day on which the helper asks
        // again, so the boundary is checked from both sides.
        for (int days : new int[] {0, 39, 40}) {
            // A new activity each round starts with no recorded permission request, so
            // getLastRequestedPermission reflects only this round.
            Activity other = Robolectric.buildActivity(Activity.class).setup().get();
            shadow = shadowOf(other);
            // The first-show flag is cleared each round, so only the stored day decides whether to
            // ask.
            PreferenceUtils.putBoolean2("first_show_notification_permission", false);
            PreferenceUtils.putInt2("last_show_permission_day", daysAgo(days));
            NotificationPermissionHelper.INSTANCE.checkNotificationPermission(other, root, () -> granted[0]++);
            if (days < 40) {
                assertNull(days + " days after asking", shadow.getLastRequestedPermission());
            } else {
                assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                        shadow.getLastRequestedPermission().requestedPermissions[0]);
                // Asking again overwrites the stored day with today.
                assertEquals(daysAgo(0), PreferenceUtils.getInt2("last_show_permission_day", -1));
            }
        }
        // the callback runs only once the request is sent
        assertEquals(1, granted[0]);

        // with notifications on nothing is asked and the callback runs at once
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(true);
        Activity last = Robolectric.buildActivity(Activity.class).setup().get();
        shadow = shadowOf(last);
        // The main screen's content view is reused as the root passed to the helper.
        NotificationPermissionHelper.INSTANCE.checkNotificationPermission(last, root, () -> granted[0]++);
        assertNull(shadow.getLastRequestedPermission());
        // The counter holds 2: one from the 40-day request and one from this call, which runs the
        // callback without asking.
        assertTrue(granted[0] == 2);
    }
}
