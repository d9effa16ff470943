// Stand-in for the customer-service SDK: keeps the token and received messages, and shows a plain
// local dialog in place of the customer-service page.
package com.netease.gmsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GMSdk {
    private static final String TAG = "GMSdk";
    private static final GMSdk INSTANCE = new GMSdk();

    public interface OnPageCloseListener {
        void onPageClose();
    }

    private Activity activity;
    private String info;
    private String token;
    private boolean floatVisible;
    private final List<String> messages = new ArrayList<>();
    private OnPageCloseListener listener;

    public static GMSdk getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String info) {
        Log.d(TAG, "init " + info);
        this.activity = activity;
        this.info = info;
    }

    public void setToken(String token) {
        Log.d(TAG, "setToken " + token);
        this.token = token;
    }

    public void receiveMessage(String message) {
        Log.d(TAG, "receiveMessage " + message);
        synchronized (messages) {
            messages.add(message);
        }
    }

    public void setFloatVisible(boolean visible) {
        Log.d(TAG, "setFloatVisible " + visible);
        this.floatVisible = visible;
    }

    public void setOnPageCloseListener(OnPageCloseListener listener) {
        Log.d(TAG, "setOnPageCloseListener " + listener);
        this.listener = listener;
    }

    public void openPage(final String info) {
        Log.d(TAG, "openPage " + info);
        final Activity a = activity;
        if (a == null) {
            Log.d(TAG, "openPage before init");
            pageClosed();
            return;
        }
        final int count;
        synchronized (messages) {
            count = messages.size();
        }
        a.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(a)
                        .setTitle("客服")
                        .setMessage(info + "\n" + "messages received: " + count)
                        .setPositiveButton("关闭", null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                pageClosed();
                            }
                        })
                        .show();
            }
        });
    }

    private void pageClosed() {
        Log.d(TAG, "onPageClose");
        if (listener != null) {
            listener.onPageClose();
        }
    }
}
