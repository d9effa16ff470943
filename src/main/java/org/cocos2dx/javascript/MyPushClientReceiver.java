/*
 * Receives push-client callbacks and logs them under a tag starting with NGPush_: each new device
 * registration id, and each notification message before the base receiver handles it.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;

import java.util.Random;

public class MyPushClientReceiver extends PushClientReceiver {
    public static final String TAG = "NGPush_" + MyPushClientReceiver.class.getSimpleName();
    private static final Random random = new Random(System.currentTimeMillis());

    public MyPushClientReceiver() {
    }

    public void onGetNewDevId(Context context, String regId) {
        Log.d(TAG, "onGetNewDevId");
        Log.d(TAG, "regid:" + regId);
    }

    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
        Log.i(TAG, "onReceiveNotifyMessage");
        Log.d(TAG, "notifyMessage=" + notifyMessage);
        // Passing the message to the superclass keeps its default handling; this override only
        // adds logging first.
        super.onReceiveNotifyMessage(context, notifyMessage);
    }
}
