/*
 * Robolectric tests for ReLinker.loadLibrary. Each test builds a one-entry zip, points the app's
 * sourceDir at it, and then checks what was unpacked into the private "lib" dir. They also check
 * the breadcrumbs left in the track log of a strategy that setUp installs through
 * CrashHandler.init. The default handler is saved when the test object is built and restored after
 * each test.
 */
package com.netease.nis.bugrpt.user;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Build;
import com.netease.nis.bugrpt.CrashHandler;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReLinkerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Captured when the test object is built, before setUp installs a CrashHandler, so tearDown
     * puts back the handler that was there before.
     */
    private final Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
    private Context ctx;
    private UserStrategy s;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        s = new UserStrategy(ctx);
        CrashHandler.init(s);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(old);
    }

    /**
     * Returns the path where the library should be unpacked. Any copy already there is deleted
     * first, so an existing file later can only come from loadLibrary.
     */
    private File apk(String entry, byte[] bytes) throws Exception {
        File f = tmp.newFile();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            z.putNextEntry(new ZipEntry(entry));
            z.write(bytes);
        }
        // ReLinker reads the APK from sourceDir, so this redirects it to the zip just written.
        ctx.getApplicationInfo().sourceDir = f.getPath();
        File out = new File(ctx.getDir("lib", Context.MODE_PRIVATE), "librelinkertest.so");
        out.delete();
        return out;
    }

    // unpack from lib/<abi>/ or the armeabi fallback over an old copy; every failed step is a breadcrumb
    @Test
    public void unpacksLibraryAndLeavesBreadcrumbs() throws Exception {
        // First the device's primary ABI, then the armeabi directory. Each loop replaces the APK,
        // and the entry's bytes are the ABI name, so the unpacked contents show which entry was
        // copied.
        for (String abi : new String[] {Build.SUPPORTED_ABIS[0], "armeabi"}) {
            byte[] bytes = abi.getBytes();
            File out = apk("lib/" + abi + "/librelinkertest.so", bytes);
            // Writing "stale" first proves that loadLibrary overwrites an old copy rather than
            // keeping it.
            Files.write(out.toPath(), "stale".getBytes());
            ReLinker.loadLibrary(ctx, "relinkertest");
            assertArrayEquals(bytes, Files.readAllBytes(out.toPath()));
            assertTrue(s.getTrackLog().contains("Library Entry:lib/" + abi + "/librelinkertest.so"));
        }
        String log = s.getTrackLog();
        // The numbered breadcrumbs record each system load attempt that failed before or after
        // unpacking; the strategy keeps all of them from both loops.
        for (String b : new String[] {"System.loadLibrary[1] failed", "System.load[2] failed",
                "System.loadLibrary[3] failed"}) {
            assertTrue(b, log.contains(b));
        }
    }

    // no entry in the APK throws and leaves a breadcrumb
    @Test
    public void missingEntryThrows() throws Exception {
        // The zip holds only a different library, so no entry matches the requested name.
        File out = apk("lib/x86/libother.so", new byte[] {1});
        assertThrows(MissingLibraryException.class, () -> ReLinker.loadLibrary(ctx, "relinkertest"));
        // Nothing is left unpacked when the entry is missing.
        assertFalse(out.exists());
        assertTrue(s.getTrackLog().contains("missing library:lib/armeabi/librelinkertest.so"));
    }
}
