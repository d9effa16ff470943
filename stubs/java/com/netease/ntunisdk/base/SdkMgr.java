// Stand-in for the sign-in, billing and sharing SDK. Sign-in is a local account kept on the
// device, billing always answers unpaid, sharing and the user centre are plain; the channel and
// the features come from the system properties "unisdk.channel" (default netease) and
// "unisdk.features" (comma-separated).
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SdkMgr {
    private static final String TAG = "SdkMgr";
    public static final int LOGIN_OK = 0;
    private static SdkMgr inst;
    private static final Map<String, String> PLATFORMS = new HashMap<>();

    static {
        PLATFORMS.put("Weixin", "com.tencent.mm");
        PLATFORMS.put("Weibo", "com.sina.weibo");
        PLATFORMS.put("Facebook", "com.facebook.katana");
        PLATFORMS.put("Twitter", "com.twitter.android");
        PLATFORMS.put("Line", "jp.naver.line.android");
    }

    public interface Listener {
        void loginDone(int code);

        void logoutDone(int code);

        void orderCheckDone(OrderInfo order);

        void shareFinished(int status);

        void extendFuncCall(String json);

        void darenUpdated(boolean hasNews);
    }

    private final Map<String, String> props = new HashMap<>();
    private Context context;
    private Listener listener;

    public static synchronized SdkMgr getInst() {
        if (inst == null) {
            inst = new SdkMgr();
        }
        return inst;
    }

    public void init(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public String getChannel() {
        return System.getProperty("unisdk.channel", "netease");
    }

    public boolean hasFeature(String name) {
        return Arrays.asList(System.getProperty("unisdk.features", "").split(",")).contains(name);
    }

    public String getPropStr(String key) {
        String value = props.get(key);
        return value == null ? "" : value;
    }

    public void setPropStr(String key, String value) {
        Log.d(TAG, "setPropStr " + key + "=" + value);
        props.put(key, value);
    }

    public void setPropInt(String key, int value) {
        setPropStr(key, String.valueOf(value));
    }

    public void setUserInfo(String key, String value) {
        setPropStr(key, value);
    }

    public boolean ntHasPlatform(String name) {
        String pkg = PLATFORMS.get(name);
        if (pkg == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void ntLogin() {
        SharedPreferences prefs = context.getSharedPreferences("unisdk", Context.MODE_PRIVATE);
        String account = prefs.getString("account", null);
        if (account == null) {
            account = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("account", account).commit();
        }
        Log.d(TAG, "ntLogin account=" + account);
        setPropStr("UIN", account);
        listener.loginDone(LOGIN_OK);
    }

    public void ntLogout() {
        Log.d(TAG, "ntLogout");
        props.remove("UIN");
        listener.logoutDone(0);
    }

    public void ntSwitchAccount() {
        ntLogout();
        ntLogin();
    }

    public String getAuthTypeName() {
        return props.containsKey("UIN") ? "local" : "";
    }

    public void ntCheckOrder(OrderInfo order) {
        order.orderStatus = OrderInfo.ORDER_UNPAID;
        order.jfCode = OrderInfo.ORDER_UNPAID;
        Log.d(TAG, "ntCheckOrder " + order + " hostid=" + getPropStr("USERINFO_HOSTID") + " ext=" + getPropStr("UNISDK_EXT_INFO"));
        listener.orderCheckDone(order);
    }

    public void ntShare(ShareInfo info) {
        Log.d(TAG, "ntShare " + info);
        listener.shareFinished(0);
    }

    public void ntExtendFunc(String json) {
        Log.d(TAG, "ntExtendFunc " + json);
        try {
            JSONObject request = new JSONObject(json);
            JSONObject result = new JSONObject();
            result.put("methodId", request.optString("methodId"));
            result.put("respCode", 1);
            result.put("respMsg", "not supported");
            listener.extendFuncCall(result.toString());
        } catch (JSONException e) {
            Log.d(TAG, "ntExtendFunc bad json " + e);
        }
    }

    public void ntIsDarenUpdated() {
        Log.d(TAG, "ntIsDarenUpdated");
        listener.darenUpdated(false);
    }

    public void ntOpenManager() {
        Log.d(TAG, "ntOpenManager");
    }

    public void ntShowCompactView(boolean hasFdAndGm) {
        Log.d(TAG, "ntShowCompactView " + hasFdAndGm + " url=" + getPropStr("COMPACT_URL"));
    }

    public void ntUpLoadUserInfo() {
        StringBuilder info = new StringBuilder();
        for (Map.Entry<String, String> entry : props.entrySet()) {
            if (entry.getKey().startsWith("USERINFO_") || entry.getKey().equals("UGENDER")) {
                info.append(' ').append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        Log.d(TAG, "ntUpLoadUserInfo" + info);
    }

    public void ntGameLoginSuccess() {
        Log.d(TAG, "ntGameLoginSuccess UIN=" + getPropStr("UIN"));
    }

    public void ntTrackCustomEvent(String name, String json) {
        Log.d(TAG, "ntTrackCustomEvent " + name + " " + json);
    }

    public int DRPF(String json) {
        Log.d(TAG, "DRPF " + json);
        return 0;
    }
}
