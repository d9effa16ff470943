/*
 * Robolectric tests call EasySDKWrapper's static entry points for customer service, voice
 * recording, voice files and playback, permissions, exit, APK update and push. They check what a
 * user or the game's JavaScript would see: dialogs and their buttons, started activities,
 * notifications, log lines, and the JS that js() from AppTestBase returns. The assertions show
 * that js() gives only the JS sent since its previous call. While the customer-service dialog is
 * open it gives an empty string, and after the dialog is dismissed it gives only the close event.
 * The two helpers work together: dialog fetches and checks the latest alert, and click presses one
 * of its buttons and then runs the main looper.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.ProgressDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ServicesTest extends AppTestBase {
    /**
     * requestPermissions and checkPermission map the name "phone" to this permission, as the
     * requested array in permissions() shows.
     */
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;

    /**
     * Calls js() first and drops its text, then takes the latest AlertDialog. A dialog that is no
     * longer showing, or one with another title, stops the test here instead of at a later button
     * click.
     */
    private AlertDialog dialog(String title) {
        js();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(title, shadowOf(d).getTitle().toString());
        return d;
    }

    /**
     * The main looper is idled after the click, so anything the button's listener posts to it has
     * run before the caller checks started activities, JS or the next dialog.
     */
    private void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void customerService() {
        EasySDKWrapper.ntInit("{\"game\":\"lrs\"}");
        EasySDKWrapper.setGMSDKUid("u1");
        EasySDKWrapper.setGMSDKToken("t1");
        EasySDKWrapper.ntReceiveMessage("hi");
        EasySDKWrapper.setGMSDKFloatVisible(true);
        EasySDKWrapper.ntOpenGMPage("page1");
        // ntOpenGMPage shows the page as an AlertDialog whose message begins with the page
        // argument, and nothing reaches JS while it is open.
        AlertDialog d = dialog("客服");
        assertTrue(shadowOf(d).getMessage().toString().startsWith("page1"));
        assertEquals("", js());
        d.dismiss();
        assertEquals("JS: lrs.NativeWrapper.handleGmbridgeCloseEvent();\n", js());
    }

    // recording needs the microphone; stop with nothing recorded, cancel
    @Test
    public void voiceRecord() {
        EasySDKWrapper.setVoiceSettings("http://127.0.0.1/v", "ua", "u1", 60);
        String path = new File(activity.getFilesDir(), "r.amr").getPath();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(EasySDKWrapper.hasVoicePermissions());
        // With RECORD_AUDIO granted, a start then a stop records the path given to start, even
        // though nothing was captured in between.
        EasySDKWrapper.ntStartRecord(path);
        EasySDKWrapper.ntStopRecord();
        assertEquals(path, EasySDKWrapper.getRecordVoiceFilePath());
        // A cancel between start and stop leaves the recorded path empty, and the stop that
        // follows does not bring it back.
        EasySDKWrapper.ntStartRecord(path);
        EasySDKWrapper.ntCancelRecord();
        EasySDKWrapper.ntStopRecord();
        assertEquals("", EasySDKWrapper.getRecordVoiceFilePath());
        // With the permission denied, hasVoicePermissions is false, and a start then a stop leaves
        // the path empty.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertFalse(EasySDKWrapper.hasVoicePermissions());
        EasySDKWrapper.ntStartRecord(path);
        EasySDKWrapper.ntStopRecord();
        assertEquals("", EasySDKWrapper.getRecordVoiceFilePath());
    }

    // upload, download, translation, cache clearing
    @Test
    public void voiceFiles() throws Exception {
        EasySDKWrapper.setVoiceSettings("http://127.0.0.1/v", "ua", "u1", 60);
        File f = new File(activity.getFilesDir(), "up.amr"), save = new File(activity.getFilesDir(), "down.amr");
        // Three known bytes let the downloaded file be compared byte for byte with the upload.
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        EasySDKWrapper.ntUploadVoiceFile(f.getPath());
        // The upload yields a non-empty key, and a download by that key writes the same three
        // bytes to save and reports save's path.
        String key = EasySDKWrapper.getVoiceKey();
        assertFalse(key.isEmpty());
        EasySDKWrapper.ntDownloadVoiceFile(key, save.getPath());
        assertEquals(save.getPath(), EasySDKWrapper.getDownloadVoiceFilePath());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(save.toPath()));
        // A key that was never uploaded reports an empty download path.
        EasySDKWrapper.ntDownloadVoiceFile("nokey", save.getPath());
        assertEquals("", EasySDKWrapper.getDownloadVoiceFilePath());
        // Translation of the key reports to JS with the key and an empty text.
        EasySDKWrapper.ntGetTranslation(key);
        assertEquals("JS: lrs.NativeWrapper.onTranslateFinish(\"" + key + "\",\"\");\n", js());
        // The short sleep puts time between writing the cached files and the clearing call. After
        // ntClearVoiceCache(0), the ngvoice folder in the cache directory is empty.
        Thread.sleep(20);
        EasySDKWrapper.getInstance().ntClearVoiceCache(0);
        assertEquals(0, new File(activity.getCacheDir(), "ngvoice").list().length);
        // With the cache cleared, the key that downloaded before now gives an empty path, so in
        // this test downloads come from that cache.
        EasySDKWrapper.ntDownloadVoiceFile(key, save.getPath());
        assertEquals("", EasySDKWrapper.getDownloadVoiceFilePath());
    }

    // playback to the end, stopped, and of a missing file
    @Test
    public void voicePlayback() throws Exception {
        EasySDKWrapper.setVoiceSettings("http://127.0.0.1/v", "ua", "u1", 60);
        File f = new File(activity.getFilesDir(), "p.amr");
        Files.write(f.toPath(), new byte[]{1});
        // MediaInfo(100, 0) gives a 100 ms duration and no preparation delay, so playback ends
        // within the 200 ms the looper is idled below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(100, 0));
        EasySDKWrapper.ntStartPlayback(f.getPath());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Playback that reaches the end reports true.
        assertEquals("JS: lrs.NativeWrapper.onPlaybackFinish(true);\n", js());
        EasySDKWrapper.ntStartPlayback(f.getPath());
        // Stopping before the end sends nothing to JS, even after the 200 ms that would have
        // finished the clip.
        EasySDKWrapper.ntStopPlayback();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("", js());
        // A path with no file behind it reports false at once, with no idling of the looper.
        EasySDKWrapper.ntStartPlayback(f.getPath() + "x");
        assertEquals("JS: lrs.NativeWrapper.onPlaybackFinish(false);\n", js());
    }

    // check, request, denied for good → go-to-settings dialog; location
    @Test
    public void permissions() {
        // Robolectric grants nothing by default, so "phone" checks false.
        assertFalse(EasySDKWrapper.checkPermission("phone"));
        // Names are comma-separated and are requested together, in the order given.
        EasySDKWrapper.requestPermissions("phone,location");
        String[] perms = {PHONE, Manifest.permission.ACCESS_FINE_LOCATION};
        assertArrayEquals(perms, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Clearing earlier started activities makes the next one fetched the settings intent.
        shadowOf(activity).clearNextStartedActivities();
        // Phone is denied and location granted. No rationale flag is set for phone, so the app
        // shows its go-to-settings dialog instead of an explanation.
        activity.onRequestPermissionsResult(1024, perms, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        click(dialog("请开启权限"), DialogInterface.BUTTON_POSITIVE);
        Intent i = shadowOf(activity).getNextStartedActivity();
        // The positive button opens this app's details page in system settings, addressed by a
        // package: URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        assertEquals("package:com.netease.lrs", i.getDataString());
        shadowOf(activity.getApplication()).grantPermissions(PHONE);
        assertTrue(EasySDKWrapper.checkPermission("phone"));
        // While location is not granted, the check returns false and requests only fine location.
        // Once it is granted, the check returns true.
        assertFalse(EasySDKWrapper.handleCheckLocationPermission());
        assertArrayEquals(new String[]{perms[1]}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(perms[1]);
        assertTrue(EasySDKWrapper.handleCheckLocationPermission());
    }

    // a permission denied before → explanation dialog first; denied again → explanation, then settings
    @Test
    public void permissionExplanation() {
        // With the rationale flag set, requestPermissions shows the explanation dialog and makes
        // no system request until a button is pressed.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        EasySDKWrapper.requestPermissions("phone");
        AlertDialog d = dialog("权限申请");
        // The message lists the phone permission with its purpose on a line of its own after the
        // colon.
        assertTrue(shadowOf(d).getMessage().toString().contains("：\n电话：识别设备\n"));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // The neutral button starts the system request for the same permission.
        click(d, DialogInterface.BUTTON_NEUTRAL);
        assertArrayEquals(new String[]{PHONE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // A second denial while the rationale flag is still set shows the explanation again. This
        // time its neutral button leads to the settings dialog.
        activity.onRequestPermissionsResult(1024, new String[]{PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        click(dialog("权限申请"), DialogInterface.BUTTON_NEUTRAL);
        dialog("请开启权限");
    }

    // cancel keeps the game; confirm tells JS and finishes
    @Test
    public void exit() {
        EasySDKWrapper.onGameExit();
        // The negative button sends no JS and leaves the activity running.
        click(dialog("退出游戏"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", js());
        assertFalse(activity.isFinishing());
        EasySDKWrapper.onGameExit();
        // Only the positive button sends the leave-server stage to JS, and it then finishes the
        // activity.
        click(dialog("退出游戏"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("JS: lrs.NativeWrapper.handleUploadPlayerInfo(\"USERINFO_STAGE_LEAVE_SERVER\");\n", js());
        assertTrue(activity.isFinishing());
    }

    // download with progress until it ends, then the completion broadcast for it (and only it) starts the installer
    @Test
    public void apkUpdate() {
        Context app = RuntimeEnvironment.getApplication();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Neither JSON without a url nor malformed JSON enqueues a download, and neither call
        // throws.
        EasySDKWrapper.handleAndroidAPKUpdateEvent("{}");
        EasySDKWrapper.handleAndroidAPKUpdateEvent("{bad");
        assertEquals(0, shadowOf(dm).getRequestCount());
        EasySDKWrapper.handleAndroidAPKUpdateEvent("{\"url\":\"http://127.0.0.1/app.apk\"}");
        assertEquals(1, shadowOf(dm).getRequestCount());
        SharedPreferences p = app.getSharedPreferences("downloadcomplete", 0);
        long ref = p.getLong("refernece", -1);
        assertEquals("app.apk", p.getString("apkName", ""));
        assertNotNull(shadowOf(dm).getRequest(ref));
        // A change on UpdateNewVersion.CONTENT_URI while the download is still running shows a
        // ProgressDialog.
        app.getContentResolver().notifyChange(UpdateNewVersion.CONTENT_URI, null);
        js();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        // Once the request's status is successful, the next change closes the progress dialog and
        // unregisters the observer.
        shadowOf(shadowOf(dm).getRequest(ref)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.getContentResolver().notifyChange(UpdateNewVersion.CONTENT_URI, null);
        js();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(UpdateNewVersion.CONTENT_URI).isEmpty());
        // A completion broadcast for another id (ref + 1) starts nothing. Only the stored id opens
        // the installer.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra("extra_download_id", ref + 1));
        js();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra("extra_download_id", ref));
        js();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The installer gets the APK through the app's FileProvider URI with download/app.apk as
        // its path, together with the package-archive MIME type.
        assertEquals("content://com.netease.lrs.fileProvider/download/app.apk", i.getDataString());
        assertEquals("application/vnd.android.package-archive", i.getType());
    }

    // the start's new device id reaches the receiver; a notify message is posted
    @Test
    public void push() {
        js();
        // The receiver has logged "regid:" followed by the same id that getRegid returns.
        assertTrue(ShadowLog.getLogsForTag(MyPushClientReceiver.TAG).stream().anyMatch(l -> l.msg.equals("regid:" + EasySDKWrapper.getRegid())));
        // A notify-message broadcast addressed to the app's package posts a notification that
        // carries its title.
        activity.sendBroadcast(new Intent("com.netease.pushclient.NOTIFY_MESSAGE").setPackage("com.netease.lrs").putExtra("title", "Night falls").putExtra("msg", "m"));
        js();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Night falls", n.extras.getString(Notification.EXTRA_TITLE));
    }
}
