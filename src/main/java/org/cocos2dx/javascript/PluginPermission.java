/*
 * Asks the user for Android runtime permissions and guides them after a denial, using dialog texts
 * loaded for the chosen language type. requestPermissions may show an explanation dialog before
 * the system request. The activity must forward results to onRequestPermissionsResult, which sorts
 * the denied permissions and either points the user straight to the app's settings page or shows
 * the explanation first and the settings prompt after it. Both dialogs are built on the UI thread,
 * and two boolean flags stop a second copy of a dialog from opening while one is still on screen.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PluginPermission
{
    private Activity m_activity_context = null;
    private String m_permission_title = "";
    private String m_permission_agree = "";
    private String m_permission_ok = "";
    private String m_permission_config = "";
    private String m_permission_exit = "";
    private String m_permission_explanation = "";
    /**
     * True while the explanation dialog is showing. It is set in showExplanation and cleared only
     * by that dialog's button, since the dialog cannot be cancelled.
     */
    private boolean m_is_show_explanation =  false;
    /**
     * The same guard for the settings dialog, cleared by either of its buttons.
     */
    private  boolean m_is_show_goto_app_settting = false;

    /**
     * Request code sent with every system permission request made here; onRequestPermissionsResult
     * ignores results that carry any other code.
     */
    public static final int PLUGIN_PERMISSION_REQUEST_CODE = 1024;
    public static final String TAG = "Permission";

    /**
     * Reads all six dialog strings once through Util.getLrsString with the given language type, so
     * the texts stay fixed for the life of this object.
     */
    public PluginPermission(Activity activity,int iLrsType)
    {
        m_activity_context = activity;
        m_permission_title = Util.getLrsString(activity,"permission_title",iLrsType);
        m_permission_agree = Util.getLrsString(activity,"permission_agree",iLrsType);
        m_permission_ok = Util.getLrsString(activity,"permission_ok",iLrsType);
        m_permission_config = Util.getLrsString(activity,"permission_config",iLrsType);
        m_permission_exit = Util.getLrsString(activity,"permission_exit",iLrsType);
        m_permission_explanation = Util.getLrsString(activity,"permission_explanation",iLrsType);
    }

    /**
     * 判断是否有权限
     */
    public boolean checkPermission(String permission)
    {
        boolean rc = false;

        // Before Android 6.0, permissions are granted at install time, so the check reports true
        // without asking the system.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            rc = true;
        }
        else
        {
            int permissionStatus = ContextCompat.checkSelfPermission(m_activity_context, permission);
            if (permissionStatus == PackageManager.PERMISSION_GRANTED)
            {
                rc = true;
            }
            else
            {
                rc = false;
            }
        }

        return rc;
    }

    /**
     * 请求权限
     */
    public void requestPermissions(String[] permissions)
    {
        // Below Android 6.0 there is no runtime request, so the call does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return;
        }

        for (int i = 0; i < permissions.length; i++)
        {
            Log.d(TAG,"PluginPermission.requestPermissions: permission=" + permissions[i]);
        }


        boolean is_show_explanation = false;

        // One permission that the system says needs a rationale is enough to show the explanation
        // for the whole batch.
        for (String permission : permissions) {
            //如果这个权限被拒绝过，则会返回true
            if (ActivityCompat.shouldShowRequestPermissionRationale(m_activity_context, permission)) {
                is_show_explanation = true;
                break;
            }
        }

        Log.d(TAG, "权限说明返回值...................is_show_explanation =" + is_show_explanation);

        // An empty array sends no request and shows no dialog.
        if (permissions.length > 0)
        {
            if (is_show_explanation) {
                // The system request waits until the user taps the explanation's button. If an
                // explanation is already on screen, the new one is skipped and its listener never
                // runs, so this request is dropped.
                showExplanation(permissions, new PluginPermission.OnEndShownExplanationListener() {
                    public void onEndShownExplanation(String[] permissions) {
                        ActivityCompat.requestPermissions(m_activity_context, permissions, PLUGIN_PERMISSION_REQUEST_CODE);
                    }
                });
            } else {
                ActivityCompat.requestPermissions(m_activity_context, permissions, PLUGIN_PERMISSION_REQUEST_CODE);
            }
        }
    }

    /***
     * 对于申请权限的结果处理
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case (PLUGIN_PERMISSION_REQUEST_CODE):
            {
                if (permissions.length == 0 || grantResults.length == 0)
                {
                    //权限请求被取消了
                }
                else {
                    List<String> permissionDenyed = new ArrayList<>();
                    List<String> permisssionDenyedNoRemind = new ArrayList<>();

                    for (int i = 0; i < permissions.length; i++)
                    {
                        String permission = permissions[i];
                        // After a denial, a false rationale result usually marks a permission the
                        // user told the system not to ask about again, so only the settings page
                        // can grant it. Granted permissions go into neither list.
                        boolean should = ActivityCompat.shouldShowRequestPermissionRationale(m_activity_context, permissions[i]);

                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                            if (!should) {

                                permisssionDenyedNoRemind.add(permission);
                            }
                            else {
                                permissionDenyed.add(permission);
                            }
                        }
                    }

                    // Permissions that can no longer be asked for take priority. When any exist,
                    // only the settings dialog appears and the other denied ones are not explained
                    // this round. Example: camera denied with "don't ask again" plus microphone
                    // simply denied gives a settings dialog that lists only camera.
                    if (permisssionDenyedNoRemind.size() > 0)
                    {
                        String[] permissionNoRemindArray = permisssionDenyedNoRemind.toArray(new String[permisssionDenyedNoRemind.size()]);
                        //拒绝随后不再提示
                        showGoToAppSettting(permissionNoRemindArray);
                    }
                    else if (permissionDenyed.size() > 0) {
                        String[] permissionDenyedArray = permissionDenyed.toArray(new String[permissionDenyed.size()]);
                        // Clearing the flag first lets this explanation open even if an earlier
                        // explanation left the flag set. After the user taps its button, the
                        // settings dialog follows for the same permissions.
                        m_is_show_explanation = false;
                        showExplanation(permissionDenyedArray, new PluginPermission.OnEndShownExplanationListener() {
                            public void onEndShownExplanation(String[] permissions) {
                                showGoToAppSettting(permissions);
                            }
                        });
                    }
                }
            }
        }
    }

    // 权限说明结束，开始请求权限定义
    public interface OnEndShownExplanationListener {
        void onEndShownExplanation(String[] permissions);
    }

    //权限说明
    private void showExplanation(final String[] permissions, @Nullable final PluginPermission.OnEndShownExplanationListener listener) {
        m_activity_context.runOnUiThread(new Runnable() {
            public void run() {
                if (m_is_show_explanation) {
                    return;
                }

                m_is_show_explanation = true;
                ApplicationInfo applicationInfo = m_activity_context.getApplicationInfo();

                // The Material alert style exists from Android 5.0 on; older devices fall back to
                // the traditional theme.
                int theme = AlertDialog.THEME_TRADITIONAL;
                int sdk = Build.VERSION.SDK_INT;
                if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                    theme = android.R.style.Theme_Material_Dialog_Alert;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(m_activity_context, theme);
                builder.setTitle(m_permission_title);
                builder.setIcon(applicationInfo.icon);
                // The explanation text uses @# as its line-break marker, and it is turned into
                // real newlines here.
                builder.setMessage(m_permission_explanation.replace("@#", "\n"));
                // Because the dialog is not cancelable, its button is the only normal way to close
                // it, and that button is where the guard flag is reset.
                builder.setCancelable(false);
                builder.setNeutralButton(m_permission_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        m_is_show_explanation = false;
                        if (listener != null) {
                            listener.onEndShownExplanation(permissions);
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    //显示到应用权限设置的界面
    private void showGoToAppSettting(final String[] permissions) {
        m_activity_context.runOnUiThread(new Runnable() {
            public void run() {
                if (m_is_show_goto_app_settting == true) {
                    return;
                }

                m_is_show_goto_app_settting = true;
                String content = "";
                // Builds the message from each permission's system description, one per line. A
                // name the package manager does not know is logged and left out, so the text can
                // end up empty.
                for (String name : permissions) {
                    try {
                        PermissionInfo perminfo = m_activity_context.getPackageManager().getPermissionInfo(name, PackageManager.GET_META_DATA);
                        content += perminfo.loadDescription(m_activity_context.getPackageManager());
                        content += "\n";

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                Log.d(TAG, "PluginPermission.showGoToAppSettting: content=" + content);

                ApplicationInfo applicationInfo = m_activity_context.getApplicationInfo();
                int theme = AlertDialog.THEME_TRADITIONAL;
                int sdk = Build.VERSION.SDK_INT;
                if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                    theme = android.R.style.Theme_Material_Dialog_Alert;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(m_activity_context, theme);
                builder.setTitle(m_permission_agree);
                builder.setIcon(applicationInfo.icon);
                builder.setMessage(content);
                builder.setCancelable(false);
                // Opens this app's system details page, where the user can turn the permissions on
                // by hand.
                builder.setPositiveButton(m_permission_config, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        m_is_show_goto_app_settting = false;
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", m_activity_context.getPackageName(), null);
                        intent.setData(uri);
                        m_activity_context.startActivity(intent);
                    }
                });

                // Only clears the guard; the permissions stay denied and no result is reported
                // back.
                builder.setNegativeButton(m_permission_exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        m_is_show_goto_app_settting = false;
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }
}
