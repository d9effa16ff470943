/*
 * Main game activity and the Java side of calls that come from JavaScript. onCreate publishes the
 * instance in the static app field and starts the screen, OBB, update, permission, SDK,
 * crash-report, push and voice helpers. SDK results and voice results are forwarded unchanged to
 * EasySDKWrapper handlers. Permission names from JS are mapped to Android permissions before going
 * to PluginPermission. Dialogs, toasts and web views are posted to the UI thread, so callers on
 * other threads can use them.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.pushclient.PushManager;
import com.netease.unisdk.ngvoice.NgVoiceCallback;
import com.netease.unisdk.ngvoice.NgVoiceManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity implements NgVoiceCallback {
    public static final String TAG = "AppActivity";
    public static final int LRS_TYPE = 0; //应用版本
    /**
     * Static handle used by getPackName and by helpers that need a Context. It stays null until
     * onCreate has run.
     */
    public static AppActivity app = null;
    public NgVoiceManager mVoiceManager = null;
    private PluginPermission mPluginPermission = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so anything that reads AppActivity.app during the
        // superclass's setup already sees this activity.
        app = this;
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        ScreenUtil.abnormityScreenAdaptation(this);
        OBBPackage.getInstance().init(this);
        UpdateNewVersion.getInstance().init(this);
        mPluginPermission = new PluginPermission(this, LRS_TYPE);
        // AppDumpUtil.init runs after this and reads the SDK channel when it builds the
        // crash-report strategy.
        SdkMgr.getInst().init(this, new SdkListener());
        AppDumpUtil.getInstance().init(this);
        PushManager.init(this);
        mVoiceManager = new NgVoiceManager(this);
    }

    //singleTask：游戏运行时打开的链接从这里进来
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the launch intent, and a link opened
        // while the game runs would not be seen by code that reads getIntent.
        setIntent(intent);
    }

    public static String getPackName() {
        // Throws NullPointerException if called before onCreate has set app.
        return app.getPackageName();
    }

    //sdk回调
    private class SdkListener implements SdkMgr.Listener {
        @Override
        public void loginDone(int code) {
            if (code == SdkMgr.LOGIN_OK) {
                // On success, the player id handed on is the SDK's "UIN" property as it stands
                // after login.
                EasySDKWrapper.handlePlayerLoginSucceedEvent(SdkMgr.getInst().getPropStr("UIN"));
            } else {
                EasySDKWrapper.handlePlayerLogInFailureEvent(code);
            }
        }

        @Override
        public void logoutDone(int code) {
            // The code passed in is ignored: every logout result is reported as a success.
            EasySDKWrapper.handlePlayerLogoutSucceedEvent();
        }

        @Override
        public void orderCheckDone(OrderInfo order) {
            Log.d(TAG, "orderCheckDone " + order);
            // Only unpaid orders are forwarded. A paid order produces nothing beyond the log line.
            if (order.getOrderStatus() != OrderInfo.ORDER_PAID) {
                EasySDKWrapper.handlePlayerPayFailureEvent(order.getOrderStatus(), order.getJfCode(), order.getJfSubCode());
            }
        }

        @Override
        public void shareFinished(int status) {
            EasySDKWrapper.handleShareSucceedEvent(status);
        }

        @Override
        public void extendFuncCall(String json) {
            // Each extend-function answer goes to both wrapper handlers, in this order.
            EasySDKWrapper.onExtendFuncCallback(json);
            EasySDKWrapper.handlentCallUnisdkExtendFuncSuccess(json);
        }

        @Override
        public void darenUpdated(boolean hasNews) {
            EasySDKWrapper.onIsDarenUpdated(hasNews);
        }
    }

    public void handleUpdateSdkUid(String uid) {
        // getUserStrategy is null until AppDumpUtil.init has run, which onCreate does.
        AppDumpUtil.getInstance().getUserStrategy().setUserId(uid);
    }

    //应用内打开网页，返回键关闭
    public void openWebView(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A full-screen Dialog hosts the WebView, so the back key dismisses the dialog and
                // leaves the activity in place.
                Dialog dialog = new Dialog(AppActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                WebView webView = new WebView(AppActivity.this);
                // Setting a WebViewClient keeps link navigation inside this WebView instead of
                // handing it to another app.
                webView.setWebViewClient(new WebViewClient());
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadUrl(url);
                dialog.setContentView(webView);
                dialog.show();
            }
        });
    }

    public void handleAndroidAPKUpdateEvent(String json) {
        try {
            // optString gives "" for a missing key, so both {} and {"url":""} take the early
            // return. Text that is not JSON ends in the catch instead.
            String url = new JSONObject(json).optString("url");
            if (url.isEmpty()) {
                Log.d(TAG, "handleAndroidAPKUpdateEvent: no url in " + json);
                return;
            }
            UpdateNewVersion.getInstance().downNewApk(url);
        } catch (JSONException e) {
            Log.d(TAG, "handleAndroidAPKUpdateEvent: bad json " + json);
        }
    }

    //js传入的权限名转成系统权限
    private static String toPermission(String name) {
        // Names are trimmed first, so " location" maps to ACCESS_FINE_LOCATION. Unknown names are
        // returned trimmed, which lets full permission strings pass through. A null name throws.
        switch (name.trim()) {
            case "phone":
                return Manifest.permission.READ_PHONE_STATE;
            case "location":
                return Manifest.permission.ACCESS_FINE_LOCATION;
            case "microphone":
                return Manifest.permission.RECORD_AUDIO;
            case "storage":
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            default:
                return name.trim();
        }
    }

    public boolean checkPermission(String name) {
        return mPluginPermission.checkPermission(toPermission(name));
    }

    public void requestPermissions(String names) {
        // Example: "phone, storage" splits into "phone" and " storage"; toPermission trims the
        // second one before mapping it.
        String[] permissions = names.split(",");
        for (int i = 0; i < permissions.length; i++) {
            permissions[i] = toPermission(permissions[i]);
        }
        mPluginPermission.requestPermissions(permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after the superclass so PluginPermission sees every result.
        mPluginPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public boolean handleCheckLocationPermission() {
        // Returns true only when the permission is already granted. Otherwise it starts a request
        // and returns false at once; the outcome arrives later through onRequestPermissionsResult.
        if (checkPermission("location")) {
            return true;
        }
        requestPermissions("location");
        return false;
    }

    public void showPromptMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void tryExit() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(AppActivity.this)
                        .setTitle("退出游戏")
                        .setMessage("确定要退出游戏吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the confirm button notifies the wrapper and finishes the
                                // activity. The cancel button just closes the dialog.
                                EasySDKWrapper.handlePlayerQuitEvent();
                                finish();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the activity does not close on its own; the
            // wrapper handles it instead.
            EasySDKWrapper.handleBackKeyDown();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //语音回调
    @Override
    public void onRecordFinish(boolean status, String filePath, float second, String errorInfo) {
        EasySDKWrapper.onRecordFinish(status, filePath, second, errorInfo);
    }

    @Override
    public void onUploadFinish(boolean status, String second, String key) {
        EasySDKWrapper.onUploadFinish(status, second, key);
    }

    @Override
    public void onDownloadFinish(boolean status, String path) {
        EasySDKWrapper.onDownloadFinish(status, path);
    }

    @Override
    public void onTranslateFinish(String key, String translatedText) {
        EasySDKWrapper.onTranslateFinish(key, translatedText);
    }

    @Override
    public void onPlaybackFinish(boolean success) {
        EasySDKWrapper.onPlaybackFinish(success);
    }
}
