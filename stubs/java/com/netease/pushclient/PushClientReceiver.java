// Stand-in for the push SDK's receiver: dispatches new device ids and notify messages,
// and shows notify messages as system notifications.
package com.netease.pushclient;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;

public class PushClientReceiver extends BroadcastReceiver {
    private static final String TAG = "PushClientReceiver";
    private static int nextId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        Log.d(TAG, "onReceive " + action);
        if (PushManager.ACTION_NEW_DEVID.equals(action)) {
            onGetNewDevId(context, intent.getStringExtra(PushManager.EXTRA_DEVID));
        } else if (PushManager.ACTION_NOTIFY_MESSAGE.equals(action)) {
            onReceiveNotifyMessage(context, new NotifyMessage(
                    intent.getStringExtra(PushManager.EXTRA_TITLE), intent.getStringExtra(PushManager.EXTRA_MSG)));
        }
    }

    public void onGetNewDevId(Context context, String devId) {
        Log.d(TAG, "onGetNewDevId " + devId);
    }

    public void onReceiveNotifyMessage(Context context, NotifyMessage m) {
        Log.d(TAG, "onReceiveNotifyMessage " + m);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(
                    new NotificationChannel("ngpush", "ngpush", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "ngpush");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(m.getTitle())
                .setContentText(m.getMsg())
                .setAutoCancel(true);
        synchronized (PushClientReceiver.class) {
            manager.notify(nextId++, builder.build());
        }
    }
}
