/*
 * Posts a big-picture reminder for an unfinished coloring image. It is built from a broadcast
 * carrying the image as JSON plus a step number, and it opens SplashActivity with those values. It
 * always uses the sound channel and, before Oreo, the push sound. shouldSendLocalPush allows at
 * most one reminder per calendar day outside quiet hours, keyed on a timestamp that onReceive
 * writes after posting.
 */
package com.minovex.sandbox.common.receiver;

import app.reminder.NotificationChannels;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.minovex.sandbox.App;
import com.minovex.sandbox.model.common.pixel.PixelImage;
import com.minovex.sandbox.ui.welcome.SplashActivity;
import com.minovex.sandbox.utils.anal.PushAnalytics;
import com.minovex.sandbox.utils.base.JsonUtils;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import pixel.bitmap.PixelBitmapLoader;

import java.util.Calendar;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class ColorNotificationReceiver2 extends BroadcastReceiver {
    /**
     * Rejects 23:00 to 07:59, and 20:00 to 20:30 inclusive: 20:30 returns false, 20:31 returns
     * true. It then rejects any time on the same date as the last recorded reminder; a stored 0
     * means none was ever recorded.
     */
    public static boolean shouldSendLocalPush() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        if (hour >= 23 || hour < 8 || (hour==20 && calendar.get(Calendar.MINUTE)<=30)) {
            return false;
        }
        long lastTime = PreferenceUtils.getLong2("key_local_push2_time",0);
        if (lastTime != 0) {
            Calendar cal1 = Calendar.getInstance();
            // Both day of year and year must match, so the same date a year later still counts as
            // a new day.
            cal1.setTimeInMillis(lastTime);
            //判断是否为同一天
            if (calendar.get(Calendar.DAY_OF_YEAR) == cal1.get(Calendar.DAY_OF_YEAR)
                    && calendar.get(Calendar.YEAR) == cal1.get(Calendar.YEAR)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (App.getForegroundCount() > 0) {
            return;
        }

        String image = intent.getStringExtra("image");
        // -1 is the default when step is missing. A missing step or a missing image ends the
        // broadcast with no notification.
        int step = intent.getIntExtra("step", -1);
        if (step == -1 || image == null) {
            return;
        }

        if(!shouldSendLocalPush()){
            return;
        }

        // 创建渠道，并判断是否播放音乐
        NotificationChannels.createChannel(context, true);
        // 建立起跳转
        Intent startActivityIntent = new Intent(context, SplashActivity.class);
        startActivityIntent.putExtra("image",image);
        startActivityIntent.putExtra("step", step);
        startActivityIntent.putExtra("type", 3);

        int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // A later reminder reuses this PendingIntent and replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,0, startActivityIntent, flag);
        // The same JSON is parsed into a PixelImage so its bitmap can fill both the large icon and
        // the big picture.
        PixelImage uploadImage = JsonUtils.fromJson(image, PixelImage.class);
        String title = context.getString(PixelBitmapLoader.pickNotificationTitle());
        Bitmap art = PixelBitmapLoader.loadBitmap(uploadImage);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationChannels.getChannelId(true))
                .setAutoCancel(true)
                .setContentTitle(title)
                .setLargeIcon(art)
                .setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(art))
                .setSmallIcon(R.drawable.ic_small_logo)
                .setContentIntent(pendingIntent)
                .setChannelId(NotificationChannels.getChannelId(true))//8.0channel渠道
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        // 8.0一下可以手动设置soundUrl，设置 setsound有效
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Uri soundUri = Uri.parse("android.resource://" + App.context.getPackageName() + "/" + R.raw.sound_push);
                if (soundUri != null) {
                    builder.setSound(soundUri);
                }

        }

        Notification notification = builder.build();

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Shares id 990002 with ColorNotificationReceiver, so this replaces any notification from
        // it that is still showing.
        mNotificationManager.notify(990002, notification);

        // Written only after the notification is posted, so shouldSendLocalPush refuses further
        // reminders for the rest of that day.
        PreferenceUtils.putLong2("key_local_push2_time", System.currentTimeMillis());

        // The step from the broadcast is reported with the show event.
        PushAnalytics.showUnfinished(step);
    }
}
