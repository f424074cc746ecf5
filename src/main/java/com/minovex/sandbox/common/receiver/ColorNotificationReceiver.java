/*
 * Turns a push broadcast into a system notification that opens MainActivity, but only while no
 * activity is in the foreground and notifications are enabled in settings. One sound flag is
 * worked out per broadcast from an A/B switch, a user preference and the hour. That flag picks the
 * channel, the pre-Oreo sound and an extra for MainActivity. When the float-drag dialog option is
 * on, FloatWindowManager is also asked to show its dialog. Broadcasts with type 2 are treated as
 * local pushes, which also stamp a preference time and log an event.
 */
package com.minovex.sandbox.common.receiver;

import app.ixritor.FloatWindowManager;
import app.core2.EventLogger;
import app.reminder.NotificationChannels;
import app.settings.SettingFragment;
import app.support.CommonConfigManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.ui.main.MainActivity;
import com.minovex.sandbox.utils.anal.PushAnalytics;
import com.minovex.sandbox.utils.base.AppUtils;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import java.util.Calendar;

import dates.DateUtils2;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class ColorNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (App.getForegroundCount() > 0 || !SettingFragment.isNotifyEnabled()) {
            return;
        }
        boolean isPlayPushSound = shouldPlaySound(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        String pushId = intent.getStringExtra("id");
        String pushType = intent.getStringExtra("pushType");

        if (FloatWindowManager.isFloatDragEnabled() && FloatWindowManager.isOpenNotificationDialog()) {
            FloatWindowManager.getInstance().showIfNotShownToday(context, pushId, isPlayPushSound);
        }

        // 创建渠道，并判断是否播放音乐
        NotificationChannels.createChannel(context, isPlayPushSound);
        // 建立起跳转
        Intent startActivityIntent = new Intent(context, MainActivity.class);
        startActivityIntent.putExtra("pushType", pushType);
        startActivityIntent.putExtra("id", pushId);

        startActivityIntent.putExtra("isFloat", false);
        startActivityIntent.putExtra("sound_type", isPlayPushSound);

        // Copies every incoming extra, including body and type. Keys set just above are replaced
        // by any incoming extra with the same name.
        if (intent.getExtras() != null) startActivityIntent.putExtras(intent.getExtras());
        // Request code 0 with FLAG_UPDATE_CURRENT means each new notification reuses one
        // PendingIntent and replaces its extras. FLAG_IMMUTABLE is required for PendingIntents on
        // Android 12 and later.
        int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, startActivityIntent, flag);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.getChannelId(isPlayPushSound))
                .setAutoCancel(true)
                .setContentText(intent.getStringExtra("body"))
                .setSmallIcon(R.drawable.ic_small_logo)
                .setContentIntent(pendingIntent)
                .setChannelId(NotificationChannels.getChannelId(isPlayPushSound))//8.0channel渠道
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        // 8.0一下可以手动设置soundUrl，设置 setsound有效
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (isPlayPushSound) {
                Uri soundUri = Uri.parse("android.resource://" + App.context.getPackageName() + "/" + R.raw.sound_push);
                if (soundUri != null) {
                    builder.setSound(soundUri);
                }
            } else {
                // On these versions a null sound keeps the notification silent.
                builder.setSound(null);
            }
        }

        Notification notification;
        if (BitColorABTestManager.getInstance().isShowMessageNums()) {
            int count = 0;
            // The badge count is whatever DateUtils2.daysSince returns for the stored last-open
            // time. It is used both as the builder number and for the badge.
            int oldMsgNums = DateUtils2.daysSince(CommonConfigManager.getInstance().getLastOpenAppTime());

            count += oldMsgNums;

            builder.setNumber(count);
            notification = AppUtils.buildBadgeNotification(count, App.context, builder);
        } else {
            notification = builder.build();
        }

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (intent.getIntExtra("type", 0) == 2) {
            // The fixed id 990002 is shared with ColorNotificationReceiver2, so each post replaces
            // whichever notification from either is still showing.
            mNotificationManager.notify(990002, notification);
            PreferenceUtils.putLong2("key_local_push_time", System.currentTimeMillis());
            Bundle bundle = new Bundle();
            bundle.putString("id", pushId);
            // is_sound is only added when true; a silent push logs the id alone.
            if (isPlayPushSound) {
                bundle.putBoolean("is_sound", true);
            }
            EventLogger.logEventWithBundle("notification_local_show", bundle);
        } else {
            mNotificationManager.notify(990002, notification);
        }
        // Runs after every post, local or remote.
        PushAnalytics.showDaily();
    }



    /**
     * Sound needs both the A/B switch and the user setting on, and the hour between 9 and 21
     * inclusive. At 21:59 the hour is 21 and sound plays; at 22:00 or 8:59 it does not.
     */
    private static boolean shouldPlaySound(int hour) {
        if (!BitColorABTestManager.getInstance().isPlayPushSound()) return false;
        if (!isSoundEnabled()) return false;

        return (hour >= 9 && hour < 22);
    }

    /**
     * push是否播放声音
     */
    public static boolean isSoundEnabled() {
        // Defaults to true when the preference has never been written.
        return PreferenceUtils.getBoolean2("key_is_open_notification_sound", true);
    }

    /**
     * shouldPlaySound reads this on every broadcast, so a change applies from the next push.
     */
    public static void setSoundEnabled(boolean isOn) {
        PreferenceUtils.putBoolean2("key_is_open_notification_sound", isOn);
    }
}
