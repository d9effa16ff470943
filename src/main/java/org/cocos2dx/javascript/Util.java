/*
 * Finds a string-array resource by name in this app's package and returns the element at index
 * iLrsType. An unknown name or an out-of-range index throws.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.res.Resources;

public class Util {
    /**
     * 取应用版本iLrsType对应的文字：字符串数组name的第iLrsType项
     */
    public static String getLrsString(Activity activity, String name, int iLrsType) {
        Resources res = activity.getResources();
        int id = res.getIdentifier(name, "array", activity.getPackageName());
        return res.getStringArray(id)[iLrsType];
    }
}
