/*
 * Robolectric tests of EasySDKWrapper's SDK flows, using a stub SdkMgr whose channel and features
 * come from system properties. AppTestBase clears those properties after each test. The tests
 * follow login and logout, automatic login, the user centre and compact view, pay set-up for each
 * channel, player-info uploads for each stage and channel, DRPF records, extend functions and
 * HttpDNS. Results are checked through captured JS, SDK properties, the crash-report strategy, and
 * the SdkMgr log lines that ShadowLog records.
 */
package org.cocos2dx.javascript;

import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.*;

public class SdkTest extends AppTestBase {
    /**
     * Role JSON in which grade and host id are numbers and the other fields are strings.
     */
    private static final String ROLE = "{\"USERINFO_HOSTID\":3,\"USERINFO_HOSTNAME\":\"h\",\"USERINFO_UID\":\"r1\","
            + "\"USERINFO_NAME\":\"Bob\",\"USERINFO_GRADE\":5,\"UGENDER\":\"m\",\"USERINFO_BALANCE_ARRAY\":\"[]\"}";
    private final SdkMgr sdk = SdkMgr.getInst();

    private static void channel(String c) {
        System.setProperty("unisdk.channel", c);
    }

    /**
     * Keeps only the messages under that tag that start with the given text.
     */
    private static List<String> logs(String tag, String start) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) {
            if (i.msg.startsWith(start)) found.add(i.msg);
        }
        return found;
    }

    // login, its result (either way), switch account, uid to crash report
    @Test
    public void loginResultsReachJs() throws Exception {
        EasySDKWrapper.handlePlayerLoginEvent();
        String uid = sdk.getPropStr("UIN");
        assertFalse(uid.isEmpty());
        // The uid in the JS call is the SDK's "UIN" value after login.
        assertEquals("JS: lrs.NativeWrapper.handlePlayerLoginSucceedEvent(\"" + uid + "\");", js().trim());
        assertEquals("local", EasySDKWrapper.getAuthTypeName());
        EasySDKWrapper.handleUpdateSdkUid();
        // The uid reaches the crash-report strategy that AppDumpUtil owns.
        assertEquals(uid, AppDumpUtil.getInstance().getUserStrategy().getUserId());
        EasySDKWrapper.handleSwitchAccount();
        String s = js();
        // When switching account, onLogout must come before the new login success.
        assertTrue(s, s.indexOf("onLogout();") >= 0 && s.indexOf("onLogout();") < s.indexOf("LoginSucceedEvent(\"" + uid));
        // The private listener field holds AppActivity's SdkListener. Calling loginDone(7) on it
        // takes the failure branch, which passes the code on unchanged.
        Field f = SdkMgr.class.getDeclaredField("listener");
        f.setAccessible(true);
        ((SdkMgr.Listener) f.get(sdk)).loginDone(7);
        assertEquals("JS: lrs.NativeWrapper.handlePlayerLogInFailureEvent(7);", js().trim());
    }

    // automatic login only on yyxx/yykj and only until a login was notified
    @Test
    public void automaticLoginOnlyForYyChannelsAndOnce() throws Exception {
        Field f = EasySDKWrapper.class.getDeclaredField("isNeedGameAutomaticLoginIn");
        f.setAccessible(true);
        // The flag is static and would keep its value from earlier tests, so it is reset by
        // reflection before each case.
        f.set(null, false);
        // With no channel property set, automatic login does nothing.
        EasySDKWrapper.handleGameAutomaticLoginIn();
        assertEquals("", js());
        for (String c : new String[]{"yyxx", "yykj"}) {
            f.set(null, false);
            channel(c);
            EasySDKWrapper.handleGameAutomaticLoginIn();
            assertTrue(c, js().contains("handlePlayerLoginSucceedEvent"));
            // The second call sends nothing, because the first login has been reported.
            EasySDKWrapper.handleGameAutomaticLoginIn();
            assertEquals("", js());
        }
    }

    // user centre by feature, notification, compact view
    @Test
    public void userCentreFollowsFeatures() {
        // With neither feature set, nothing is opened or logged out; the check at 969 covers this
        // call too.
        EasySDKWrapper.openManager();
        System.setProperty("unisdk.features", "FEATURE_HAS_MANAGER,FEATURE_HAS_LOGOUT");
        assertTrue(EasySDKWrapper.hasFeature());
        EasySDKWrapper.openManager();
        assertEquals("", js());
        System.setProperty("unisdk.features", "FEATURE_HAS_LOGOUT");
        // hasFeature() with no argument asks only about the manager feature.
        assertFalse(EasySDKWrapper.hasFeature());
        assertTrue(EasySDKWrapper.hasFeature("FEATURE_HAS_LOGOUT"));
        // Without the manager feature but with logout available, the call logs out and tells JS.
        EasySDKWrapper.openManager();
        assertEquals("JS: lrs.NativeWrapper.onLogout();", js().trim());
        // One ntOpenManager (from the call at 968) and one ntLogout (from 973): the first call at
        // 965 reached neither.
        assertEquals(1, logs("SdkMgr", "ntOpenManager").size());
        assertEquals(1, logs("SdkMgr", "ntLogout").size());
        EasySDKWrapper.hasNotification();
        assertEquals("JS: lrs.NativeWrapper.onIsDarenUpdated(false);", js().trim());
        sdk.setPropStr("COMPACT_URL", "");
        // The default channel leaves COMPACT_URL empty.
        EasySDKWrapper.handleShowCompactView(true);
        assertEquals("", sdk.getPropStr("COMPACT_URL"));
        channel("igamecool");
        EasySDKWrapper.handleShowCompactView(false);
        // For igamecool an http URL is set before the view is shown.
        assertTrue(sdk.getPropStr("COMPACT_URL").startsWith("http"));
        // Both calls reach the SDK, whatever the channel.
        assertEquals(2, logs("SdkMgr", "ntShowCompactView").size());
    }

    // per-channel uid set-up, then the unpaid order reaches JS
    @Test
    public void payInitSetsUidAndUnpaidOrderReachesJs() {
        sdk.setPropStr("UIN", "keep");
        // With no channel set, the existing UIN is kept.
        EasySDKWrapper.handleAndroidPayInit("{\"sdkuid\":\"j\"}", "", "u@m", 2);
        assertEquals("keep", sdk.getPropStr("UIN"));
        String[] cs = "yyxx,yykj,yixin,lenovo_open,iaround,52tt,360_assistant,uc_platform".split(",");
        for (int i = 0; i < cs.length; i++) {
            channel(cs[i]);
            EasySDKWrapper.handleAndroidPayInit("{\"sdkuid\":\"j" + i + "\"}", "", "u" + i + "@m", 2);
            // The first six channels take the part of the third argument before "@" ("u0@m" gives
            // "u0"). 360_assistant and uc_platform take sdkuid from the JSON ("j6", "j7").
            assertEquals(cs[i], (i < 6 ? "u" : "j") + i, sdk.getPropStr("UIN"));
        }
        channel("coolpad_sdk");
        EasySDKWrapper.handleAndroidPayInit("", "{\"token\":{\"openid\":\"cp\",\"access_token\":\"at\","
                + "\"expires_in\":\"60\",\"refresh_token\":\"rt\"}}", "", 9);
        // A token that is not JSON changes nothing, so host id 9 and the earlier token values
        // stay.
        EasySDKWrapper.handleAndroidPayInit("", "bad", "", 8);
        assertEquals("cp at 60 rt 9", sdk.getPropStr("UIN") + " " + sdk.getPropStr("SESSION") + " "
                + sdk.getPropStr("TIMESTAMP") + " " + sdk.getPropStr("REFRESH_TOKEN") + " " + sdk.getPropStr("USERINFO_HOSTID"));
        sdk.setPropStr("UIN", "other");
        EasySDKWrapper.handlePlayerPayEvent("pid", "code", "1");
        // The pay event sets UIN back to the coolpad openid and stores the code and host id passed
        // in.
        assertEquals("cp code 1", sdk.getPropStr("UIN") + " " + sdk.getPropStr("UNISDK_EXT_INFO") + " " + sdk.getPropStr("USERINFO_HOSTID"));
        // The stub order is not paid, so AppActivity's orderCheckDone passes it to JS.
        assertEquals("JS: lrs.NativeWrapper.onPayCallback(\"1\",\"1\",\"0\");", js().trim());
    }

    // every stage for every channel the code names sets the stage and uploads
    @Test
    public void playerInfoUploadsPerStageAndChannel() throws Exception {
        String both = "nearme_vivo,netease,netease_global,360_assistant,uc_platform,yykj,yyxx,dangle,iaround,52tt";
        String[][] named = {
                {"USERINFO_STAGE_ENTER_SERVER", "360_assistant,netease,netease_global,igamecool,xiaomi_app,yykj,yyxx,dangle,iaround,52tt"},
                {"USERINFO_STAGE_CREATE_ROLE", both}, {"USERINFO_STAGE_LEVEL_UP", both},
                {"USERINFO_STAGE_LEAVE_SERVER", "netease,netease_global,iaround,360_assistant"},
                {"USERINFO_STAGE_PAY_EVENT", "yyxx,xiaomi_app,yykj,uc_platform,dangle"}};
        List<String> wrong = new ArrayList<>();
        int uploads = 0;
        for (String[] s : named) {
            // Every stage is tried on each named channel plus three others; "other" is named for
            // no stage.
            for (String c : (both + ",igamecool,xiaomi_app,other").split(",")) {
                channel(c);
                sdk.setPropStr("USERINFO_STAGE", "");
                sdk.setPropStr("USERINFO_NAME", "");
                EasySDKWrapper.handleUploadPlayerInfo(ROLE, s[0]);
                // Wrapping both strings in commas matches whole names only, so "netease" does not
                // match inside "netease_global".
                boolean on = ("," + s[1] + ",").contains("," + c + ",");
                boolean pay = s[0].endsWith("PAY_EVENT");
                uploads += on && !pay ? 1 : 0;
                String got = sdk.getPropStr("USERINFO_STAGE") + "/" + sdk.getPropStr("USERINFO_NAME");
                // The expected result: the name is set on every named channel, but the stage and
                // the upload happen only for stages other than the pay event.
                if (!got.equals((on && !pay ? s[0] : "") + "/" + (on ? "Bob" : ""))) wrong.add(c + " " + s[0] + " -> " + got);
            }
        }
        assertEquals("[]", wrong.toString());
        // The upload count must match the ntUpLoadUserInfo log lines exactly.
        assertEquals(uploads, logs("SdkMgr", "ntUpLoadUserInfo").size());
        JSONObject dump = AppDumpUtil.getInstance().getUserStrategy().getUserDefineParam();
        // The role fields also go into the crash report, with grade 5 stored as "5".
        assertEquals("Bob 5", dump.getString("USERINFO_NAME") + " " + dump.getString("USERINFO_GRADE"));
    }

    // jobs 9 and 10: enriched DRPF record, custom event, logger, SDK values
    @Test
    public void reportsAndValuesGoThroughSdk() throws Exception {
        sdk.setPropStr("JF_GAMEID", "g1");
        TimeZone zone = TimeZone.getDefault();
        // a zone where it is now 15:00 or so: the record's hour is on the 24-hour clock
        TimeZone.setDefault(new SimpleTimeZone((15 - LocalTime.now(ZoneOffset.UTC).getHour()) * 3600000, "pm"));
        try {
            EasySDKWrapper.DRPF("login", "{\"a\":1}");
        } finally {
            TimeZone.setDefault(zone);
        }
        // Data that is not JSON produces no record, so only one DRPF line exists.
        EasySDKWrapper.DRPF("login", "bad");
        List<String> drpf = logs("SdkMgr", "DRPF ");
        assertEquals(1, drpf.size());
        // substring(5) drops the "DRPF " prefix, leaving the JSON record.
        JSONObject r = new JSONObject(drpf.get(0).substring(5));
        assertEquals("login 1 g1 netease_p1", r.getString("type") + " " + r.getInt("a") + " "
                + r.getString("project") + " " + r.getString("source"));
        // Characters 12-13 of the time field hold the hour; a value above 12 proves the 24-hour
        // clock.
        assertTrue(r.has("ip") && Integer.parseInt(r.getString("time").substring(12, 14)) > 12);
        EasySDKWrapper.trackCustomEvent("ev", "{}");
        assertEquals(1, logs("SdkMgr", "ntTrackCustomEvent ev {}").size());
        EasySDKWrapper.logger("t2 line");
        assertEquals(1, logs("EasySDKWrapper", "t2 line").size());
        channel("yyxx");
        // LOGIN_CHANNEL reflects the channel property.
        assertEquals("yyxx", EasySDKWrapper.getNetEaseKeyValue("LOGIN_CHANNEL"));
        EasySDKWrapper.setNetEaseKeyValue("t2key", "v");
        assertEquals("v", EasySDKWrapper.getNetEaseKeyValue("t2key"));
    }

    // extend-function answers reach JS for registered ids only
    @Test
    public void extendFuncAnswersReachJsOnlyForRegisteredIds() {
        EasySDKWrapper.handlentCallUnisdkExtendFunc("{\"methodId\":\"t2Ext\"}");
        EasySDKWrapper.callExtendFunc("{\"methodId\":\"t2Call\"}");
        EasySDKWrapper.handleGetPlayerLocationInfo("{\"methodId\":\"t2Geo\"}");
        String s = js();
        for (String id : new String[]{"t2Ext", "t2Call", "t2Geo"}) {
            // Each of the three entry points produces both callbacks, with respCode 1.
            assertTrue(s, s.contains("onExtendFuncCallback({\"methodId\":\"" + id + "\",\"respCode\":1"));
            assertTrue(s, s.contains("handlentCallUnisdkExtendFuncSuccess({\"methodId\":\"" + id + "\""));
        }
        EasySDKWrapper.onExtendFuncCallback("{\"methodId\":\"zq_t2_unregistered\"}");
        EasySDKWrapper.handlentCallUnisdkExtendFuncSuccess("{\"methodId\":\"zq_t2_unregistered\"}");
        EasySDKWrapper.callExtendFunc("bad");
        // Unregistered ids and text that is not JSON send nothing to JS.
        assertEquals("", js());
    }

    // the HttpDNS answer, made on a background thread, reaches JS with its code
    @Test
    public void httpDnsAnswerReachesJs() throws Exception {
        EasySDKWrapper.handlentCallUnisdkHttpDns("bad");
        EasySDKWrapper.handlentCallUnisdkHttpDns("{\"host\":\"localhost\"}");
        EasySDKWrapper.handlentCallUnisdkHttpDns("{}");
        String s = "";
        // The answers come from a background thread, so the test polls for up to 5 seconds until
        // two answers have arrived.
        for (int i = 0; i < 50 && s.split("DnsSuccess").length < 3; i++) {
            Thread.sleep(100);
            s += js();
        }
        assertTrue(s, s.contains("handleCallUnisdkHttpDnsSuccess(\"0\",{\"localhost\":[\""));
        // The empty request is answered with code "-1" and an error object.
        assertTrue(s, s.contains("handleCallUnisdkHttpDnsSuccess(\"-1\",{\"error\":"));
    }
}
