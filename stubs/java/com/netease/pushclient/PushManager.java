// Stand-in for the push SDK's manager: makes and keeps a local device id and announces a new one
// with a broadcast to the app's own receiver.
package com.netease.pushclient;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushManager {
    private static final String TAG = "PushManager";
    public static final String ACTION_NEW_DEVID = "com.netease.pushclient.NEW_DEVID";
    public static final String ACTION_NOTIFY_MESSAGE = "com.netease.pushclient.NOTIFY_MESSAGE";
    public static final String EXTRA_DEVID = "devid";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MSG = "msg";

    private static Context appContext;
    private static String devId = "";

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences prefs = appContext.getSharedPreferences("ngpush", Context.MODE_PRIVATE);
        String id = prefs.getString("devid", null);
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("devid", id).apply();
            devId = id;
            Log.d(TAG, "init new devid " + id);
            appContext.sendBroadcast(new Intent(ACTION_NEW_DEVID)
                    .setPackage(appContext.getPackageName()).putExtra(EXTRA_DEVID, id));
        } else {
            devId = id;
            Log.d(TAG, "init devid " + id);
        }
    }

    public static String getDevId() {
        Log.d(TAG, "getDevId " + devId);
        return devId;
    }
}
