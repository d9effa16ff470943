/*
 * Robolectric tests of the activity's start-up and of the OBB patch. The launch in AppTestBase
 * sets the static app reference, the cut-out mode, the crash channel and handler, the push regid
 * and the voice manager. A second launch turns a main OBB file into patch.zip. setupOBBPackage
 * then unzips that archive into files/blackjack-remote-asset and deletes it.
 */
package org.cocos2dx.javascript;

import android.os.Environment;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.netease.nis.bugrpt.CrashHandler;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;

public class StartTest extends AppTestBase {
    /**
     * The app's OBB folder on external storage, where both tests create files.
     */
    private final File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.netease.lrs");

    // launch sets everything up, renames the OBB file, back key reaches JS
    @Test
    public void launchSetsUpAppAndRenamesObb() throws Exception {
        assertSame(activity, AppActivity.app);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        assertEquals("netease", AppDumpUtil.getInstance().getUserStrategy().getChannel());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertFalse(EasySDKWrapper.getRegid().isEmpty());
        assertNotNull(activity.mVoiceManager);
        // Only ACTION_DOWN is sent, and that alone reaches JS.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("JS: lrs.NativeWrapper.handleBackKeyDown();", js().trim());
        File obb = new File(obbDir, "main.1.com.netease.lrs.obb");
        obbDir.mkdirs();
        obb.createNewFile();
        // The second activity replaces AppActivity.app. Its start removes the main OBB file and
        // leaves patch.zip in its place.
        AppActivity second = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertSame(second, AppActivity.app);
        assertFalse(obb.exists());
        assertTrue(new File(obbDir, "patch.zip").isFile());
    }

    // patch.zip is unzipped into the asset folder, entries outside are skipped; a failed one is kept
    @Test
    public void obbPatchUnzipsInsideAssetFolderOnly() throws Exception {
        File out = new File(activity.getFilesDir(), "blackjack-remote-asset");
        // With no patch.zip present, nothing is unzipped and the output folder is not created.
        EasySDKWrapper.setupOBBPackage();
        assertFalse(out.exists());
        File patch = new File(obbDir, "patch.zip");
        obbDir.mkdirs();
        Files.write(patch.toPath(), "not a zip".getBytes());
        // An archive that cannot be read is left in place.
        EasySDKWrapper.setupOBBPackage();
        assertTrue(patch.exists());
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(patch))) {
            // The entries are a directory, a file, and one whose name climbs out with ../. Each
            // file entry holds its own name as content.
            for (String n : new String[]{"e/", "d/a.txt", "../evil.txt"}) {
                z.putNextEntry(new ZipEntry(n));
                z.write(n.getBytes());
            }
        }
        EasySDKWrapper.setupOBBPackage();
        assertEquals("d/a.txt", new String(Files.readAllBytes(new File(out, "d/a.txt").toPath())));
        assertTrue(new File(out, "e").isDirectory());
        // The ../ entry would land in files beside the output folder, but it is not written, and
        // the patch is deleted once unzipping is done.
        assertFalse(new File(activity.getFilesDir(), "evil.txt").exists());
        assertFalse(patch.exists());
    }
}
