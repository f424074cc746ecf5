/*
 * Registers the app's notification channel on Android 8.0 and later. There are two channel ids,
 * one that plays a bundled raw sound and one silent, and the caller's flag picks which one is
 * built. getChannelId gives the matching id for posting notifications. Two ids are needed because
 * a channel's sound is fixed once the system has created it.
 */
package app.reminder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.minovex.sandbox.App;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class NotificationChannels {

    public static void createChannel(Context context, boolean enableSound) {
        // Channels do not exist below API 26, so on older devices this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = getChannelId(enableSound);
            String name = "BitColor";
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);
            if (enableSound) {
                AudioAttributes attr = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
                Uri sound = Uri.parse("android.resource://" + App.application.getPackageName() + "/" + R.raw.breath_notify);
                if (sound != null) {
                    channel.setSound(sound, attr);
                }
            } else {
                // A null sound makes this channel silent.
                channel.setSound(null, null);
            }
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists leaves its existing sound and importance
            // unchanged.
            nm.createNotificationChannel(channel);
        }
    }

    public static String getChannelId(boolean enableSound) {
        return enableSound ? "notify_channel_id_sound" : "notify_channel_id_no_sound";
    }
}
