/*
 * Static scheduler for one-shot RTC_WAKEUP alarms that broadcast an Intent back to this class,
 * carrying the type as an extra.
 */
package com.minovex.sandbox.common.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * One-shot alarms keyed by type: type 1 is the moment the square's next pictures are published.
 * Setting a type again replaces its earlier alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {

    public static void scheduleAlarm(Context context, int type, long triggerAtMillis) {
        // A null context or a missing AlarmManager makes the call a silent no-op.
        if (context == null) {
            return;
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("type", type);
        // The type is also the request code, so equal types resolve to the same PendingIntent and
        // different types never collide.
        PendingIntent pi = PendingIntent.getBroadcast(context, type, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.cancel(pi);
        // set is inexact on modern Android, so delivery may come somewhat after triggerAtMillis.
        am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
