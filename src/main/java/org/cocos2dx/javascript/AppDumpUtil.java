/*
 * Prepares crash reporting. init builds a UserStrategy tagged with the SDK channel and installs it
 * through CrashHandler.init. Later calls add the player's uid (through AppActivity) and role
 * fields to that same strategy. getUserStrategy and setDumpProgram need init to have run first;
 * before that the strategy is null.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.util.Log;

import com.netease.nis.bugrpt.CrashHandler;
import com.netease.nis.bugrpt.user.UserStrategy;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 崩溃报告
 */
public class AppDumpUtil {
    public static final String TAG = "AppDumpUtil";
    private static AppDumpUtil instance;
    private UserStrategy userStrategy;

    public static AppDumpUtil getInstance() {
        if (instance == null) {
            instance = new AppDumpUtil();
        }
        return instance;
    }

    public void init(Context context) {
        // Each init creates a fresh strategy. CrashHandler.init then replaces its static strategy,
        // but installs the handler only once.
        userStrategy = new UserStrategy(context);
        userStrategy.setChannel(SdkMgr.getInst().getChannel());
        CrashHandler.init(userStrategy);
        Log.d(TAG, "init channel=" + userStrategy.getChannel());
    }

    public UserStrategy getUserStrategy() {
        return userStrategy;
    }

    //角色信息写入崩溃报告
    public void setDumpProgram(String roleInfo) {
        Log.d(TAG, "setDumpProgram " + roleInfo);
        try {
            JSONObject role = new JSONObject(roleInfo);
            // Each top-level key becomes one user-defined parameter. getString turns non-string
            // values into text, so "USERINFO_GRADE":5 is stored as "5". UserStrategy applies its
            // own key and length rules to each pair.
            for (Iterator<String> keys = role.keys(); keys.hasNext(); ) {
                String key = keys.next();
                userStrategy.addUserDefinedParam(key, role.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
