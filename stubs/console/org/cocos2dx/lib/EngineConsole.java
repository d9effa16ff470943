// Stand-in for the Cocos2d-x engine's host side: Robolectric plays Android, this console plays the
// game's JavaScript. It launches the manifest's launcher activity and reads lines from standard
// input: name(args) calls EasySDKWrapper by reflection as the engine's JS does (args are JSON
// literals), "back" presses the back key, "button positive|negative|neutral" presses a dialog's
// button, "allow" and "deny" answer the last permission request as the user would. An optional
// program argument is the deep-link URL that starts the activity.
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EngineConsole {
    private static ShadowActivity.PermissionsRequest answered;

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("console.url", args[0]);
        }
        Result result = JUnitCore.runClasses(EngineConsole.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = launch(context, System.getProperty("console.url"));
        Class<?> wrapper = Class.forName("org.cocos2dx.javascript.EasySDKWrapper");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            Toast toast = ShadowToast.getLatestToast();
            try {
                if (line.equals("back")) {
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                } else if (line.startsWith("button ")) {
                    pressButton(line.substring(7).trim());
                } else if (line.equals("allow") || line.equals("deny")) {
                    answerPermissions(activity, line.equals("allow"));
                } else {
                    call(wrapper, line);
                }
            } catch (Throwable e) {
                System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
            }
            settle();
            showOpened(dialog, toast);
        }
    }

    /** The host's part: storage, the signing certificate a device would hold, media, then the launch. */
    private static Activity launch(Context context, String url) throws Exception {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        byte[] cert = Files.readAllBytes(Paths.get("stubs", "console", "engine.cer"));
        PackageManager pm = context.getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo(context.getPackageName()).signatures = new Signature[]{new Signature(cert)};
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
        if (url != null) {
            intent.setData(Uri.parse(url));
        }
        Class<? extends Activity> start = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(start, intent).setup().get();
    }

    private static void call(Class<?> wrapper, String line) throws Exception {
        int open = line.indexOf('(');
        if (open < 0 || !line.endsWith(")")) {
            System.out.println("error: expected name(args), back, button positive|negative|neutral, allow or deny");
            return;
        }
        String name = line.substring(0, open).trim();
        JSONArray args = new JSONArray("[" + line.substring(open + 1, line.length() - 1) + "]");
        for (Method method : wrapper.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length()) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = convert(args.get(i), types[i]);
                }
                // Cocos2d-x's JavaScript reflection, jsb.reflection.callStaticMethod, reaches only
                // static methods. This console also calls instance methods, invoking them on the
                // object that getInstance returns.
                Object target = Modifier.isStatic(method.getModifiers()) ? null : wrapper.getMethod("getInstance").invoke(null);
                Object result = method.invoke(target, values);
                if (method.getReturnType() != void.class) {
                    System.out.println("=> " + result);
                }
                return;
            }
        }
        System.out.println("error: no method " + name + " with " + args.length() + " arguments");
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null || value == org.json.JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            return value.toString();
        }
        if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : Boolean.parseBoolean(value.toString());
        }
        Number number = value instanceof Number ? (Number) value : Double.valueOf(value.toString());
        if (type == int.class || type == Integer.class) {
            return number.intValue();
        }
        if (type == long.class || type == Long.class) {
            return number.longValue();
        }
        if (type == float.class || type == Float.class) {
            return number.floatValue();
        }
        return number.doubleValue();
    }

    private static void pressButton(String which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            System.out.println("error: no dialog shows");
            return;
        }
        int button = which.equals("positive") ? AlertDialog.BUTTON_POSITIVE
                : which.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
        dialog.getButton(button).performClick();
    }

    /** The user's answer to the last request still unanswered, delivered as the system does. */
    private static void answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            System.out.println("error: no permission request");
            return;
        }
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        for (String permission : request.requestedPermissions) {
            if (allow) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            } else {
                // after a plain denial Android asks the app to explain the permission next time
                shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
            }
        }
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // the activity's own dispatch ends its open request before it calls onRequestPermissionsResult
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
    }

    /** Lets the main looper and short background work finish. */
    private static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void showOpened(Dialog before, Toast toastBefore) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != before && dialog.isShowing()) {
            if (dialog instanceof AlertDialog) {
                AlertDialog alert = (AlertDialog) dialog;
                StringBuilder buttons = new StringBuilder();
                int[] kinds = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
                String[] names = {"positive", "negative", "neutral"};
                for (int i = 0; i < kinds.length; i++) {
                    if (alert.getButton(kinds[i]) != null && alert.getButton(kinds[i]).getText().length() > 0) {
                        buttons.append(" [").append(names[i]).append(": ").append(alert.getButton(kinds[i]).getText()).append(']');
                    }
                }
                System.out.println("dialog: " + shadowOf(alert).getTitle() + " | " + shadowOf(alert).getMessage() + " |" + buttons);
            } else {
                System.out.println("dialog: " + dialog.getClass().getSimpleName() + " opened");
            }
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != toastBefore) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // activities that a device would open: the browser, the settings page, the installer; the
        // system's permission request is answered by allow or deny
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                System.out.println("activity: " + started.getAction() + (started.getData() != null ? " " + started.getDataString() : ""));
            }
        }
    }
}
