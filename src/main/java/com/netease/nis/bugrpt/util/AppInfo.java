/*
 * Reads two values from the package manager, both looked up by the context's own package name: the
 * version name, and the app id stored under a manifest meta-data key.
 */
package com.netease.nis.bugrpt.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class AppInfo {
    public static final String APP_ID_KEY = "BUGRPT_APPID"; // manifest中meta-data的名字

    /**
     * Unlike getAppId, this lets a failed package lookup propagate to the caller.
     */
    public String getAppVersion(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public String getAppId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // If the meta-data bundle or the key is absent, execution falls through to the empty
            // string. A non-string value, such as a number, is converted with String.valueOf.
            if (info.metaData != null && info.metaData.get(APP_ID_KEY) != null) {
                return String.valueOf(info.metaData.get(APP_ID_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup prints the stack trace and also ends with the empty string.
            e.printStackTrace();
        }
        return "";
    }
}
