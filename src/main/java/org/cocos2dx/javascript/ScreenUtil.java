/*
 * Lets the window draw into the display cutout area on Android 9 and later, and sets an internal
 * ActivityThread flag through reflection. abnormityScreenAdaptation looks up the cutout constant
 * and field by reflection and writes the short-edges mode into the window's layout attributes. Any
 * reflection failure is only logged, and the window then keeps its default cutout handling.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class  ScreenUtil {
    public static void abnormityScreenAdaptation(Activity activity){
        int version = android.os.Build.VERSION.SDK_INT;
        // Display cutout settings arrived with Android 9 (API 28), so older versions return
        // without changing the window.
        if (version < android.os.Build.VERSION_CODES.P) {
            return;
        }

        if(activity.getWindow().getDecorView()==null){
            return;
        }

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
            closeAndroidPDialog();
        }

        try {
            Class decorViewClass = Class.forName("android.view.View");
            Class windowInsetsClass = Class.forName("android.view.WindowInsets");
            if(decorViewClass.getMethod("getRootWindowInsets")!=null) {

                if(windowInsetsClass.getDeclaredMethod("getDisplayCutout")!=null) {

                    Class layoutParamsExClass = Class.forName("android.view.WindowManager$LayoutParams");
                    // The constant is read by name instead of being referenced directly; if the
                    // field is missing, the lookup throws and ends in the catch below.
                    Integer LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES = Integer.valueOf(layoutParamsExClass.getField("LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES").getInt(layoutParamsExClass));

                    WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
                    layoutParamsExClass.getField("layoutInDisplayCutoutMode").setInt(layoutParams,LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
                    // setAttributes is what applies the changed cutout mode to the window.
                    activity.getWindow().setAttributes(layoutParams);
                }
            }else{
                Class layoutParamsExClass = Class.forName("android.view.WindowManager$LayoutParams");
                Integer LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES = Integer.valueOf(layoutParamsExClass.getField("LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES").getInt(layoutParamsExClass));
                WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
                layoutParamsExClass.getField("layoutInDisplayCutoutMode").setInt(layoutParams,LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
                activity.getWindow().setAttributes(layoutParams);
            }
        }catch (Exception e){
            Log.d("lrs","Error abnormityScreenAdaptation");
        }

    }

    /**
     * Sets the current ActivityThread's mHiddenApiWarningShown field to true by reflection. The
     * lookups sit in separate try blocks, so a failure in the first does not skip the second, and
     * each failure is only printed.
     */
    private static void closeAndroidPDialog(){
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
