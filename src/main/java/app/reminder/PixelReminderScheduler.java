/*
 * Schedules two repeating daily alarms that broadcast to ColorNotificationReceiver2, each carrying
 * the image as JSON and a step number. The first alarm starts one hour from now and the second 22
 * hours from now. Request codes 2 and 3 identify the two alarms, and cancelReminders rebuilds
 * matching PendingIntents to cancel them. scheduleTodayReminders feeds in the current daily puzzle
 * image. A static pending pixel is handed over between callers through setPendingPixel and
 * takePendingPixel.
 */
package app.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.minovex.sandbox.common.receiver.ColorNotificationReceiver2;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.utils.base.JsonUtils;

import java.util.Calendar;

import app.puzzle.DailyPuzzle;

public class PixelReminderScheduler {

    private static PixelImage pendingPixel;

    public static void cancelReminders(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ColorNotificationReceiver2.class);
        // Extras do not count when PendingIntents are matched, so a bare intent with the same
        // target and request code finds the scheduled alarm.
        PendingIntent pi1 = PendingIntent.getBroadcast(context, 3, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.cancel(pi1);
        PendingIntent pi2 = PendingIntent.getBroadcast(context, 2, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.cancel(pi2);
    }

    private static PendingIntent buildPendingIntent(Context context, PixelImage pixel, int step, int requestCode) {
        Intent intent = new Intent(context, ColorNotificationReceiver2.class);
        intent.putExtra("image", JsonUtils.toJson(pixel));
        intent.putExtra("step", step);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent, so a new image
        // overwrites the old one.
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void scheduleReminders(Context context, PixelImage pixel) {
        // Ensure channel exists
        NotificationChannels.createChannel(context, false);
        scheduleRepeating(context, pixel, 0);
        scheduleRepeating(context, pixel, 1);
    }

    private static void scheduleRepeating(Context context, PixelImage pixel, int step) {
        Calendar calendar = Calendar.getInstance();
        // For example, a call at 09:00 makes step 0 fire at 10:00 and step 1 at 07:00 the next
        // day, each repeating daily.
        if (step == 0) {
            calendar.add(Calendar.HOUR, 1);
        } else {
            calendar.add(Calendar.HOUR, 22);
        }
        long triggerAtMillis = calendar.getTimeInMillis();
        // Request codes match the ones cancelled in cancelReminders
        int requestCode = (step == 0) ? 2 : 3;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = buildPendingIntent(context, pixel, step, requestCode);
        // Any alarm already set for this request code is dropped before the new one is registered.
        am.cancel(pi);
        // 24 × 60 × 60 × 1000 = 86,400,000 ms, one day. On API 19 and later, setRepeating timing
        // is inexact.
        am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, 24 * 60 * 60 * 1000L, pi);
    }

    public static void scheduleTodayReminders(Context context) {
        PixelImage pixel = DailyPuzzle.getImage();
        // With no daily image, nothing is scheduled and existing alarms stay as they are.
        if (pixel == null) return;
        scheduleReminders(context.getApplicationContext(), pixel);
    }

    public static PixelImage takePendingPixel() {
        // Reading the value clears it, so a second call returns null until setPendingPixel runs
        // again. The field is static and not synchronized.
        PixelImage p = pendingPixel;
        if (p != null) {
            pendingPixel = null;
        }
        return p;
    }

    public static void setPendingPixel(PixelImage pixel) {
        pendingPixel = pixel;
    }
}
