/*
 * Tests the reminders of ColorNotificationReceiver2 under a chosen local clock. localTime picks a
 * time zone whose offset makes the wall clock read the wanted time, and tearDown restores the
 * zone. The first test records a picture and takes the splash and main activities to the
 * background. It then runs PushService2's job by hand, collects the daily alarms aimed at the
 * receiver and delivers them itself. The second test asks shouldSendLocalPush at times on both
 * sides of the allowed hours and with earlier send times stored in preferences.
 */
package com.minovex.sandbox.common.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.minovex.sandbox.Driver;
import com.minovex.sandbox.common.service.push.PushService2;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.main.MainActivity;
import com.minovex.sandbox.ui.welcome.SplashActivity;
import com.minovex.sandbox.utils.base.JsonUtils;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import app.puzzle.DailyPuzzle;
import gameserver.GameServerStub;

/** Reminders for an unfinished picture: set when the app leaves the screen, shown once a day in the allowed hours. */
@RunWith(RobolectricTestRunner.class)
public class ColorNotificationReceiver2Test {

    private final GameServerStub server = new GameServerStub();
    /**
     * The default zone when the instance is made; localTime changes it for the whole JVM, so
     * tearDown puts this back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        // the count of started activities is kept across this process's tests; this test starts from none
        Driver.leaveApp();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        server.stop();
    }

    /** Puts the local clock at hour:minute (and 30 s) of today. */
    private static void localTime(int hour, int minute) {
        // The offset is the difference between now and today's UTC date at hour:minute:30, rounded
        // to whole minutes. At 14:10:15 UTC, asking for 10:00 gives -249.75, rounded to -250, so
        // the zone is GMT-04:10 and the local clock reads 10:00:15. The 30 s keep the rounded
        // result inside the wanted minute.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long now = utc.getTimeInMillis();
        utc.set(Calendar.HOUR_OF_DAY, hour);
        utc.set(Calendar.MINUTE, minute);
        utc.set(Calendar.SECOND, 30);
        long minutes = Math.round((utc.getTimeInMillis() - now) / 60_000.0);
        // The sign is written on its own because hours and minutes are formatted from the absolute
        // value; 0 minutes gives GMT+00:00.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60)));
    }

    /**
     * Returns every notification posted so far in this test, not only the latest.
     */
    private List<Notification> shown() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void leavingTheAppSetsTheRemindersAndOneShowsOnceADayAndOpensThePicture() throws Exception {
        localTime(10, 0);
        // The raw URL points at the local server, so a fetch of the picture reaches it.
        PixelImage image = JsonUtils.fromJson("{\"id\":\"pic-7\",\"raw\":\"" + server.baseUrl() + "/pic-7.png\"}", PixelImage.class);
        // the coloring screen records the picture it shows
        DailyPuzzle.onImageShown(image);

        ActivityController<SplashActivity> splash = Driver.startSplash();
        ActivityController<MainActivity> main = Driver.followSplash(null);
        // Pausing and stopping both activities leaves none started, which is the move to the
        // background the job check below relies on.
        splash.pause().stop();
        main.pause().stop();

        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job is looked up by the id 17 under which the app schedules it.
        assertNotNull("going to the background schedules the reminder job", jobs.getPendingJob(17));
        // The job runs directly rather than through the scheduler, and its run sets the alarms
        // read below.
        Robolectric.setupService(PushService2.class).onStartJob(null);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<Intent> reminders = new ArrayList<>();
        // Only alarms whose saved intent targets ColorNotificationReceiver2 are kept; each must
        // repeat daily, and exactly two are expected.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (ColorNotificationReceiver2.class.getName().equals(intent.getComponent().getClassName())) {
                reminders.add(intent);
                assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            }
        }
        assertEquals(2, reminders.size());

        // The receiver is called directly with the first saved intent. Its notification opens
        // SplashActivity with the picture as JSON in the image extra.
        new ColorNotificationReceiver2().onReceive(app, reminders.get(0));
        assertEquals(1, shown().size());
        Intent open = shadowOf(shown().get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("pic-7", JsonUtils.fromJson(open.getStringExtra("image"), PixelImage.class).getId());

        // the second reminder of the same day shows nothing
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Because of cancelAll, the count of 0 below means that this call posted nothing.
        new ColorNotificationReceiver2().onReceive(app, reminders.get(1));
        assertEquals(0, shown().size());
    }

    @Test
    public void localPushesKeepOutOfTheNightAndTheEightPmSlot() {
        // The times sit on each edge: 7:59 and 8:00 start the day, 19:59 and 20:00 and then 20:30
        // and 20:31 bound the blocked half hour, 22:59 and 23:00 end the day, and 0:00 lies in the
        // night.
        int[][] blocked = {{7, 59}, {20, 0}, {20, 30}, {23, 0}, {0, 0}};
        int[][] allowed = {{8, 0}, {19, 59}, {20, 31}, {22, 59}};
        for (int[] time : blocked) {
            localTime(time[0], time[1]);
            assertFalse(time[0] + ":" + time[1], ColorNotificationReceiver2.shouldSendLocalPush());
        }
        for (int[] time : allowed) {
            localTime(time[0], time[1]);
            assertTrue(time[0] + ":" + time[1], ColorNotificationReceiver2.shouldSendLocalPush());
        }
        // once a day: a push sent yesterday or on this date a year ago does not block today
        localTime(12, 0);
        long day = AlarmManager.INTERVAL_DAY;
        // At local 12:00, a send one minute ago is still today and blocks, while one 24 h ago
        // falls on yesterday and allows.
        PreferenceUtils.putLong2("key_local_push2_time", System.currentTimeMillis() - 60_000);
        assertFalse(ColorNotificationReceiver2.shouldSendLocalPush());
        PreferenceUtils.putLong2("key_local_push2_time", System.currentTimeMillis() - day);
        assertTrue(ColorNotificationReceiver2.shouldSendLocalPush());
        PreferenceUtils.putLong2("key_local_push2_time", System.currentTimeMillis() - 365 * day);
        assertTrue(ColorNotificationReceiver2.shouldSendLocalPush());
    }
}
