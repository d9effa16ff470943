/*
 * Connects a Cocos2d-x game's JavaScript layer to the native game SDK (SdkMgr), the host
 * AppActivity, the voice manager, the GM delegate and a few Android services. Script calls arrive
 * at the static methods, which forward to SdkMgr or the activity or read device data. SDK events
 * go back the other way: a Runnable is posted with runOnGLThread, and it evaluates a call into
 * lrs.NativeWrapper. Static fields carry shared state between calls: the SDK user id, the
 * auto-login flag, the registered extend-function ids, voice file paths and the pending launch
 * URL. Handlers that set sdkUid must run before payment and the channel uploads that copy it into
 * the "UIN" property.
 */
package org.cocos2dx.javascript;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.netease.environment.EnvManager;
import com.netease.httpdns.HttpDNSProxy;
import com.netease.httpdns.HttpDnsCallBack;
import com.netease.lrs.R;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.pushclient.PushManager;
import com.netease.unisdk.ngvoice.NgVoiceSettings;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.Type;

public class EasySDKWrapper {
    public final static String TAG = EasySDKWrapper.class.getSimpleName();
    /**
     * Set once, when this class is initialised, from whatever AppActivity.app holds at that
     * moment. Later changes to AppActivity.app are not seen through this field. Several callbacks
     * below read AppActivity.app directly instead of this field.
     */
    public static AppActivity app = AppActivity.app;
    private static EasySDKWrapper mInstance = null;
    /**
     * Holds the last launch URI read by getOpenUrl. It stays set until HandleUrlJoinGameFinish
     * clears it.
     */
    public static String openUrl = ""; //url join game params
    /**
     * The SDK user id, copied into the "UIN" property before payment and in some channel uploads.
     * handlePlayerLoginSucceedEvent and handleAndroidPayInit write it. It stays "" until one of
     * them runs.
     */
    private static String sdkUid = "";
    /**
     * Changes from false to true only in handlePlayerLoginSucceedEvent, and nothing shown resets
     * it. After the first successful login, handleGameAutomaticLoginIn no longer calls ntLogin.
     */
    private static boolean isNeedGameAutomaticLoginIn = false; //是否已通知游戏自动登录
    /**
     * The voice callbacks below write this field and the two after it. Each is reset to "" when
     * its operation fails, so a getter returns either the latest successful result or "".
     */
    private static String voiceKey = ""; //上传返回key
    private static String recordVoiceFilePath = ""; //本地录音文件地址
    private static String downloadVoiceFilePath = ""; //下载语音文件地址
    private static String URL = "http://game.example/web_front/activity/onLive/index.html";
    /**
     * Registry of extend-function method ids, kept as one concatenated string. New ids are
     * appended without a separator, and callbacks are forwarded only when their id occurs
     * somewhere in this string.
     */
    private static String extendFuncs = "systemScreenshot";

    /**
     * Creates the single instance lazily on the first call. Later calls return the same object.
     * The instance is needed only for the non-static upload and web-page helpers.
     */
    public static EasySDKWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new EasySDKWrapper();
        }
        return mInstance;
    }

    /**
     * Appends the current epoch milliseconds to the given prefix, or returns the milliseconds
     * alone when type is null. For example, "img" at 1234 ms gives "img1234".
     */
    public static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System
                .currentTimeMillis()) : type + String.valueOf(System
                .currentTimeMillis());
    }

    /**
     * Walks every installed package and returns true on the first exact package-name match. It
     * returns false when the list is null or empty. The cost grows with the number of installed
     * apps.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the SDK's "UIN" property and hands it to the activity. The static sdkUid field is not
     * updated here.
     */
    public static void handleUpdateSdkUid(){
        final String SdkUid = SdkMgr.getInst().getPropStr("UIN");

        Log.d(TAG, "handleUpdateSdkUid......................................SdkUid = " + SdkUid);

        app.handleUpdateSdkUid(SdkUid);
    }

    /*----------------------------------登录相关start---------------------------------*/
    public static void handlePlayerLoginEvent() {
        // Only starts the SDK login flow. The outcome is reported later through the login success
        // or failure handlers, not returned here.
        Log.v(TAG, "handlePlayerLoginEvent..........................");

        SdkMgr.getInst().ntLogin();

    }

    public static void showWebView(final String url) {
        Log.v(TAG, "showWebView..........................");

        app.openWebView(url);

    }

    /**
     * For the "igamecool" channel, a COMPACT_URL property is set before the view is shown, so the
     * SDK reads it on that call. Other channels use whatever value is already configured.
     */
    public static void handleShowCompactView(boolean hasFdAndGm) {
        if(SdkMgr.getInst().getChannel().equals("igamecool")){
            SdkMgr.getInst().setPropStr("COMPACT_URL", "http://update.unisdk.163.com/html/latest_v24.json");
        }
        SdkMgr.getInst().ntShowCompactView(hasFdAndGm);
    }

    public static void handleAndroidAPKUpdateEvent(final String unisdk_login_json) {
        Log.v(TAG, "handleAndroidAPKUpdateEvent..........................");
        app.handleAndroidAPKUpdateEvent(unisdk_login_json);
    }

    /**
     * Tells the script layer that logout finished. Like every other script notification in this
     * class, it goes through runOnGLThread so the evaluated JavaScript runs on the engine's GL
     * thread, not on the SDK callback thread.
     */
    public static void handlePlayerLogoutSucceedEvent() {
        Log.v(TAG, "处理客户端登出成功事件..........................");
        /*
        * 通知js,客户端登出成功
        *
        * */
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("lrs.NativeWrapper.onLogout();");
            }
        });
    }

    /*----------------------------------登录相关end---------------------------------*/

    //获取Android设备的ip地址
    public static String getAndroidDeviceIPAdressInfo() {
        // Returns the address that InetAddress.getLocalHost resolves. If the host cannot be
        // resolved, it returns the literal text "UnknownHostException" instead of an address. DRPF
        // puts this value in its "ip" field.
        String ip = "";
        try {
            ip = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            ip = "UnknownHostException";
        }
        return ip;
    }

    /**
     * Builds a JSON string with the package name, the raw signature text, and colon-separated
     * uppercase SHA1 and MD5 digests of the first signing certificate. Each step has its own try
     * block, so a failed digest leaves that field as "" while the other fields are still filled.
     */
    public static String getAPKSignature() {
        JSONObject ApkInfo = new JSONObject();
        StringBuilder Signature = new StringBuilder();
        String ApkPacketName = AppActivity.getPackName();
        Log.v(TAG, "getAPKSignature...包名=" + ApkPacketName);

        PackageInfo packageInfo = null;
        PackageManager pm = app.getPackageManager();
        try {
            packageInfo = pm.getPackageInfo(ApkPacketName,
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Only signatures[0] is read, so for an APK with several signers the later ones are
        // ignored. toCharsString gives the hex text of the raw signature bytes.
        Signature.append(packageInfo.signatures[0].toCharsString());
        Log.v(TAG, "getAPKSignature...Signature = " + Signature.toString());

        // The same first-signature bytes are parsed as an X.509 certificate, so the digests below
        // are computed over the certificate's DER encoding.
        byte[] cert = packageInfo.signatures[0].toByteArray();
        ByteArrayInputStream input = new ByteArrayInputStream(cert);
        CertificateFactory factory = null;
        String SHA1 = "";
        String MD5 = "";
        X509Certificate certificate = null;

        try {
            factory = CertificateFactory.getInstance("X509");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            certificate = (X509Certificate) factory.generateCertificate(input);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The SHA1 digest is 20 bytes, so the formatted string is 20 two-digit pairs joined by
            // 19 colons.
            SHA1 = byte2HexFormatted(MessageDigest.getInstance("SHA1")
                    .digest(certificate.getEncoded()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v(TAG, "getAPKSignature...SHA1 = " + SHA1);

        try {
            // The MD5 digest is 16 bytes, so the result is 16 pairs with 15 colons.
            MD5 = byte2HexFormatted(MessageDigest.getInstance("MD5")
                    .digest(certificate.getEncoded()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v(TAG, "getAPKSignature...MD5 = " + MD5);

        try {
            ApkInfo.put("PackageName", ApkPacketName);
            ApkInfo.put("Signature", Signature.toString());
            ApkInfo.put("SHA1", SHA1);
            ApkInfo.put("MD5", MD5);
            Log.v(TAG, "getAPKSignature...ApkInfo = " + ApkInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ApkInfo.toString();
    }

    /**
     * Turns each byte into two uppercase hex digits and puts ':' between bytes, with none after
     * the last. For example, {10, -128} gives "0A:80". An empty array gives "".
     */
    private static String byte2HexFormatted(byte[] bytes) {
        StringBuilder builder = new StringBuilder(2 * bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // A negative byte is sign-extended to an int. For example, -128 becomes "ffffff80"
            // (length 8), and the substring of its last two characters keeps "80". A one-digit
            // result such as "a" is padded to "0a".
            String hex = Integer.toHexString(bytes[i]);
            int len = hex.length();
            if (len == 1)
                hex = "0" + hex;
            if (len > 2) {
                hex = hex.substring(len - 2, len);
            }

            builder.append(hex.toUpperCase());
            // 用':'分隔每个字节
            if (bytes.length != i + 1) {
                builder.append(':');
            }
        }
        return builder.toString();
    }

    //ngPush相关
    public static String getRegid() {
        // Returns the push device id straight from PushManager. The method adds no caching or
        // checks.
        Log.v(TAG, "EasySDKWrapper.getRegid..................Start.");
        String ngPushDevId = PushManager.getDevId();
        Log.v(TAG, "EasySDKWrapper.getRegid..................ngPushDevId = " + ngPushDevId);
        return ngPushDevId;
    }

    /**
     * The duration is in milliseconds and is passed unchanged to the system Vibrator.
     */
    public static void handleVibrate(int milliseconds) {
        Log.v(TAG, "EasySDKWrapper.handleVibrate..................Start.");
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    /**
     * Parses the request as a JSON object and hands it to HttpDNSProxy. The result is delivered
     * asynchronously to the script layer. If the input is not valid JSON, the exception is only
     * printed and no callback is sent.
     */
    public static void handlentCallUnisdkHttpDns(String jsonStr) {
        Log.v(TAG, "EasySDKWrapper.handlentCallUnisdkHttpDns.................." + jsonStr);

        try {
            JSONObject msgInfo = new JSONObject(jsonStr);
            HttpDNSProxy.getInstance().httpdns(msgInfo, new HttpDnsCallBack() {
                @Override
                public void onResult(final int code, JSONObject object) {
                    // This local jsonStr shadows the method parameter. From here on it holds the
                    // DNS result object, not the request.
                    final String jsonStr = object.toString();
                    Log.v(TAG, "EasySDKWrapper.handlentCallUnisdkHttpDns..................code = " + code);
                    Log.v(TAG, "EasySDKWrapper.handlentCallUnisdkHttpDns..................result = " + jsonStr);

                    AppActivity.app.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // The numeric code is wrapped in double quotes, so the script receives
                            // it as a string. The result object is inserted as a raw JSON literal
                            // for the second argument.
                            Cocos2dxJavascriptJavaBridge.evalString("lrs.NativeWrapper.handleCallUnisdkHttpDnsSuccess(\"" + code + "\"," + jsonStr + ");");
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works the same way as callExtendFunc: the method id is recorded so its success callback will
     * be let through, and then the JSON is passed to ntExtendFunc. A missing "methodId" key throws
     * JSONException, so the SDK is not called.
     */
    public static void handlentCallUnisdkExtendFunc(final String jsonStr) {
        Log.v(TAG, "EasySDKWrapper.handlentCallUnisdkExtendFunc..................jsonInfo = " + jsonStr + " extendFuncs = " + extendFuncs);
        try {
            final JSONObject msgInfo = new JSONObject(jsonStr);
            final String methodId = msgInfo.getString("methodId");
            // Appends only ids that are not already a substring of the registry. For example,
            // "systemScreenshot" plus "getGps" becomes "systemScreenshotgetGps". An empty id
            // matches at index 0, so it is never appended.
            if (extendFuncs.indexOf(methodId) < 0) {
                extendFuncs += methodId;
            }
            SdkMgr.getInst().ntExtendFunc(msgInfo.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Forwards an extend-function result to the script only when its method id is in the registry.
     * The whole incoming string is passed unchanged as a JavaScript object literal.
     */
    public static void handlentCallUnisdkExtendFuncSuccess(final String jsonStr) {
        Log.v(TAG, "EasySDKWrapper.handlentCallUnisdkExtendFuncSuccess..........................jsonInfo = " + jsonStr + " extendFuncs = " + extendFuncs);
        try {
            final JSONObject msgInfo = new JSONObject(jsonStr);
            final String methodId = msgInfo.getString("methodId");
            // Unregistered ids stop here. If the JSON cannot be parsed or has no "methodId", the
            // exception is caught and the code continues, so the string is still forwarded.
            if (extendFuncs.indexOf(methodId) < 0) {
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //全部都传到js中处理
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("lrs.NativeWrapper.handlentCallUnisdkExtendFuncSuccess(" + jsonStr + ");");
            }
        });
    }


    //通过扩展接口获取玩家位置信息
    public static void handleGetPlayerLocationInfo(final String exData) {
        // Passes the request unchanged to callExtendFunc, so the location reply comes back through
        // onExtendFuncCallback once its method id is registered.
        Log.v(TAG, "EasySDKWrapper.handleGetPlayerLocationInfo.................." + exData);

        callExtendFunc(exData);
    }


    //调用大数据
    public static void DRPF(String type, String jsonData) {
        // Adds the SDK's game id, device and app properties, a timestamp and the local IP to the
        // caller's JSON object, then submits it with SdkMgr.DRPF. The return code is only logged.
        // Input that is not a JSON object is caught and nothing is sent.
        Log.v(TAG, "DRPF..........................operation = " + type + ".............data =" + jsonData);

        try {
            // The pattern has two spaces between the date and the time, so the value looks like
            // "yyyy-MM-dd  HH:mm:ss" with a double gap.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");//设置日期格式
            String times = sdf.format(new Date());
            final JSONObject drpfData = new JSONObject(jsonData);

            // JSONObject.put replaces existing keys, so any "project", "type", "time" or other key
            // set here overrides the same key supplied by the caller.
            drpfData.put("project", SdkMgr.getInst().getPropStr("JF_GAMEID"));
            drpfData.put("source", "netease_p1");
            drpfData.put("type", type);
            drpfData.put("time", times);
            drpfData.put("ip", getAndroidDeviceIPAdressInfo());
            drpfData.put("device_model", SdkMgr.getInst().getPropStr("SDC_LOG_DEVICE_MODEL"));
            drpfData.put("os_name", SdkMgr.getInst().getPropStr("SDC_LOG_OS_NAME"));
            drpfData.put("os_ver", SdkMgr.getInst().getPropStr("SDC_LOG_OS_VER"));
            drpfData.put("mac_addr", SdkMgr.getInst().getPropStr("SDC_LOG_MAC_ADDR"));
            drpfData.put("udid", SdkMgr.getInst().getPropStr("SDC_LOG_UDID"));
            drpfData.put("app_channel", SdkMgr.getInst().getPropStr("SDC_LOG_APP_CHANNEL"));
            drpfData.put("app_base_ver", SdkMgr.getInst().getPropStr("SDC_LOG_APP_VER"));
            drpfData.put("network", SdkMgr.getInst().getPropStr("SDC_LOG_APP_NETWORK"));
            // "imei" is always sent as an empty string. No device identifier is read for this
            // field.
            drpfData.put("imei", "");

            final String drpfLogInfo = drpfData.toString();
            final int retCode = SdkMgr.getInst().DRPF(drpfLogInfo);

            Log.v(TAG, "DRPF..........................drpfLogInfo = " + drpfLogInfo + ".............retCode =" + retCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The boolean is concatenated as a bare true or false, so the script handler receives a
     * JavaScript boolean.
     */
    public static void onIsDarenUpdated(final boolean result) {
        Log.v(TAG, "当前用户中心有新消息..........................result = " + result);
        /*
        * 通知js,用户中心有新消息
        * */
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("lrs.NativeWrapper.onIsDarenUpdated(" + result + ");");
            }
        });
    }

    /**
     * Records the SDK account id, sets the auto-login flag and passes the id to the script layer
     * as a string literal. A value of "0" is still forwarded to the script, but it does not
     * overwrite the stored sdkUid.
     */
    public static void handlePlayerLoginSucceedEvent(final String account_id) {
        Log.v(TAG, "处理客户端登录成功事件.........................." + account_id);
        /*
        * 通知js,用户登录成功
        * */
        if(!account_id.equals("0")) {
            sdkUid = account_id;
        }
        // Set even for "0", so later calls to handleGameAutomaticLoginIn skip their automatic
        // ntLogin.
        isNeedGameAutomaticLoginIn = true;
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("lrs.NativeWrapper.handlePlayerLoginSucceedEvent(\"" + account_id + "\");");
            }
        });
    }

    /**
     * The Integer status is concatenated directly, so the script receives a number. A null status
     * would appear as the literal null.
     */
    public static void handleShareSucceedEvent(final Integer status) {
        Log.v(TAG, "处理客户端分享成功事件..........................Start.");
        /*
        * status 分享结果
        * */
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("lrs.NativeWrapper.handleShareSucceedEvent(" + status + ");");
            }
        });
    }


    /**
     * The error id is passed to the script as a bare number in the same way.
     */
    public static void handlePlayerLogInFailureEvent(final Integer errorID) {
        Log.v(TAG, "处理玩家登录失败.........................." + errorID);
        /*
        * 通知js,用户登录失败
        *
        * error_id 登录失败码
        * */

        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("lrs.NativeWrapper.handlePlayerLogInFailureEvent(" + errorID + ");");
            }
        });
    }

    public static void handleGmbridgeCloseEvent() {
        Log.v(TAG, "处理客服sdk关闭..........................Start.");
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("lrs.NativeWrapper.handleGmbridgeCloseEvent();");
            }
        });
    }


    /*----------------------------------支付相关start---------------------------------*/
    public static void hasNotification() {
        // Asks the SDK whether the user center has updates. No value is returned here.
        Log.v(TAG, "hasNotification..........................................Start.");
        SdkMgr.getInst().ntIsDarenUpdated();
    }

    /**
     * All three codes are quoted, so the script receives them as three strings. For example, 1, 2,
     * 3 gives onPayCallback("1","2","3").
     */
    public static void handlePlayerPayFailureEvent(final Integer resultCode, final Integer jfCode, final Integer jfSubCode) {
        Log.v(TAG, "处理客户端支付失败事件.........................." + resultCode);
        /*
        * 通知js,客户端支付失败事件
        * 把失败原因(resultCode,jfCode,jfSubCode)传给js
        * */


        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("lrs.NativeWrapper.onPayCallback(\"" + resultCode + "\",\"" + jfCode + "\",\"" + jfSubCode + "\");");
            }
        });
    }

    /**
     * Does not upload anything itself. It asks the script layer to run its own
     * handleUploadPlayerInfo with the leave-server stage string.
     */
    public static void handlePlayerQuitEvent() {
        Log.v(TAG, "处理客户端退出事件..........................");
        /*
        * js 根据事件类型处理后续操作
        *
        * */
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("lrs.NativeWrapper.handleUploadPlayerInfo(\"USERINFO_STAGE_LEAVE_SERVER\");");
            }
        });
    }

    /**
     * Builds a single-item order for product pid, stores user and server properties plus the
     * verify code in SdkMgr, and then starts ntCheckOrder. The properties are set before the order
     * call so the SDK can read them during that call.
     */
    public static void handlePlayerPayEvent(final String pid, final String verifyCode, final String serverId) {
        Log.v(TAG, "处理客户端支付事件...........serverId = " + serverId);

        Log.v(TAG, "处理客户端支付事件......pid = " + pid + ".....verifyCode = " + verifyCode);
        final OrderInfo order = new OrderInfo(pid);

        order.setCount(1);
        order.setOrderDesc("狼人杀官方");

        final String user_Info_uid = SdkMgr.getInst().getPropStr("USERINFO_UID");
        final String user_Info_aid = SdkMgr.getInst().getPropStr("USERINFO_AID");
        Log.v(TAG, "处理客户端支付事件...........user_Info_uid = " + user_Info_uid + ".....user_Info_aid = " + user_Info_aid);

        // Copies the stored sdkUid into "UIN". If neither the login handler nor
        // handleAndroidPayInit has run, this writes "".
        SdkMgr.getInst().setPropStr("UIN", sdkUid);

        //渠道不同的传入信息
        SdkMgr.getInst().setPropStr("USERINFO_UID", user_Info_uid);

        // serverId must be a decimal integer string. Otherwise Integer.valueOf throws
        // NumberFormatException, nothing catches it, and ntCheckOrder is not reached.
        SdkMgr.getInst().setPropInt("USERINFO_HOSTID", Integer.valueOf(serverId));

        SdkMgr.getInst().setPropStr("USERINFO_AID", user_Info_aid);

        // The caller's verify code is sent as the extension info attached to this order.
        SdkMgr.getInst().setPropStr("UNISDK_EXT_INFO", verifyCode);

        SdkMgr.getInst().ntCheckOrder(order);
    }

    /*----------------------------------游戏内支付相关end---------------------------------*/

    /*----------------------------------其他接口start---------------------------------*/

    public static String getAuthTypeName() {
        Log.v(TAG, "getAuthTypeName..................");
        String value = SdkMgr.getInst().getAuthTypeName();
        Log.v(TAG, "getAuthTypeName..................value = " + value);
        return value;
    }

    public static void handleSwitchAccount() {
        Log.v(TAG, "handleSwitchAccount..................Start!");
        SdkMgr.getInst().ntSwitchAccount();
    }

    /**
     * Opens the SDK user center when the channel supports it, falls back to logout when only that
     * feature exists, and does nothing otherwise. The order of the checks sets this priority.
     */
    public static void openManager() {
        Log.v(TAG, "openManager..................Start!");

        if (SdkMgr.getInst().hasFeature("FEATURE_HAS_MANAGER")) {//执行打开用户中心操作
            Log.v(TAG, "openManager..................执行打开用户中心操作");
            SdkMgr.getInst().ntOpenManager();
        } else if (SdkMgr.getInst().hasFeature("FEATURE_HAS_LOGOUT")) {//执行登出操作
            Log.v(TAG, "openManager..................执行登出操作");
            SdkMgr.getInst().ntLogout();
        } else {
            Log.v(TAG, "openManager..................Nothing Todo.");
        }
    }

    /**
     * "LOGIN_CHANNEL" is a special key that returns the channel name from getChannel. Any other
     * key is read as an SDK string property.
     */
    public static String getNetEaseKeyValue(String key) {
        String value = "";

        if (key.equals("LOGIN_CHANNEL")) {
            Log.v(TAG, "SdkMgr.getInst().getChannel()..................key = " + key);
            value = SdkMgr.getInst().getChannel();
        } else {
            Log.v(TAG, "SdkMgr.getInst().getPropStr()..................key = " + key);
            value = SdkMgr.getInst().getPropStr(key);
        }

        // A null from the SDK is turned into "", so the script layer always receives a string.
        if (value == null) value = "";
        Log.v(TAG, "getNetEaseKeyValue..................value = " + value);

        return value;
    }

    public static void setNetEaseKeyValue(String key, String value) {
        // Passes the key and value straight to setPropStr. The "LOGIN_CHANNEL" special case of the
        // getter does not apply here.
        Log.v(TAG, "SdkMgr.getInst().setNetEaseKeyValue()..................key = " + key + "....value = " + value);
        SdkMgr.getInst().setPropStr(key, value);
    }

    public static String getDevicesInfo() {

        // Without the activity's "phone" permission, this returns "" before touching the
        // TelephonyManager.
        if(AppActivity.app.checkPermission("phone") != true) return "";

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The device id comes from TelephonyManager and is only read after the permission check
        // above has passed.
        String DEVICE_ID = tm.getDeviceId();

        try {
            JSONObject transData = new JSONObject();
            Log.v(TAG, "getDevicesInfo DEVICE_ID" + DEVICE_ID + " ");
            transData.put("MODEL", Build.MODEL);
            transData.put("BRAND", Build.BRAND);
            transData.put("SYS_VERSION", Build.VERSION.RELEASE);
            transData.put("DEVICE_ID", DEVICE_ID);
            transData.put("CPU_ABI", Build.CPU_ABI);
            transData.put("CPU_ABI2", Build.CPU_ABI2);
            transData.put("DISPLAY", Build.DISPLAY);
            transData.put("PRODUCT", Build.PRODUCT);
            Log.v(TAG, "getDevicesInfo  all" + transData.toString());
            // On success this returns the JSON text of the device fields. The trailing return ""
            // is reached only when building the JSON throws.
            return transData.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns true as soon as any single heuristic matches: generic or test-key build
     * fingerprints, known emulator model, manufacturer or product strings, an "unknown" or
     * "android" serial, an operator name of "android", or no app able to handle a dial intent.
     */
    public static boolean isEmulator() {
        Intent intent = new Intent();
        intent.setData(Uri.parse("tel:12345678901"));
        intent.setAction(Intent.ACTION_DIAL);
        // Resolves a dial intent without starting it. A device with no activity for the tel:
        // scheme counts as an emulator through the final !canDial term.
        boolean canDial = intent.resolveActivity(app.getPackageManager()) != null; //有通话功能则返回true

        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.SERIAL.equalsIgnoreCase("unknown") //SERIAL：Serial Number（序列号）
                || Build.SERIAL.equalsIgnoreCase("android")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)
                || ((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName().toLowerCase().equals("android")
                || !canDial;
    }

    //调用sdk，通知渠道sdk是否需要自动登录
    public static void handleGameAutomaticLoginIn() {
        // Starts the SDK login automatically only for the "yyxx" and "yykj" channels, and only
        // while no login success has been recorded. Any other channel, or a second call after
        // login, just logs.
        boolean isAutomaticLoginIn = false;
        final String channel_id = SdkMgr.getInst().getChannel();

        if (channel_id.equals("yyxx") || channel_id.equals("yykj")) {
            isAutomaticLoginIn = true;
        }

        // This condition reads as: the channel is allowed AND isNeedGameAutomaticLoginIn is still
        // false.
        if (isAutomaticLoginIn == true && true != isNeedGameAutomaticLoginIn) {
            SdkMgr.getInst().ntLogin();
            Log.d(TAG, "unisdk........................渠道允许自动登录!");
        } else {
            Log.d(TAG, "unisdk........................渠道不允许自动登录!");
        }
    }

    public static boolean hasFeature() {
        Log.v(TAG, "hasFeature..........................................Start.");
        // Checks the same "FEATURE_HAS_MANAGER" flag that openManager tests first.
        boolean blHasFeature = SdkMgr.getInst().hasFeature("FEATURE_HAS_MANAGER");
        Log.v(TAG, "hasFeature........................................." + blHasFeature);
        return blHasFeature;
    }

    public static boolean hasFeature(String featuredType) {
        Log.v(TAG, "hasFeature..........................................type = " + featuredType);
        // The feature name is passed through unchanged. The result is whatever SdkMgr reports for
        // that string.
        boolean blHasFeature = SdkMgr.getInst().hasFeature(featuredType);
        Log.v(TAG, "hasFeature........................................." + blHasFeature);
        return blHasFeature;
    }


    /*----------------------------------其他接口end---------------------------------*/


    /*----------------------------------通用接口start---------------------------------*/

    public static void HandleUrlJoinGameFinish() {
        // Clears both the cached URL and the intent's data, so a later getOpenUrl returns ""
        // instead of handling the same link again.
        Log.v(TAG, "HandleUrlJoinGameFinish........................................Start.");
        openUrl = "";
        app.getIntent().setData(null);
    }

    public static String getOpenUrl() {
        Log.v(TAG, "getOpenUrl........................................Start.");
        // When the intent still carries data, this refreshes openUrl. When it does not, the
        // previously cached value is returned unchanged.
        Uri uri = app.getIntent().getData();

        if (uri != null) {
            Log.v("scheme_android", "Stinrg::" + uri.toString());
            openUrl = uri.toString();
            Log.v("scheme_android", "getScheme" + uri.getScheme());
            Log.v("scheme_android", "getHost" + uri.getHost());
            Log.v("scheme_android", "getPort" + uri.getPort());
            Log.v("scheme_android", "getPath" + uri.getPath());
        }

        return openUrl;
    }


    //保存文案到剪贴板
    public static void handleSetSysClipboardText(final String fStrInfo) {
        // The clipboard write is posted to the UI thread, so the call returns before the text is
        // actually stored.
        Log.v(TAG, "handleSetSysClipboardText......" + fStrInfo);
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
                // "Copied Text" is only the clip's label. The text placed on the clipboard is
                // fStrInfo.
                ClipData clip = ClipData.newPlainText("Copied Text", fStrInfo);
                clipboard.setPrimaryClip(clip);
            }
        });

    }

    //打开网页
    public static void openWebPage(String url) {
        // Uses the singleton because openWebPageFunc is an instance method.
        Log.v("openWebPage", url + " ");
        getInstance().openWebPageFunc(url);
    }

    //昵称检测
    public static String reviewNickname(String name) {
        Log.v(TAG, "reviewNickname........................................Start.");
        // Returns EnvManager's result string unchanged. No parsing is done here.
        return EnvManager.reviewNicknameV2(name);
    }

    //广告词检测
    public static String reviewWords(String level, String channel, String content) {
        // The arguments are passed in the order level, channel, content, which is the order
        // reviewWordsV2 takes.
        Log.v(TAG, "reviewWords................content = " + content + "..............level = " + level + "...........channel = " + channel);
        return EnvManager.reviewWordsV2(level, channel, content);
    }

    //打开网页
    void openWebPageFunc(String url) {
        // Starts an ACTION_VIEW intent for the URL. If no installed activity can handle it,
        // startActivity throws ActivityNotFoundException, which is not caught here.
        Log.v("openWebPageFunc", url + " ");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        app.startActivity(intent);
    }


    public static String getExternalStorageDirectory() {
        Log.v("EasySDKWrapper....", "getExternalStorageDirectory");
        // Returns the path of the shared external storage root. No permission or mount-state check
        // is made here.
        String sdPath = Environment.getExternalStorageDirectory().getPath();
        Log.d("EasySDKWrapper", "sdcard Path:  " + sdPath);
        return sdPath;
    }


    //分享
    //从js layer获取参数;
    public static void shareSomething(String title, String text, String image_url, String url, String searchChannel) {

        // Shares a link with the app icon as its thumbnail. Only channel codes 100, 101, 102, 108,
        // 111 and 114 are accepted. For each one, ntHasPlatform is checked first, and a prompt is
        // shown with no share when it is false. Any other code returns silently.
        Log.v(TAG, "shareSomething........................................title = " + title + " text = " + text + " shareChannel = " + searchChannel);

        ShareInfo mInfo = new ShareInfo();

        // searchChannel must be a decimal integer string, or parseInt throws NumberFormatException
        // before any check runs.
        int shareChannel = Integer.parseInt(searchChannel);

        // Codes 101 and 102 check the same platform name. They differ only in the channel code
        // stored in mInfo.
        switch (shareChannel) {
            //Facebook
            case 108:
                if (!SdkMgr.getInst().ntHasPlatform("Facebook")) {
                    app.showPromptMsg("您还没有安装Facebook,请先安装Facebook!");
                    return;
                } else {
                    mInfo.setShareChannel(shareChannel);
                }
                break;
            //Twitter
            case 111:
                if (!SdkMgr.getInst().ntHasPlatform("Twitter")) {
                    app.showPromptMsg("您还没有安装Twitter,请先安装Twitter!");
                    return;
                } else {
                    mInfo.setShareChannel(shareChannel);
                }
                break;
            //line
            case 114:
                if (!SdkMgr.getInst().ntHasPlatform("Line")) {
                    app.showPromptMsg("您还没有安装Line,请先安装Line!");
                    return;
                } else {
                    mInfo.setShareChannel(shareChannel);
                }
                break;
            //微博
            case 100:
                if (!SdkMgr.getInst().ntHasPlatform("Weibo")) {
                    app.showPromptMsg("您还没有安装微博,请先安装微博客户端!");
                    return;
                } else {
                    mInfo.setShareChannel(shareChannel);
                }
                break;
            //朋友
            case 101:
                if (!SdkMgr.getInst().ntHasPlatform("Weixin")) {
                    app.showPromptMsg("您还没有安装微信,请先安装微信客户端!");
                    return;
                } else {
                    mInfo.setShareChannel(shareChannel);
                }
                break;
            //朋友圈
            case 102:
                if (!SdkMgr.getInst().ntHasPlatform("Weixin")) {
                    app.showPromptMsg("您还没有安装微信,请先安装微信客户端!");
                    return;
                } else {
                    mInfo.setShareChannel(shareChannel);
                }
                break;
            default:
                return;
        }


        // The same text is used for both the text and the description fields of the link share.
        mInfo.setTitle(title);
        mInfo.setText(text);
        mInfo.setDesc(text);
        mInfo.setType("TYPE_LINK");
        mInfo.setLink(url);

        // The thumbnail is always the bundled app icon, decoded from resources and scaled to 72x72
        // with filtering.
        mInfo.setShareThumb(Bitmap.createScaledBitmap(BitmapFactory.decodeStream(app.getResources().
                openRawResource(R.drawable.icon)), 72, 72, true));

        SdkMgr.getInst().ntShare(mInfo);
    }

    //游戏内分享文字图片
    public static void shareGameImage(String image_url, String text, String sharechannel) {
        // Works like shareSomething, but shares a local image file. The title and link are left
        // empty, and the thumbnail is the same file scaled to 72x72.
        Log.v(TAG, "shareGameImage........................................imagePath = " + image_url + " shareChannel = " + sharechannel);
        ShareInfo mInfo = new ShareInfo();

        int shareChannel = Integer.parseInt(sharechannel);

        switch (shareChannel) {
            //Facebook
            case 108:
                if (!SdkMgr.getInst().ntHasPlatform("Facebook")) {
                    app.showPromptMsg("您还没有安装Facebook,请先安装Facebook!");
                    return;
                } else {
                    mInfo.setShareChannel(shareChannel);
                }
                break;
            //Twitter
            case 111:
                if (!SdkMgr.getInst().ntHasPlatform("Twitter")) {
                    app.showPromptMsg("您还没有安装Twitter,请先安装Twitter!");
                    return;
                } else {
                    mInfo.setShareChannel(shareChannel);
                }
                break;
            //line
            case 114:
                if (!SdkMgr.getInst().ntHasPlatform("Line")) {
                    app.showPromptMsg("您还没有安装Line,请先安装Line!");
                    return;
                } else {
                    mInfo.setShareChannel(shareChannel);
                }
                break;
            //微博
            case 100:
                if (!SdkMgr.getInst().ntHasPlatform("Weibo")) {
                    app.showPromptMsg("您还没有安装微博,请先安装微博客户端!");
                    return;
                } else {
                    mInfo.setShareChannel(shareChannel);
                }
                break;
            //朋友
            case 101:
                if (!SdkMgr.getInst().ntHasPlatform("Weixin")) {
                    app.showPromptMsg("您还没有安装微信,请先安装微信客户端!");
                    return;
                } else {
                    mInfo.setShareChannel(shareChannel);
                }
                break;
            //朋友圈
            case 102:
                if (!SdkMgr.getInst().ntHasPlatform("Weixin")) {
                    app.showPromptMsg("您还没有安装微信,请先安装微信客户端!");
                    return;
                } else {
                    mInfo.setShareChannel(shareChannel);
                }
                break;
            default:
                return;
        }


        mInfo.setTitle("");
        mInfo.setText(text);
        mInfo.setDesc(text);
        mInfo.setLink("");

        // The thumbnail is decoded directly from the file path given by the caller. setImage then
        // passes that same path to the SDK.
        mInfo.setShareThumb(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(image_url),
                72, 72, true));
        mInfo.setType("TYPE_IMAGE");
        mInfo.setImage(image_url);
        SdkMgr.getInst().ntShare(mInfo);
    }

    /*----------------------------------通用接口end---------------------------------*/


    /*********************************客服相关接口 start*******************************/

    public static void ntInit(String info){
        // The GM SDK calls in this group only forward their arguments to GMSDKDelegate's
        // singleton.
        GMSDKDelegate.getInstance().init(info);
    }

    public static void setGMSDKUid(String uid){
        // The uid is forwarded through the same init method that ntInit uses.
        GMSDKDelegate.getInstance().init(uid);
    }

    public static void setGMSDKToken(String token){
        GMSDKDelegate.getInstance().setGMSDKToken(token);
    }

    public static void ntReceiveMessage(String message){
        GMSDKDelegate.getInstance().receiveMessage(message);
    }

    public static void ntOpenGMPage(String info){
        GMSDKDelegate.getInstance().openGMPage(info);
    }

    public static void setGMSDKFloatVisible(boolean show){
        GMSDKDelegate.getInstance().setGMSDKFloatVisible(show);
    }

    /*********************************客服相关接口 end*******************************/

    /*******************************上报相关接口 start********************************/

    public static void handleAndroidPayInit(String unisdk_login_json, String message, String username, int serverId) {
        // Reads the SDK user id in a way that depends on the channel, stores it in sdkUid and sets
        // it as "UIN". The "coolpad_sdk" channel reads a token object from message, two channels
        // read "sdkuid" from the login JSON, and a group of channels takes the part of username
        // before '@'. Other channels change nothing.
        try {

            String channel_id = SdkMgr.getInst().getChannel();


            Log.v(TAG, "handleAndroidPayInit........................................username = " + username);
            //渠道不同的处理方式
            if (channel_id.equals("coolpad_sdk")) {
                // message must be a JSON object with a "token" object holding openid,
                // access_token, expires_in and refresh_token. A missing key throws JSONException,
                // and the properties already set stay set.
                JSONObject root = new JSONObject(message);
                JSONObject token = root.getJSONObject("token");
                sdkUid = token.getString("openid");
                SdkMgr.getInst().setPropStr("UIN", sdkUid);
                SdkMgr.getInst().setPropStr("SESSION", token.getString("access_token"));
                SdkMgr.getInst().setPropStr("TIMESTAMP", token.getString("expires_in"));
                SdkMgr.getInst().setPropStr("REFRESH_TOKEN", token.getString("refresh_token"));

                // The server id and the login-success notice are sent only for this channel, after
                // the token properties are stored.
                SdkMgr.getInst().setUserInfo("USERINFO_HOSTID", String.valueOf(serverId));
                SdkMgr.getInst().ntGameLoginSuccess();

                Log.v(TAG, "handleAndroidPayInit........................................coolpad_sdk.sdkUidInfo = " + sdkUid);
            } else if (channel_id.equals("360_assistant") || channel_id.equals("uc_platform")) { //360+UC
                JSONObject msgInfo = new JSONObject(unisdk_login_json);
                sdkUid = msgInfo.getString("sdkuid");
                SdkMgr.getInst().setPropStr("UIN", sdkUid);
                Log.v(TAG, "handleAndroidPayInit........................................channel_id = " + channel_id + "......sdkUidInfo = " + sdkUid);
            } else if (channel_id.equals("yyxx") || channel_id.equals("yykj") ||
                    channel_id.equals("yixin") || channel_id.equals("lenovo_open") ||
                    channel_id.equals("iaround") || channel_id.equals("52tt")) { //yyxx+yykj+yixin
                // For example, "player01@host" gives "player01", and a name with no '@' is used
                // whole. A null username would throw a NullPointerException that is not caught
                // here.
                sdkUid = username.split("@")[0];
                SdkMgr.getInst().setPropStr("UIN", sdkUid);
                Log.v(TAG, "handleAndroidPayInit........................................yykj.sdkUidInfo = " + sdkUid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public static void handleUploadPlayerInfo(String roleInfo, String eventType) {
        // Dispatches on the exact stage string to one of five channel-aware handlers on the
        // singleton. An unrecognised eventType does nothing.
        Log.v(TAG, "handleUploadPlayerInfo........................................playerInfo = " + roleInfo + "...........eventType = " + eventType);
        Log.v(TAG, "handleUploadPlayerInfo........................................EasySDKWrapper.sdkUid = " + sdkUid);


        if (eventType.equals("USERINFO_STAGE_ENTER_SERVER")) {
            //进入服务器时上报玩家信息
            getInstance().handlePlayerEnterGameServerUploadUserInfo(roleInfo);
            // Only the enter-server stage also passes the role JSON to AppDumpUtil.
            AppDumpUtil.getInstance().setDumpProgram(roleInfo);
        } else if (eventType.equals("USERINFO_STAGE_CREATE_ROLE")) {
            //创建角色时上报玩家信息
            getInstance().handlePlayerCreateRoleUploadUserInfo(roleInfo);
        } else if (eventType.equals("USERINFO_STAGE_LEVEL_UP")) {
            //玩家等级提升时上报玩家信息
            getInstance().handlePlayerLevelUpServerUploadUserInfo(roleInfo);
        } else if (eventType.equals("USERINFO_STAGE_LEAVE_SERVER")) {
            //离开服务器时上报玩家信息
            getInstance().handlePlayerLeaveGameServerUploadUserInfo(roleInfo);
        } else if (eventType.equals("USERINFO_STAGE_PAY_EVENT")) {
            //充值时设置玩家信息
            getInstance().handlePlayerPayEventUploadUserInfo(roleInfo);
        }
    }

    /**
     * Copies the role fields from the JSON into SdkMgr properties, using the set of fields that
     * the current channel uses, then marks the stage as enter-server and calls ntUpLoadUserInfo.
     * Channels that are not listed upload nothing.
     */
    public void handlePlayerEnterGameServerUploadUserInfo(String roleInfo) {
        try {
            // If a field needed by the chosen branch is missing, getInt or getString throws. The
            // properties written before it stay set, and ntUpLoadUserInfo is skipped.
            final JSONObject msgInfo = new JSONObject(roleInfo);

            String channel_id = SdkMgr.getInst().getChannel();

            Log.v(TAG, "handlePlayerEnterGameServerUploadUserInfo........................................channel_id = " + channel_id);
            if (channel_id.equals("360_assistant")) {
                SdkMgr.getInst().setPropInt("USERINFO_HOSTID", msgInfo.getInt("USERINFO_HOSTID"));

                SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", msgInfo.getString("USERINFO_HOSTNAME"));

                SdkMgr.getInst().setPropStr("USERINFO_UID", msgInfo.getString("USERINFO_UID"));

                SdkMgr.getInst().setPropStr("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));

                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));

                SdkMgr.getInst().setPropStr("USERINFO_BALANCE_ARRAY", msgInfo.getString("USERINFO_BALANCE_ARRAY"));

                SdkMgr.getInst().setPropStr("UGENDER", msgInfo.getString("UGENDER"));

                SdkMgr.getInst().setPropStr("USERINFO_STAGE", "USERINFO_STAGE_ENTER_SERVER");

                SdkMgr.getInst().ntUpLoadUserInfo();
            } else if (channel_id.equals("netease") || channel_id.equals("netease_global")) {
                Log.v(TAG, "handlePlayerEnterGameServerUploadUserInfo........................................exec netease upload ");

                SdkMgr.getInst().setPropInt("USERINFO_HOSTID", msgInfo.getInt("USERINFO_HOSTID"));
                Log.v(TAG, "handlePlayerEnterGameServerUploadUserInfo........................................USERINFO_HOSTID DONE");

                SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", msgInfo.getString("USERINFO_HOSTNAME"));

                Log.v(TAG, "handlePlayerEnterGameServerUploadUserInfo........................................USERINFO_HOSTNAME DONE");

                SdkMgr.getInst().setPropStr("USERINFO_UID", msgInfo.getString("USERINFO_UID"));
                Log.v(TAG, "handlePlayerEnterGameServerUploadUserInfo........................................USERINFO_UID DONE");

                SdkMgr.getInst().setPropStr("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));
                Log.v(TAG, "handlePlayerEnterGameServerUploadUserInfo........................................USERINFO_NAME DONE");

                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));
                Log.v(TAG, "handlePlayerEnterGameServerUploadUserInfo........................................USERINFO_GRADE DONE");

                // For the "netease" and "netease_global" channels, the role's UGENDER value is
                // stored under USERINFO_MENPAI_NAME, not under UGENDER.
                SdkMgr.getInst().setPropStr("USERINFO_MENPAI_NAME", msgInfo.getString("UGENDER"));
                Log.v(TAG, "handlePlayerEnterGameServerUploadUserInfo........................................USERINFO_MENPAI_NAME DONE");

                SdkMgr.getInst().setPropStr("USERINFO_STAGE", "USERINFO_STAGE_ENTER_SERVER");
                Log.v(TAG, "handlePlayerEnterGameServerUploadUserInfo........................................USERINFO_STAGE DONE");

                SdkMgr.getInst().ntUpLoadUserInfo();
                Log.v(TAG, "handlePlayerEnterGameServerUploadUserInfo........................................exec netease upload DONE");
            } else if (channel_id.equals("igamecool")) {
                // This branch writes the name through setUserInfo, not setPropStr, and sends only
                // the name and grade.
                SdkMgr.getInst().setUserInfo("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));
                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));
                SdkMgr.getInst().setPropStr("USERINFO_STAGE", "USERINFO_STAGE_ENTER_SERVER");
                SdkMgr.getInst().ntUpLoadUserInfo();
            } else if (channel_id.equals("xiaomi_app")) {
                SdkMgr.getInst().setPropStr("USERINFO_BALANCE_ARRAY", msgInfo.getString("USERINFO_BALANCE_ARRAY"));
                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));
                SdkMgr.getInst().setUserInfo("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));
                SdkMgr.getInst().setUserInfo("USERINFO_HOSTNAME", msgInfo.getString("USERINFO_HOSTNAME"));
                SdkMgr.getInst().setPropStr("USERINFO_STAGE", "USERINFO_STAGE_ENTER_SERVER");
                SdkMgr.getInst().ntUpLoadUserInfo();
            } else if (channel_id.equals("yykj")) {

                SdkMgr.getInst().setPropStr("USERINFO_UID", msgInfo.getString("USERINFO_UID"));
                // Re-sends the stored sdkUid as "UIN", so the login or pay-init handler must have
                // run first for a real id to be sent.
                SdkMgr.getInst().setPropStr("UIN", sdkUid);
                SdkMgr.getInst().setPropStr("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));
                // The role creation time is the current epoch seconds at the moment of upload, not
                // a value from the JSON.
                SdkMgr.getInst().setPropStr("USERINFO_ROLE_CTIME", getNowStamp());
                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));
                SdkMgr.getInst().setPropInt("USERINFO_HOSTID", msgInfo.getInt("USERINFO_HOSTID"));
                SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", msgInfo.getString("USERINFO_HOSTNAME"));
                SdkMgr.getInst().setPropStr("USERINFO_STAGE", "USERINFO_STAGE_ENTER_SERVER");
                SdkMgr.getInst().ntUpLoadUserInfo();
            } else if (channel_id.equals("yyxx")) {
                SdkMgr.getInst().setPropStr("USERINFO_UID", msgInfo.getString("USERINFO_UID"));
                SdkMgr.getInst().setPropStr("UIN", sdkUid);
                SdkMgr.getInst().setPropStr("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));
                SdkMgr.getInst().setPropStr("USERINFO_ROLE_CTIME", getNowStamp());
                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));
                SdkMgr.getInst().setPropInt("USERINFO_HOSTID", msgInfo.getInt("USERINFO_HOSTID"));
                SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", msgInfo.getString("USERINFO_HOSTNAME"));
                SdkMgr.getInst().setPropStr("USERINFO_STAGE", "USERINFO_STAGE_ENTER_SERVER");
                SdkMgr.getInst().ntUpLoadUserInfo();
            } else if (channel_id.equals("dangle")) {
                SdkMgr.getInst().setPropStr("USERINFO_UID", msgInfo.getString("USERINFO_UID"));
                SdkMgr.getInst().setPropStr("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));
                SdkMgr.getInst().setPropStr("USERINFO_ROLE_CTIME", getNowStamp());
                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));
                SdkMgr.getInst().setPropStr("USERINFO_STAGE", "USERINFO_STAGE_ENTER_SERVER");
                SdkMgr.getInst().ntUpLoadUserInfo();
            } else if (channel_id.equals("iaround")) {
                SdkMgr.getInst().setPropInt("USERINFO_HOSTID", msgInfo.getInt("USERINFO_HOSTID"));
                SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", msgInfo.getString("USERINFO_HOSTNAME"));
                SdkMgr.getInst().setPropStr("USERINFO_UID", msgInfo.getString("USERINFO_UID"));
                SdkMgr.getInst().setPropStr("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));
                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));

                SdkMgr.getInst().setPropStr("USERINFO_STAGE", "USERINFO_STAGE_ENTER_SERVER");

                SdkMgr.getInst().ntUpLoadUserInfo();
            } else if (channel_id.equals("52tt")) {
                SdkMgr.getInst().setPropStr("USERINFO_BALANCE_ARRAY", msgInfo.getString("USERINFO_BALANCE_ARRAY"));

                SdkMgr.getInst().setPropInt("USERINFO_HOSTID", msgInfo.getInt("USERINFO_HOSTID"));
                SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", msgInfo.getString("USERINFO_HOSTNAME"));
                SdkMgr.getInst().setPropStr("USERINFO_UID", msgInfo.getString("USERINFO_UID"));
                SdkMgr.getInst().setPropStr("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));
                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));
                SdkMgr.getInst().setPropStr("USERINFO_STAGE", "USERINFO_STAGE_ENTER_SERVER");
                SdkMgr.getInst().ntUpLoadUserInfo();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same per-channel property pattern as the enter-server upload, marked with the
     * create-role stage. The channel list is different: "nearme_vivo" and "uc_platform" appear
     * here, while "igamecool" and "xiaomi_app" do not.
     */
    public void handlePlayerCreateRoleUploadUserInfo(String roleInfo) {
        try {
            final JSONObject msgInfo = new JSONObject(roleInfo);

            String channel_id = SdkMgr.getInst().getChannel();


            if (channel_id.equals("nearme_vivo")) {
                SdkMgr.getInst().setPropInt("USERINFO_HOSTID", msgInfo.getInt("USERINFO_HOSTID"));
                SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", msgInfo.getString("USERINFO_HOSTNAME"));
                SdkMgr.getInst().setPropStr("USERINFO_UID", msgInfo.getString("USERINFO_UID"));
                SdkMgr.getInst().setPropStr("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));
                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));

                SdkMgr.getInst().setPropStr("USERINFO_STAGE", "USERINFO_STAGE_CREATE_ROLE");

                SdkMgr.getInst().ntUpLoadUserInfo();
            } else if (channel_id.equals("netease") || channel_id.equals("netease_global")) {
                SdkMgr.getInst().setPropInt("USERINFO_HOSTID", msgInfo.getInt("USERINFO_HOSTID"));
                SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", msgInfo.getString("USERINFO_HOSTNAME"));
                SdkMgr.getInst().setPropStr("USERINFO_UID", msgInfo.getString("USERINFO_UID"));
                SdkMgr.getInst().setPropStr("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));
                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));
                SdkMgr.getInst().setPropStr("USERINFO_MENPAI_NAME", msgInfo.getString("UGENDER"));

                SdkMgr.getInst().setPropStr("USERINFO_STAGE", "USERINFO_STAGE_CREATE_ROLE");

                SdkMgr.getInst().ntUpLoadUserInfo();
            } else if (channel_id.equals("360_assistant")) {
                SdkMgr.getInst().setPropInt("USERINFO_HOSTID", msgInfo.getInt("USERINFO_HOSTID"));

                SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", msgInfo.getString("USERINFO_HOSTNAME"));

                SdkMgr.getInst().setPropStr("USERINFO_UID", msgInfo.getString("USERINFO_UID"));

                SdkMgr.getInst().setPropStr("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));

                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));

                SdkMgr.getInst().setPropStr("USERINFO_BALANCE_ARRAY", msgInfo.getString("USERINFO_BALANCE_ARRAY"));

                SdkMgr.getInst().setPropStr("UGENDER", msgInfo.getString("UGENDER"));

                SdkMgr.getInst().setPropStr("USERINFO_STAGE", "USERINFO_STAGE_CREATE_ROLE");

                SdkMgr.getInst().ntUpLoadUserInfo();
            } else if (channel_id.equals("uc_platform")) {
                SdkMgr.getInst().setPropStr("USERINFO_UID", msgInfo.getString("USERINFO_UID"));
                SdkMgr.getInst().setPropStr("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));
                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));
                SdkMgr.getInst().setPropInt("USERINFO_HOSTID", msgInfo.getInt("USERINFO_HOSTID"));
                SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", msgInfo.getString("USERINFO_HOSTNAME"));
                SdkMgr.getInst().setPropStr("USERINFO_ROLE_CTIME", getNowStamp());

                SdkMgr.getInst().setPropStr("USERINFO_STAGE", "USERINFO_STAGE_CREATE_ROLE");

                SdkMgr.getInst().ntUpLoadUserInfo();
            } else if (channel_id.equals("yykj")) {
                SdkMgr.getInst().setPropStr("USERINFO_UID", msgInfo.getString("USERINFO_UID"));
                SdkMgr.getInst().setPropStr("UIN", sdkUid);
                SdkMgr.getInst().setPropStr("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));
                SdkMgr.getInst().setPropStr("USERINFO_ROLE_CTIME", getNowStamp());
                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));
                SdkMgr.getInst().setPropInt("USERINFO_HOSTID", msgInfo.getInt("USERINFO_HOSTID"));
                SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", msgInfo.getString("USERINFO_HOSTNAME"));
                SdkMgr.getInst().setPropStr("USERINFO_STAGE", "USERINFO_STAGE_CREATE_ROLE");
                SdkMgr.getInst().ntUpLoadUserInfo();
            } else if (channel_id.equals("yyxx")) {
                // In the create-role stage, this "yyxx" branch sets "UIN" but not USERINFO_UID,
                // unlike the "yykj" branch above it.
                SdkMgr.getInst().setPropStr("UIN", sdkUid);
                SdkMgr.getInst().setPropStr("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));
                SdkMgr.getInst().setPropStr("USERINFO_ROLE_CTIME", getNowStamp());
                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));
                SdkMgr.getInst().setPropInt("USERINFO_HOSTID", msgInfo.getInt("USERINFO_HOSTID"));
                SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", msgInfo.getString("USERINFO_HOSTNAME"));

                SdkMgr.getInst().setPropStr("USERINFO_STAGE", "USERINFO_STAGE_CREATE_ROLE");

                SdkMgr.getInst().ntUpLoadUserInfo();
            } else if (channel_id.equals("dangle")) {
                SdkMgr.getInst().setPropStr("USERINFO_UID", msgInfo.getString("USERINFO_UID"));
                SdkMgr.getInst().setPropStr("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));
                SdkMgr.getInst().setPropStr("USERINFO_ROLE_CTIME", getNowStamp());
                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));

                SdkMgr.getInst().setPropStr("USERINFO_STAGE", "USERINFO_STAGE_CREATE_ROLE");

                SdkMgr.getInst().ntUpLoadUserInfo();
            } else if (channel_id.equals("iaround")) {
                SdkMgr.getInst().setPropInt("USERINFO_HOSTID", msgInfo.getInt("USERINFO_HOSTID"));

                SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", msgInfo.getString("USERINFO_HOSTNAME"));

                SdkMgr.getInst().setPropStr("USERINFO_UID", msgInfo.getString("USERINFO_UID"));

                SdkMgr.getInst().setPropStr("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));

                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));

                SdkMgr.getInst().setPropStr("USERINFO_STAGE", "USERINFO_STAGE_CREATE_ROLE");

                SdkMgr.getInst().ntUpLoadUserInfo();
            } else if (channel_id.equals("52tt")) {
                SdkMgr.getInst().setPropStr("USERINFO_BALANCE_ARRAY", msgInfo.getString("USERINFO_BALANCE_ARRAY"));

                SdkMgr.getInst().setPropInt("USERINFO_HOSTID", msgInfo.getInt("USERINFO_HOSTID"));
                SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", msgInfo.getString("USERINFO_HOSTNAME"));
                SdkMgr.getInst().setPropStr("USERINFO_UID", msgInfo.getString("USERINFO_UID"));
                SdkMgr.getInst().setPropStr("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));
                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));
                SdkMgr.getInst().setPropStr("USERINFO_STAGE", "USERINFO_STAGE_CREATE_ROLE");
                SdkMgr.getInst().ntUpLoadUserInfo();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads with the level-up stage, using the same channel set as create-role. Each branch sets
     * properties from the role JSON and then calls ntUpLoadUserInfo.
     */
    public void handlePlayerLevelUpServerUploadUserInfo(String roleInfo) {
        try {
            final JSONObject msgInfo = new JSONObject(roleInfo);

            String channel_id = SdkMgr.getInst().getChannel();

            if (channel_id.equals("nearme_vivo")) {
                SdkMgr.getInst().setPropInt("USERINFO_HOSTID", msgInfo.getInt("USERINFO_HOSTID"));
                SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", msgInfo.getString("USERINFO_HOSTNAME"));
                SdkMgr.getInst().setPropStr("USERINFO_UID", msgInfo.getString("USERINFO_UID"));
                SdkMgr.getInst().setPropStr("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));
                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));

                SdkMgr.getInst().setPropStr("USERINFO_STAGE", "USERINFO_STAGE_LEVEL_UP");

                SdkMgr.getInst().ntUpLoadUserInfo();
            } else if (channel_id.equals("netease") || channel_id.equals("netease_global")) {
                SdkMgr.getInst().setPropInt("USERINFO_HOSTID", msgInfo.getInt("USERINFO_HOSTID"));
                SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", msgInfo.getString("USERINFO_HOSTNAME"));
                SdkMgr.getInst().setPropStr("USERINFO_UID", msgInfo.getString("USERINFO_UID"));
                SdkMgr.getInst().setPropStr("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));
                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));

                SdkMgr.getInst().setPropStr("USERINFO_MENPAI_NAME", msgInfo.getString("UGENDER"));

                SdkMgr.getInst().setPropStr("USERINFO_STAGE", "USERINFO_STAGE_LEVEL_UP");
                SdkMgr.getInst().ntUpLoadUserInfo();
            } else if (channel_id.equals("360_assistant")) {
                SdkMgr.getInst().setPropInt("USERINFO_HOSTID", msgInfo.getInt("USERINFO_HOSTID"));

                SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", msgInfo.getString("USERINFO_HOSTNAME"));

                SdkMgr.getInst().setPropStr("USERINFO_UID", msgInfo.getString("USERINFO_UID"));

                SdkMgr.getInst().setPropStr("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));

                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));

                SdkMgr.getInst().setPropStr("USERINFO_BALANCE_ARRAY", msgInfo.getString("USERINFO_BALANCE_ARRAY"));

                SdkMgr.getInst().setPropStr("UGENDER", msgInfo.getString("UGENDER"));

                SdkMgr.getInst().setPropStr("USERINFO_STAGE", "USERINFO_STAGE_LEVEL_UP");

                SdkMgr.getInst().ntUpLoadUserInfo();
            } else if (channel_id.equals("uc_platform")) {
                SdkMgr.getInst().setPropStr("USERINFO_UID", msgInfo.getString("USERINFO_UID"));
                SdkMgr.getInst().setPropStr("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));
                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));
                SdkMgr.getInst().setPropInt("USERINFO_HOSTID", msgInfo.getInt("USERINFO_HOSTID"));
                SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", msgInfo.getString("USERINFO_HOSTNAME"));
                SdkMgr.getInst().setPropStr("USERINFO_ROLE_CTIME", getNowStamp());

                SdkMgr.getInst().setPropStr("USERINFO_STAGE", "USERINFO_STAGE_LEVEL_UP");

                SdkMgr.getInst().ntUpLoadUserInfo();
            } else if (channel_id.equals("yyxx")) {
                SdkMgr.getInst().setPropStr("USERINFO_UID", msgInfo.getString("USERINFO_UID"));
                SdkMgr.getInst().setPropStr("UIN", sdkUid);
                SdkMgr.getInst().setPropStr("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));
                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));
                SdkMgr.getInst().setPropInt("USERINFO_HOSTID", msgInfo.getInt("USERINFO_HOSTID"));
                SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", msgInfo.getString("USERINFO_HOSTNAME"));
                SdkMgr.getInst().setPropStr("USERINFO_ROLE_CTIME", getNowStamp());

                SdkMgr.getInst().setPropStr("USERINFO_STAGE", "USERINFO_STAGE_LEVEL_UP");

                SdkMgr.getInst().ntUpLoadUserInfo();
            } else if (channel_id.equals("yykj")) {
                SdkMgr.getInst().setPropStr("USERINFO_UID", msgInfo.getString("USERINFO_UID"));
                SdkMgr.getInst().setPropStr("UIN", sdkUid);
                SdkMgr.getInst().setPropStr("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));
                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));
                SdkMgr.getInst().setPropInt("USERINFO_HOSTID", msgInfo.getInt("USERINFO_HOSTID"));
                SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", msgInfo.getString("USERINFO_HOSTNAME"));
                SdkMgr.getInst().setPropStr("USERINFO_ROLE_CTIME", getNowStamp());
                SdkMgr.getInst().setPropStr("USERINFO_STAGE", "USERINFO_STAGE_LEVEL_UP");
                SdkMgr.getInst().ntUpLoadUserInfo();
            } else if (channel_id.equals("dangle")) {
                SdkMgr.getInst().setPropStr("USERINFO_UID", msgInfo.getString("USERINFO_UID"));
                SdkMgr.getInst().setPropStr("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));
                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));
                SdkMgr.getInst().setPropStr("USERINFO_ROLE_CTIME", getNowStamp());

                SdkMgr.getInst().setPropStr("USERINFO_STAGE", "USERINFO_STAGE_LEVEL_UP");

                SdkMgr.getInst().ntUpLoadUserInfo();
            } else if (channel_id.equals("iaround")) {
                SdkMgr.getInst().setPropInt("USERINFO_HOSTID", msgInfo.getInt("USERINFO_HOSTID"));

                SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", msgInfo.getString("USERINFO_HOSTNAME"));

                SdkMgr.getInst().setPropStr("USERINFO_UID", msgInfo.getString("USERINFO_UID"));

                SdkMgr.getInst().setPropStr("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));

                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));

                SdkMgr.getInst().setPropStr("USERINFO_STAGE", "USERINFO_STAGE_LEVEL_UP");

                SdkMgr.getInst().ntUpLoadUserInfo();
            } else if (channel_id.equals("52tt")) {
                SdkMgr.getInst().setPropStr("USERINFO_BALANCE_ARRAY", msgInfo.getString("USERINFO_BALANCE_ARRAY"));

                SdkMgr.getInst().setPropInt("USERINFO_HOSTID", msgInfo.getInt("USERINFO_HOSTID"));
                SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", msgInfo.getString("USERINFO_HOSTNAME"));
                SdkMgr.getInst().setPropStr("USERINFO_UID", msgInfo.getString("USERINFO_UID"));
                SdkMgr.getInst().setPropStr("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));
                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));
                SdkMgr.getInst().setPropStr("USERINFO_STAGE", "USERINFO_STAGE_LEVEL_UP");
                SdkMgr.getInst().ntUpLoadUserInfo();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the "netease", "netease_global", "iaround" and "360_assistant" channels upload at the
     * leave-server stage. Every other channel parses the JSON and does nothing.
     */
    public void handlePlayerLeaveGameServerUploadUserInfo(String roleInfo) {
        try {
            final JSONObject msgInfo = new JSONObject(roleInfo);

            String channel_id = SdkMgr.getInst().getChannel();


            if (channel_id.equals("netease") || channel_id.equals("netease_global")) {
                SdkMgr.getInst().setPropInt("USERINFO_HOSTID", msgInfo.getInt("USERINFO_HOSTID"));
                SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", msgInfo.getString("USERINFO_HOSTNAME"));
                SdkMgr.getInst().setPropStr("USERINFO_UID", msgInfo.getString("USERINFO_UID"));
                SdkMgr.getInst().setPropStr("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));
                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));
                SdkMgr.getInst().setPropStr("USERINFO_MENPAI_NAME", msgInfo.getString("UGENDER"));

                SdkMgr.getInst().setPropStr("USERINFO_STAGE", "USERINFO_STAGE_LEAVE_SERVER");

                SdkMgr.getInst().ntUpLoadUserInfo();
            } else if (channel_id.equals("iaround")) {
                SdkMgr.getInst().setPropInt("USERINFO_HOSTID", msgInfo.getInt("USERINFO_HOSTID"));

                SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", msgInfo.getString("USERINFO_HOSTNAME"));

                SdkMgr.getInst().setPropStr("USERINFO_UID", msgInfo.getString("USERINFO_UID"));

                SdkMgr.getInst().setPropStr("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));

                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));
                SdkMgr.getInst().setPropStr("USERINFO_STAGE", "USERINFO_STAGE_LEAVE_SERVER");
                SdkMgr.getInst().ntUpLoadUserInfo();
            } else if (channel_id.equals("360_assistant")) {
                SdkMgr.getInst().setPropInt("USERINFO_HOSTID", msgInfo.getInt("USERINFO_HOSTID"));

                SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", msgInfo.getString("USERINFO_HOSTNAME"));

                SdkMgr.getInst().setPropStr("USERINFO_UID", msgInfo.getString("USERINFO_UID"));

                SdkMgr.getInst().setPropStr("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));

                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));

                SdkMgr.getInst().setPropStr("USERINFO_BALANCE_ARRAY", msgInfo.getString("USERINFO_BALANCE_ARRAY"));

                SdkMgr.getInst().setPropStr("UGENDER", msgInfo.getString("UGENDER"));

                SdkMgr.getInst().setPropStr("USERINFO_STAGE", "USERINFO_STAGE_LEAVE_SERVER");

                SdkMgr.getInst().ntUpLoadUserInfo();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the role properties that the current channel needs around a payment, but makes no
     * upload call and sets no stage. Some fields go through setUserInfo and others through
     * setPropStr, as each branch shows.
     */
    public void handlePlayerPayEventUploadUserInfo(String roleInfo) {
        try {
            final JSONObject msgInfo = new JSONObject(roleInfo);

            String channel_id = SdkMgr.getInst().getChannel();

            // The log line itself reads USERINFO_GRADE. If that key is missing, the exception
            // fires before any channel branch, so nothing is stored.
            Log.v(TAG, "handlePlayerPayEventUploadUserInfo........................................playerInfo = " + roleInfo + "...........USERINFO_GRADE = " + msgInfo.getInt("USERINFO_GRADE"));
            if (channel_id.equals("yyxx")) {
                SdkMgr.getInst().setPropStr("USERINFO_UID", msgInfo.getString("USERINFO_UID"));
                SdkMgr.getInst().setPropStr("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));
                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));
                SdkMgr.getInst().setPropInt("USERINFO_HOSTID", msgInfo.getInt("USERINFO_HOSTID"));
                SdkMgr.getInst().setUserInfo("USERINFO_HOSTNAME", msgInfo.getString("USERINFO_HOSTNAME"));
            } else if (channel_id.equals("xiaomi_app")) {
                SdkMgr.getInst().setPropStr("USERINFO_BALANCE_ARRAY", msgInfo.getString("USERINFO_BALANCE_ARRAY"));
                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));
                SdkMgr.getInst().setUserInfo("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));
                SdkMgr.getInst().setUserInfo("USERINFO_HOSTNAME", msgInfo.getString("USERINFO_HOSTNAME"));
            } else if (channel_id.equals("yykj")) {
                SdkMgr.getInst().setUserInfo("USERINFO_HOSTNAME", msgInfo.getString("USERINFO_HOSTNAME"));
                SdkMgr.getInst().setPropStr("USERINFO_UID", msgInfo.getString("USERINFO_UID"));
                SdkMgr.getInst().setPropStr("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));
                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));
                SdkMgr.getInst().setPropInt("USERINFO_HOSTID", msgInfo.getInt("USERINFO_HOSTID"));
            } else if (channel_id.equals("uc_platform")) {
                SdkMgr.getInst().setPropInt("USERINFO_GRADE", msgInfo.getInt("USERINFO_GRADE"));
                SdkMgr.getInst().setUserInfo("USERINFO_UID", msgInfo.getString("USERINFO_UID"));
                SdkMgr.getInst().setUserInfo("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));
                SdkMgr.getInst().setPropInt("USERINFO_HOSTID", msgInfo.getInt("USERINFO_HOSTID"));
            } else if (channel_id.equals("dangle")) {
                SdkMgr.getInst().setPropInt("USERINFO_HOSTID", msgInfo.getInt("USERINFO_HOSTID"));
                SdkMgr.getInst().setPropStr("USERINFO_UID", msgInfo.getString("USERINFO_UID"));
                SdkMgr.getInst().setPropStr("USERINFO_NAME", msgInfo.getString("USERINFO_NAME"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //--------------------公用方法---------------------
    public String getNowStamp() {
        // Integer division turns milliseconds into whole epoch seconds. For example, 5999 ms gives
        // "5".
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
        Log.v(TAG, "getNowStamp........................................timestamp = " + timestamp);
        return timestamp;
    }

    public static void fetchTXTRecords(final String domain) {
        // Resolves the domain's TXT records on the calling thread, joins the strings of the first
        // answer and passes them to the script as a quoted string. A failed lookup only logs and
        // sends no callback, and any thrown exception is caught and printed.
        try {
            Lookup lookup = new Lookup(domain, Type.TXT);
            // Lookup.run blocks until the DNS query finishes or fails, so calling this on the UI
            // thread stalls it for that time.
            lookup.run();
            if (lookup.getResult() != Lookup.SUCCESSFUL) {
                Log.v(TAG, "fetchTXTRecord fail");
            } else {
                final TXTRecord record = (TXTRecord) lookup.getAnswers()[0];
                final StringBuilder txt = new StringBuilder();
                // A TXT record can hold several character strings. They are joined with no
                // separator, so "ab" and "cd" become "abcd".
                for (Object part : record.getStrings()) {
                    txt.append(part);
                }
                final String txtValue = txt.toString();
                AppActivity.app.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.v(TAG, record.toString());
                        // JSONObject.quote escapes the value and wraps it in double quotes, so it
                        // can be inserted as a JavaScript string argument.
                        Cocos2dxJavascriptJavaBridge.evalString("lrs.NativeWrapper.onFetchTXTRecord(" + JSONObject.quote(txtValue) + ");");
                    }
                });

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*******************************上报相关接口 end********************************/

    /*******************************定位相关接口 start******************************/
    public static boolean handleCheckLocationPermission() {
        // Only returns the activity's answer. No permission request is made here.
        return app.handleCheckLocationPermission();
    }
    /*******************************定位相关接口 end********************************/

    /*******************************网易语音相关接口 start******************************/

    //检测麦克风权限
    public static boolean hasVoicePermissions() {
        // The voice manager is reached through the static app field. All voice calls below depend
        // on it being set.
        return app.mVoiceManager.hasPermissions();
    }

    //设置语音参数
    public static void setVoiceSettings(String url, String useragent, String uid, int maxDuration) {
        // Builds a new settings object on every call, so all four fields are replaced together. It
        // also registers the activity as the voice callback. The maxDuration value is passed
        // through without any range check.
        NgVoiceSettings settings = new NgVoiceSettings();
        settings.url = url;
        settings.useragent = useragent;
        settings.uid = uid;
        settings.maxDuration = maxDuration;
        app.mVoiceManager.setVoiceSettings(settings);
        app.mVoiceManager.setCallback(app);
    }

    //获得录音文件地址
    public static String getRecordVoiceFilePath() {
        return recordVoiceFilePath;
    }

    //获得下载文件地址
    public static String getDownloadVoiceFilePath() {
        return downloadVoiceFilePath;
    }

    //获得上传文件key
    public static String getVoiceKey() {
        return voiceKey;
    }


    //开始录音
    public static void ntStartRecord(String filePath) {
        // Without microphone permission, this returns silently. No recording starts and no error
        // is reported to the caller.
        if(hasVoicePermissions()){
            app.mVoiceManager.ntStartRecord(filePath);
        }
    }

    //停止录音
    public static void ntStopRecord() {
        app.mVoiceManager.ntStopRecord();
    }

    //取消录音
    public static void ntCancelRecord() {
        app.mVoiceManager.ntCancelRecord();
    }

    //上传语音
    public static void ntUploadVoiceFile(String filePath) {
        app.mVoiceManager.ntUploadVoiceFile(filePath);
    }

    //下载语音
    public static void ntDownloadVoiceFile(String key, String saveFilePath) {
        app.mVoiceManager.ntDownloadVoiceFile(key, saveFilePath);
    }

    //获取翻译
    public static void ntGetTranslation(String key) {
        app.mVoiceManager.ntGetTranslation(key);
    }

    //播放指定路径地址的音频
    public static void ntStartPlayback(String filePath) {
        app.mVoiceManager.ntStartPlayback(filePath);
    }

    //停止播放
    public static void ntStopPlayback() {
        app.mVoiceManager.ntStopPlayback();
    }

    //清除音频缓存文件
    public void ntClearVoiceCache(long duration) {
        // Unlike the other voice helpers, this is an instance method, so it has to be called on
        // getInstance().
        app.mVoiceManager.ntClearVoiceCache(duration);
    }

    public static void onUploadFinish(boolean status, String second, String key) {
        // A successful upload stores the returned key for getVoiceKey. A failure clears it to "",
        // so an old key is not reused.
        if (status) {
            voiceKey = key;
        } else {
            Log.v(TAG, "上传语音失败");
            voiceKey = "";
        }
    }

    public static void onRecordFinish(boolean status, String filePath, float second, String errorInfo) {
        // A successful recording stores the file path. A failure logs errorInfo and clears the
        // path to "".
        if (status) {
            recordVoiceFilePath = filePath;
        } else {
            Log.v(TAG, errorInfo);
            recordVoiceFilePath = "";
        }
    }

    /**
     * 翻译回调
     *
     * @param key            音频下载的key值
     * @param translatedText 翻译文字
     */

    public static void onTranslateFinish(final String key, final String translatedText) {
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Both values go through JSONObject.quote, so quotes or newlines in the translated
                // text cannot break the evaluated JavaScript call.
                Cocos2dxJavascriptJavaBridge.evalString("lrs.NativeWrapper.onTranslateFinish(" + JSONObject.quote(key) + "," + JSONObject.quote(translatedText) + ");");
            }
        });
    }

    public static void onDownloadFinish(boolean status, String path) {
        // A successful download stores its local path. A failure clears it to "".
        if (status) {
            downloadVoiceFilePath = path;
        } else {
            Log.v(TAG, "下载语音失败");
            downloadVoiceFilePath = "";
        }
    }

    public static void onPlaybackFinish(final boolean success) {
        // The flag is inserted as a bare JavaScript boolean.
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("lrs.NativeWrapper.onPlaybackFinish(" + success + ");");
            }
        });
    }

    /*******************************网易语音相关接口 end******************************/

    /*******************************动态权限 start******************************/
    public static boolean checkPermission(String permission) {
        // The permission name is a key that AppActivity interprets, not necessarily an Android
        // permission string. getDevicesInfo uses "phone" this way.
        boolean granted = AppActivity.app.checkPermission(permission);
        Log.d(TAG, "EasySDKWrapper.checkPermission: permission=" + permission + " granted=" + granted);
        return granted;
    }

    public static void requestPermissions(String permissions) {
        Log.d(TAG, "EasySDKWrapper.requestPermissions: permissions=" + permissions);
        // The whole string is handed to the activity unparsed. Its format is whatever
        // AppActivity.requestPermissions expects.
        AppActivity.app.requestPermissions(permissions);
    }

    /*******************************动态权限 end******************************/


    //游戏是否退出
    public static void onGameExit() {
        Log.v(TAG, "showWebView..........................");
        // Exit handling is delegated to the activity's tryExit.
        app.tryExit();
    }

    //处理Back键点击
    public static void handleBackKeyDown() {
        // Only notifies the script layer. Whether the key press leads to any action is decided in
        // JavaScript.
        Log.v(TAG, "处理Back键点击..........................");
        /*
         * 通知js,点击Back键
         *
         * */
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("lrs.NativeWrapper.handleBackKeyDown();");
            }
        });
    }

    //捕获自定义事件
    public static void trackCustomEvent(String eventName, String params) {
        Log.d(TAG, "trackCustomEvent: eventName=" + eventName + " json=" + params);
        // The parameters are forwarded as a raw string, so they are not validated as JSON here.
        SdkMgr.getInst().ntTrackCustomEvent(eventName, params);
    }

    public static void logger(final String tag) {
        // Writes script-side text to the debug log under this class's TAG.
        Log.d(TAG, tag);
    }

    //OBBPackage - start

    /**
     * 启动OBB任务
     */
    public static void setupOBBPackage() {
        // Starts the expansion-package task on the OBBPackage singleton.
        Log.d(TAG, "setupOBBPackage");
        OBBPackage.getInstance().setup();
    }

    //OBBPackage - end

    //扩展接口 - start

    public static void callExtendFunc(String jsonStr) {
        // Registers the request's method id so that onExtendFuncCallback will forward its reply,
        // and then sends the request to ntExtendFunc. If "methodId" is missing, the JSON exception
        // is caught and the SDK is not called.
        Log.v(TAG, "callExtendFunc..................jsonInfo = " + jsonStr + " extendFuncs = " + extendFuncs);
        try {
            JSONObject msgInfo = new JSONObject(jsonStr);
            String methodId = msgInfo.getString("methodId");
            if (extendFuncs.indexOf(methodId) < 0) {
                extendFuncs += methodId;
            }
            SdkMgr.getInst().ntExtendFunc(msgInfo.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onExtendFuncCallback(final String jsonStr) {
        // Forwards replies only for registered method ids, matched by substring against
        // extendFuncs. If parsing fails, the check is skipped and the string is still sent as a
        // raw JavaScript literal.
        Log.v(TAG, "onExtendFuncCallback..........................jsonInfo = " + jsonStr + " extendFuncs = " + extendFuncs);
        try {
            final JSONObject msgInfo = new JSONObject(jsonStr);
            String methodId = msgInfo.getString("methodId");
            if (extendFuncs.indexOf(methodId) < 0) {
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //全部都传到js中处理
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("lrs.NativeWrapper.onExtendFuncCallback(" + jsonStr + ");");
            }
        });
    }


    /*******************************扩展接口 end******************************/
    /**
     * 微信是否安装
     */
    public static boolean isWxInstall() {
        // These five checks call the same ntHasPlatform method that the share methods use, each
        // with its own platform name string.
        return SdkMgr.getInst().ntHasPlatform("Weixin");
    }

    /**
     * 微博是否安装
     */
    public static boolean isWbInstall() {
        return SdkMgr.getInst().ntHasPlatform("Weibo");
    }

    /**
     * Facebook是否安装
     */
    public static boolean isFbInstall() {
        return SdkMgr.getInst().ntHasPlatform("Facebook");
    }

    /**
     * Twitter是否安装
     */
    public static boolean isTwInstall() {
        return SdkMgr.getInst().ntHasPlatform("Twitter");
    }

    /**
     * Line是否安装
     */
    public static boolean isLineInstall() {
        return SdkMgr.getInst().ntHasPlatform("Line");
    }

}
