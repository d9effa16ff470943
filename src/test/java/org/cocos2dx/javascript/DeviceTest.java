/*
 * Robolectric tests of EasySDKWrapper's device-facing calls. They cover DNS TXT lookup against a
 * local stub server, APK signature digests, device and storage values, vibration, phone-permission
 * gating, web views and outside links, deep links taken at launch and while running, the
 * clipboard, and word checks. Each call's effect is read back from Robolectric shadows, or from
 * the JS captured by js(). js() also idles the main looper, so runnables posted to the UI thread
 * run before the assertions.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.xbill.DNS.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DeviceTest extends AppTestBase {
    // a TXT answer reaches JS; NXDOMAIN sends nothing
    @Test
    public void fetchTXTRecords() throws Exception {
        // Port 0 picks a free port on loopback for the stub DNS server.
        DatagramSocket s = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            byte[] b = new byte[1024];
            // Closing the socket makes receive throw. The exception is swallowed and the loop test
            // then sees the closed socket, so the thread ends.
            while (!s.isClosed()) try {
                DatagramPacket p = new DatagramPacket(b, b.length);
                s.receive(p);
                // Only the bytes actually received are parsed; the rest of the buffer is ignored.
                Message m = new Message(java.util.Arrays.copyOf(b, p.getLength()));
                // The QR flag marks the reused query as a response.
                m.getHeader().setFlag(Flags.QR);
                Name n = m.getQuestion().getName();
                // Only txt.example is answered, with one TXT record; every other name gets
                // NXDOMAIN.
                if (n.equals(Name.fromString("txt.example."))) m.addRecord(new TXTRecord(n, DClass.IN, 60, "v=1 a,b"), Section.ANSWER);
                else m.getHeader().setRcode(Rcode.NXDOMAIN);
                byte[] o = m.toWire();
                s.send(new DatagramPacket(o, o.length, p.getSocketAddress()));
            } catch (Exception e) {
            }
        });
        // A daemon thread does not keep the JVM alive if it is still blocked.
        t.setDaemon(true);
        t.start();
        SimpleResolver r = new SimpleResolver("127.0.0.1");
        r.setPort(s.getLocalPort());
        // Lookups by the wrapper now go to the stub until refreshDefault restores the system
        // resolver.
        Lookup.setDefaultResolver(r);
        try {
            EasySDKWrapper.fetchTXTRecords("txt.example");
            assertEquals("JS: lrs.NativeWrapper.onFetchTXTRecord(\"v=1 a,b\");\n", js());
            EasySDKWrapper.fetchTXTRecords("none.example");
            // NXDOMAIN produces no JS call at all.
            assertEquals("", js());
        } finally {
            s.close();
            Lookup.refreshDefault();
        }
    }

    @Test
    public void deviceValues() throws Exception {
        byte[] cer = Files.readAllBytes(Paths.get("stubs/console/engine.cer"));
        // Makes the cert file the signature of the app's package, so the digests can be checked
        // against it.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.netease.lrs").signatures = new Signature[]{new Signature(cer)};
        JSONObject sig = new JSONObject(EasySDKWrapper.getAPKSignature());
        assertEquals("com.netease.lrs", sig.getString("PackageName"));
        StringBuilder hex = new StringBuilder();
        // Builds the expected form: uppercase hex byte pairs joined by colons, for example
        // "AB:CD:…".
        for (byte b : MessageDigest.getInstance("SHA-1").digest(cer)) hex.append(hex.length() > 0 ? ":" : "").append(String.format("%02X", b));
        assertEquals(hex.toString(), sig.getString("SHA1"));
        // MD5 has 16 bytes: 32 hex digits plus 15 colons make 47 chars.
        assertEquals(47, sig.getString("MD5").length());
        assertFalse(EasySDKWrapper.getAndroidDeviceIPAdressInfo().isEmpty());
        // Under Robolectric the device is reported as an emulator.
        assertTrue(EasySDKWrapper.isEmulator());
        assertEquals(Environment.getExternalStorageDirectory().getPath(), EasySDKWrapper.getExternalStorageDirectory());
        // The regid must equal the "devid" stored in the "ngpush" shared preferences.
        assertEquals(activity.getSharedPreferences("ngpush", 0).getString("devid", null), EasySDKWrapper.getRegid());
        EasySDKWrapper.handleVibrate(100);
        // The shadow vibrator records the requested duration.
        assertEquals(100, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    // device info only with the phone permission
    @Test
    public void devicesInfo() throws Exception {
        // Without the phone-state permission the result is the empty string.
        assertEquals("", EasySDKWrapper.getDevicesInfo());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(android.os.Build.MODEL, new JSONObject(EasySDKWrapper.getDevicesInfo()).getString("MODEL"));
    }

    @Test
    public void web() {
        EasySDKWrapper.showWebView("http://127.0.0.1/a.html");
        // Idling the looper runs the posted runnable that builds and shows the dialog.
        js();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The WebView is the only child of the dialog's content view.
        assertEquals("http://127.0.0.1/a.html", shadowOf((WebView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
        EasySDKWrapper.openWebPage("http://127.0.0.1/b");
        // openWebPage hands the URL to another app through an ACTION_VIEW intent.
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://127.0.0.1/b", i.getDataString());
    }

    @Test
    public void deepLink() {
        // The default launch intent carries no data, so there is no link.
        assertEquals("", EasySDKWrapper.getOpenUrl());
        ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("lrs://join?room=7"))).setup();
        // Points the wrapper at the activity that was launched with the link.
        EasySDKWrapper.app = c.get();
        assertEquals("lrs://join?room=7", EasySDKWrapper.getOpenUrl());
        // Once the join is finished, the stored link is cleared.
        EasySDKWrapper.HandleUrlJoinGameFinish();
        assertEquals("", EasySDKWrapper.getOpenUrl());
        // a link opened while the game runs
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lrs://join?room=9")));
        assertEquals("lrs://join?room=9", EasySDKWrapper.getOpenUrl());
    }

    @Test
    public void clipboard() {
        EasySDKWrapper.handleSetSysClipboardText("room 7");
        // The clipboard is written on the UI thread, so the looper must idle first.
        js();
        ClipboardManager c = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room 7", c.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void review() throws Exception {
        assertTrue(new JSONObject(EasySDKWrapper.reviewNickname("wolf")).getBoolean("passed"));
        // The third argument contains a flagged word; the answer fails and names that word.
        JSONObject bad = new JSONObject(EasySDKWrapper.reviewWords("1", "world", "buy 外挂"));
        assertFalse(bad.getBoolean("passed"));
        assertEquals("外挂", bad.getString("word"));
    }
}
