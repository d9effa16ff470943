/*
 * Robolectric tests for UserStrategy's limits and sources. They cover how tags are merged and cut,
 * the length caps on user id and scene, and the key and value rules for user-defined params. Other
 * tests cover the size cap on the track log, the version suffix, the order of app-id sources, and
 * the order in which CrashHandler calls the callbacks. JUnit builds a new test object per test, so
 * each test starts with a fresh strategy.
 */
package com.netease.nis.bugrpt.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import com.netease.nis.bugrpt.CrashHandler;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserStrategyTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final UserStrategy s = new UserStrategy(ctx);

    private static String chars(char c, int n) {
        return String.valueOf(c).repeat(n);
    }

    // tags merge without repeats and are cut at 48; user id at 64, scene at 48
    @Test
    public void tagsAndLengthCaps() {
        s.setUserTag("alpha");
        s.setUserTag("beta");
        // "lph" already appears inside "alpha", so it is not added again.
        s.setUserTag("lph");
        assertEquals("alpha beta", s.getUserTag());
        s.setUserTag(chars('x', 60));
        // "alpha beta " is 11 chars; adding 37 x's reaches the 48-char cap, and the other 23 are
        // cut.
        assertEquals("alpha beta " + chars('x', 37), s.getUserTag());
        s.setUserId(chars('u', 65));
        // 65 chars are cut to 64.
        assertEquals(chars('u', 64), s.getUserId());
        s.setScene(chars('s', 49));
        assertEquals(chars('s', 48), s.getScene());
    }

    // user-defined param keys are 1-50 of [a-zA-Z0-9_-]; values cut at 200
    @Test
    public void userDefinedParamRules() throws Exception {
        // The key uses every allowed kind of character; the 201-char value is cut to 200.
        s.addUserDefinedParam("aZ9_-", chars('v', 201));
        s.addUserDefinedParam(chars('k', 50), "ok");
        // A 51-char key is rejected, while the 50-char key on the line above is kept.
        s.addUserDefinedParam(chars('k', 51), "long");
        // A space and, on the next line, a dot are outside the allowed set, so both pairs are
        // dropped.
        s.addUserDefinedParam("bad key", "x");
        s.addUserDefinedParam("bad.key", "x");
        JSONObject p = s.getUserDefineParam();
        assertEquals(2, p.length());
        assertEquals(chars('v', 200), p.getString("aZ9_-"));
        assertEquals("ok", p.getString(chars('k', 50)));
    }

    // track log splits lines, drops empty ones, keeps the newest within a cap that only goes down
    @Test
    public void trackLogAndBreadcrumbCap() {
        // The empty line and the trailing newline produce no entries, so "a\n\nb\n" becomes two
        // lines.
        s.appendTrackLog("a\n\nb\n");
        String[] lines = s.getTrackLog().split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0].endsWith(" I bugrpt:a") && lines[1].endsWith(" I bugrpt:b"));
        s.setBreadcrumbCount(3);
        // The cap only goes down: after 3, a request for 4 leaves it at 3.
        s.setBreadcrumbCount(4);
        s.appendTrackLog("c\nd");
        lines = s.getTrackLog().split("\n");
        assertEquals(3, lines.length);
        // With four lines and a cap of 3, the oldest line, a, is dropped, leaving b, c and d.
        assertTrue(lines[0].endsWith(":b") && lines[2].endsWith(":d"));
        s.setBreadcrumbCount(1);
        s.appendTrackLog("e");
        assertTrue(s.getTrackLog().endsWith(":e\n") && s.getTrackLog().split("\n").length == 1);
        // With the cap at 0, nothing more is kept.
        s.setBreadcrumbCount(0);
        s.appendTrackLog("f");
        assertFalse(s.getTrackLog().contains(":f"));
    }

    // version gets the suffix; app id: explicit, else manifest meta-data, else ""
    @Test
    public void appVersionAndAppId() {
        // The test app reports version "1.0"; the suffix is added to it after an underscore.
        assertEquals("1.0", s.getAppVersion(ctx));
        s.setVersionSuffix("beta");
        assertEquals("1.0_beta", s.getAppVersion(ctx));
        // No explicit id and no meta-data give the empty string.
        assertEquals("", s.getAppID(ctx));
        Bundle meta = new Bundle();
        meta.putString("BUGRPT_APPID", "meta-id");
        // Puts the app-id key into the installed package's meta-data through the shadow package
        // manager.
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName())
                .applicationInfo.metaData = meta;
        assertEquals("meta-id", s.getAppID(ctx));
        // An explicit id wins over the meta-data.
        s.setAppId("set-id");
        assertEquals("set-id", s.getAppID(ctx));
    }

    // an uncaught exception reaches the user callback, then the previous handler
    @Test
    public void uncaughtExceptionCallback() {
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        List<Object> seen = new ArrayList<>();
        Throwable ex = new RuntimeException("boom");
        try {
            // Installed before init, so CrashHandler.init sees a plain handler and wraps it.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add("previous"));
            s.setUserUncaughtExceptionCallback((t, e) -> seen.add(e));
            CrashHandler.init(s);
            // Calls the installed default handler directly instead of throwing on a thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
            // The user callback gets the throwable first, and then the previous handler runs.
            assertEquals(List.of(ex, "previous"), seen);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }
}
