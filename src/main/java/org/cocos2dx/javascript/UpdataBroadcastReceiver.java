/*
 * Handles a finished download by launching the system installer for the saved APK. The download id
 * and file name come from the downloadcomplete preferences, and the installer starts only when the
 * broadcast's id equals the saved one. Before Android 7.0 the APK is passed as a file URI; from
 * 7.0 on it is passed through a FileProvider URI.
 */
package org.cocos2dx.javascript;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;

public class UpdataBroadcastReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        SharedPreferences sPreferences = context.getSharedPreferences("downloadcomplete", Context.MODE_PRIVATE);
        long reference = sPreferences.getLong("refernece", 0L);
        String apkName = sPreferences.getString("apkName", "");
        File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), apkName);
        Log.d("UpdataBroadcastReceiver", "apkFile = " + apkFile);
        // The defaults differ, -1 for a missing extra and 0 for a missing saved id, so a broadcast
        // without an id never matches an empty store.
        if (reference == downloadId) {
            Intent install = new Intent(Intent.ACTION_VIEW);//设置一个启动系统组件的Activity，这里是安装另一个APK
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                // The new-task flag is needed because a receiver's context is not an activity.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }else {
                String PackageName = AppActivity.getPackName();
                String Authorities = PackageName +".fileProvider";
                Log.d("UpdataBroadcastReceiver","PackageName..........." + PackageName);
                Log.d("UpdataBroadcastReceiver","Authorities..........."+Authorities);
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The installer reads the APK through the content URI, so it needs this read
                // grant. The authority must match a FileProvider declared as
                // <package>.fileProvider, or getUriForFile fails.
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uri;//7.0是从getUriForFile获取Uri来解决限制问题的，
                //7.0以前的是从最常用的fromFile上获取Uri的解决限制问题。
                uri = FileProvider.getUriForFile(context,
                        Authorities, apkFile);
                install.setDataAndType(uri,"application/vnd.android.package-archive");
            }
            context.startActivity(install);
        }
    }
}
