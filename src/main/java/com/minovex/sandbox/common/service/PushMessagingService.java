/*
 * Receives Firebase data messages and acts only on those whose category is "newpixelpage", and
 * only while no activity is in the foreground. For those, it rebroadcasts the title, body and uuid
 * to ColorNotificationReceiver from the main thread. That receiver builds and shows the
 * notification.
 */
package com.minovex.sandbox.common.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.minovex.sandbox.App;
import com.minovex.sandbox.common.receiver.ColorNotificationReceiver;

import java.util.Map;

public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onCreate() {
        super.onCreate();
    }
    private final String pixelPageCategory = "newpixelpage";

    /**
     * 收到通知后的回掉，需要处理
     *
     * @param remoteMessage 接收的数据
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // Messages with no category or any other category are dropped here.
        if (data != null) {
            String category = data.get("category");
            if (category != null && category.equals(pixelPageCategory)) {
                handlePushData(data);
            }

        }

    }

    /**
     * 处理推送
     */
    public void handlePushData(Map<String, String> data) {
        if (App.getForegroundCount() > 0) {
            return;
        }

        PushMessagingService service = this;
        // onMessageReceived runs on a background thread; this moves the broadcast onto the main
        // looper.
        new Handler(Looper.getMainLooper()).post(() -> service.sendPushBroadcast(data));
    }

    /**
     * 发送广播
     */
    private void sendPushBroadcast(Map data) {
        String uuid = (String) data.get("uuid");
        Intent sendIntent = new Intent(this, ColorNotificationReceiver.class);
        sendIntent.putExtra("title", (String) data.get("title"));
        sendIntent.putExtra("body", (String) data.get("body"));
        sendIntent.putExtra("uuid", uuid);
        // Type 1 sends ColorNotificationReceiver down its non-local branch. That branch posts the
        // notification without stamping the local push time or logging the local event.
        sendIntent.putExtra("type", 1);
        sendBroadcast(sendIntent);
    }
}
