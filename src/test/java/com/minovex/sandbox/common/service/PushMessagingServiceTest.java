/*
 * Delivers hand-built Firebase data messages to the app and reads the notifications Robolectric
 * recorded. deliver builds a message with the given category and a fixed title, body and uuid. It
 * passes the message to FirebaseMessagingService.deliver, runs the main looper's pending work and
 * returns every posted notification.
 */
package com.minovex.sandbox.common.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.minovex.sandbox.App;
import com.minovex.sandbox.Driver;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/** A "newpixelpage" data message shows a notification; other messages are ignored. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {

    @Before
    public void setUp() throws Exception {
        // pushes show only in the background; activities other tests of this JVM started stay counted
        Field foreground = App.class.getDeclaredField("foregroundCount");
        foreground.setAccessible(true);
        foreground.set(null, 0);
    }

    private List<Notification> deliver(String category) {
        Context context = RuntimeEnvironment.getApplication();
        RemoteMessage message = new RemoteMessage.Builder("app")
                .addData("category", category)
                .addData("title", "A new picture")
                .addData("body", "Color it now")
                .addData("uuid", "u1")
                .build();
        FirebaseMessagingService.deliver(context, message);
        // Idling runs the work the delivery queued on the main looper, so the notification exists
        // before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void aNewPixelPageMessageShowsANotification() {
        // Only the category differs between tests; the notification's text must be the message's
        // body.
        List<Notification> shown = deliver("newpixelpage");
        assertEquals(1, shown.size());
        assertEquals("Color it now", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void withTheBadgeCountTheNotificationStillShowsThePushText() throws Exception {
        // Waits for the A/B test manager's start before its values are changed below.
        Driver.awaitAbStart();
        // Turns on show_message_nums; the notification's text must still be the push body.
        BitColorABTestManager.getInstance().update(null, Collections.singletonMap("show_message_nums", true));
        try {
            List<Notification> shown = deliver("newpixelpage");
            assertEquals(1, shown.size());
            assertEquals("Color it now", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
        } finally {
            // The finally block puts back an empty map even when an assertion fails, so the flag
            // can't reach later tests in the same JVM.
            BitColorABTestManager.getInstance().update(null, Collections.emptyMap());
        }
    }

    @Test
    public void anotherCategoryShowsNothing() {
        // A category other than newpixelpage posts nothing.
        assertEquals(0, deliver("sale").size());
    }
}
