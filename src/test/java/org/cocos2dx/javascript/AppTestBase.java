package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.robolectric.Shadows.shadowOf;

/** Launches AppActivity as Robolectric's host does and records what the code hands to JS. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected AppActivity activity;
    private final ByteArrayOutputStream js = new ByteArrayOutputStream();
    private PrintStream out;

    @Before
    public void launch() {
        out = System.out;
        System.setOut(new PrintStream(js, true));
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        activity = Robolectric.buildActivity(AppActivity.class, launchIntent()).setup().get();
        // one process per test: the wrapper's copy of app is taken once per process
        EasySDKWrapper.app = activity;
    }

    @After
    public void restore() {
        System.setOut(out);
        System.clearProperty("unisdk.channel");
        System.clearProperty("unisdk.features");
    }

    protected Intent launchIntent() {
        return new Intent(Intent.ACTION_MAIN);
    }

    /** The JS that the code has run since the last call, after the main looper is idle. */
    protected String js() {
        shadowOf(Looper.getMainLooper()).idle();
        String text = js.toString();
        js.reset();
        return text;
    }
}
