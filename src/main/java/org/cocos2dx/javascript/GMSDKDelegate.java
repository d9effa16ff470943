/*
 * Lazily created wrapper around the GMSdk singleton. init registers AppActivity.app as the context
 * and a page-close listener that notifies EasySDKWrapper. It therefore needs onCreate to have run.
 * The other methods pass their argument straight to GMSdk.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.netease.gmsdk.GMSdk;

/**
 * 客服sdk
 */
public class GMSDKDelegate {
    public static final String TAG = "GMSDKDelegate";
    private static GMSDKDelegate instance;

    public static GMSDKDelegate getInstance() {
        if (instance == null) {
            instance = new GMSDKDelegate();
        }
        return instance;
    }

    public void init(String info) {
        Log.d(TAG, "init " + info);
        // AppActivity.app is null until the activity's onCreate, so calling init earlier passes
        // null.
        GMSdk.getInstance().init(AppActivity.app, info);
        GMSdk.getInstance().setOnPageCloseListener(new GMSdk.OnPageCloseListener() {
            @Override
            public void onPageClose() {
                EasySDKWrapper.handleGmbridgeCloseEvent();
            }
        });
    }

    public void setGMSDKToken(String token) {
        GMSdk.getInstance().setToken(token);
    }

    public void receiveMessage(String message) {
        GMSdk.getInstance().receiveMessage(message);
    }

    public void openGMPage(String info) {
        GMSdk.getInstance().openPage(info);
    }

    public void setGMSDKFloatVisible(boolean show) {
        GMSdk.getInstance().setFloatVisible(show);
    }
}
