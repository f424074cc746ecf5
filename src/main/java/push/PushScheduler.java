/*
 * Schedules local notification alarms in two daily slots, 13:00 and 20:00, each shifted by a few
 * random minutes. Each slot uses seven request codes (1–7 and 8–14), whose repeating alarms start
 * on consecutive days. Every alarm carries a randomly chosen item from the push data, which is
 * either fetched text parsed into cachedPushData or five built-in messages. requestPushText is the
 * entry point: it is throttled, creates the notification channel and ends in scheduleDailyPushes.
 * An A/B flag can cancel the 13:00 slot instead of scheduling it.
 */
package push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;

import com.minovex.sandbox.App;
import com.minovex.sandbox.common.abtest.BitColorABTestManager;
import com.minovex.sandbox.common.http.manager.HttpRequestManager;
import com.minovex.sandbox.common.receiver.ColorNotificationReceiver;
import com.minovex.sandbox.model.push.PushData;
import com.minovex.sandbox.model.push.PushData.PushItemData;
import com.minovex.sandbox.model.push.PushTextManager;
import com.minovex.sandbox.utils.base.JsonUtils;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import app.reminder.NotificationChannels;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class PushScheduler {
    private static PushScheduler instance;
    /**
     * Time of the last accepted requestPushText call, used for its 60 s throttle.
     */
    private long lastRequestTime;
    /**
     * Non-null while a fetch is in flight; requestPushText does nothing during that time.
     */
    private PushTextManager pushTextManager;
    /**
     * Parsed response kept for the life of this singleton, so later calls schedule from it without
     * fetching again.
     */
    private PushData cachedPushData;

    /**
     * Builds intents with the same request codes as scheduleRepeatingAlarms. Alarm matching
     * ignores intent extras, so the randomly picked item does not matter for cancelling. The list
     * must not be empty, or nextInt throws.
     */
    private void cancelAlarms(Context context, PushData data, int startIndex, int days) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int i = 0; i < days; i++) {
            int requestCode = startIndex + i + 1;
            int randomIndex = new Random().nextInt(data.getPushItemDataList().size());
            PendingIntent pendingIntent = buildPendingIntent(context, data.getPushItemDataList().get(randomIndex), requestCode);
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Five fallback items with ids "1" to "5", empty titles and localized bodies. The 22:30 push
     * time is not read by scheduleRepeatingAlarms, which takes its time as an argument.
     */
    private PushData createDefaultPushData() {
        List<PushItemData> list = new ArrayList<>();
        for (int i = 1; i < 6; i++) {
            PushItemData itemData = new PushItemData();
            itemData.setId(String.valueOf(i));
            itemData.setPushTime("22:30:00");
            switch (i) {
                case 1:
                    itemData.setTitle("");
                    itemData.setContent(App.application.getString(R.string.push_content_1));
                    itemData.setPushType("bitcolor://home");
                    break;
                case 2:
                    itemData.setTitle("");
                    itemData.setContent(App.application.getString(R.string.push_content_2));
                    itemData.setPushType("bitcolor://home");
                    break;
                case 3:
                    itemData.setTitle("");
                    itemData.setContent(App.application.getString(R.string.push_content_3));
                    itemData.setPushType("bitcolor://me");
                    break;
                case 4:
                    itemData.setTitle("");
                    itemData.setContent(App.application.getString(R.string.push_content_4));
                    itemData.setPushType("bitcolor://create");
                    break;
                case 5:
                    itemData.setTitle("");
                    itemData.setContent(App.application.getString(R.string.push_content_5));
                    itemData.setPushType("bitcolor://home");
                    break;
            }
            list.add(itemData);
        }
        PushData pushData = new PushData();
        pushData.setPushItemDataList(list);
        return pushData;
    }

    public static PushScheduler getInstance() {
        if (instance == null) {
            synchronized (PushScheduler.class) {
                if (instance == null) {
                    instance = new PushScheduler();
                }
            }
        }
        return instance;
    }

    /**
     * Titles and bodies may hold HTML and are turned into plain text. FLAG_UPDATE_CURRENT replaces
     * the extras of an existing alarm with the same request code, and FLAG_IMMUTABLE is the
     * mutability flag newer Android versions require.
     */
    private PendingIntent buildPendingIntent(Context context, PushItemData itemData, int requestCode) {
        Intent intent = new Intent(context, ColorNotificationReceiver.class);
        String title = Html.fromHtml(itemData.getTitle(), Html.FROM_HTML_MODE_LEGACY).toString();
        String content = Html.fromHtml(itemData.getContent(), Html.FROM_HTML_MODE_LEGACY).toString();
        intent.putExtra("title", title);
        intent.putExtra("body", content);
        intent.putExtra("id", itemData.getId());
        intent.putExtra("pushType", itemData.getPushType());
        intent.putExtra("type", 2);
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * A null argument falls back to the built-in messages. Any exception while scheduling is
     * printed and swallowed, so it never reaches the caller.
     */
    private void scheduleDailyPushes(Context context, PushData pushData) {
        try {
            if (pushData == null) {
                pushData = createDefaultPushData();
            }

            if (!BitColorABTestManager.getInstance().removeDailyPush1()) {
                this.scheduleRepeatingAlarms(context, pushData, 0, "13:00:00", 7);
            } else {
                // 取消13点的推送
                cancelAlarms(context, pushData, 0, 7);

            }
            //20点的推送
            this.scheduleRepeatingAlarms(context, pushData, 7, "20:00:00", 7);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * time is "HH:mm:ss". One random 0–29 minute offset is drawn per call, so all seven alarms of
     * a slot share it: "20:00:00" with 17 gives 20:17:00 today, or tomorrow if that time has
     * passed. Alarm i then first fires i days later and repeats every 24 h.
     */
    private void scheduleRepeatingAlarms(Context context, PushData pushData, int startIndex, String time, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(time.split(":")[0]).intValue());
        calendar.set(Calendar.MINUTE, Integer.valueOf(time.split(":")[1]).intValue() + new Random().nextInt(30));
        calendar.set(Calendar.SECOND, Integer.valueOf(time.split(":")[2]).intValue());
        long firstAlarmTime = calendar.getTimeInMillis();
        if (System.currentTimeMillis() > firstAlarmTime) {
            firstAlarmTime += 24 * 60 * 60 * 1000;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        for (int i = 0; i < days; i++) {
            int requestCode = startIndex + i + 1;
            int randomIndex = new Random().nextInt(pushData.getPushItemDataList().size());
            PendingIntent pendingIntent = buildPendingIntent(context, pushData.getPushItemDataList().get(randomIndex), requestCode);
            // Cancelling first clears any earlier alarm for this request code before the new one
            // is set.
            alarmManager.cancel(pendingIntent);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstAlarmTime, 24 * 60 * 60 * 1000, pendingIntent);
            firstAlarmTime += 24 * 60 * 60 * 1000;

        }
    }

    public void requestPushText(Context context) {
        long currentTime = System.currentTimeMillis();
        // Throttle: at least 60 s since the last accepted call, and no fetch running.
        if (currentTime - this.lastRequestTime >= 60000 && this.pushTextManager == null) {
            this.lastRequestTime = currentTime;
            NotificationChannels.createChannel(context,false);
            // Fetches only while nothing is cached; once a response has been parsed, later calls
            // reuse it.
            if (cachedPushData == null) {
                pushTextManager = new PushTextManager();
                pushTextManager.getPushTextData(new HttpRequestManager.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // Both success and error schedule with the built-in messages and clear the
                        // in-flight marker.
                        PushScheduler.this.scheduleDailyPushes(context, null);
                        pushTextManager = null;
                    }

                    @Override
                    public void onError(String response) {
                        PushScheduler.this.scheduleDailyPushes(context, null);
                        pushTextManager = null;
                    }

                    @Override
                    public void onComplete(boolean success, String response) {
                        // On failure it clears the marker and records the time in preferences. Any
                        // non-empty response is parsed into the cache, and scheduling then runs
                        // again with the cache, which falls back to the defaults if it is still
                        // null.
                        if (!success) {
                            pushTextManager = null;
                            PreferenceUtils.putLong2("key_push_text_last_time", System.currentTimeMillis());
                        }
                        if (!TextUtils.isEmpty(response)) {
                            cachedPushData = JsonUtils.fromJson(response, PushData.class);
                        }
                        scheduleDailyPushes(context, cachedPushData);
                    }
                });
            } else {
                scheduleDailyPushes(context, cachedPushData);
            }
        }
    }

    private PushScheduler() {}
}
