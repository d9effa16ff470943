/*
 * Holds the settings an app passes to the crash reporting SDK: identifying strings, monitoring
 * switches, callbacks, custom key-value parameters and a bounded log of recent messages. Most
 * setters ignore null and cut text to fixed lengths, so most string getters return non-null,
 * shortened values. appendTrackLog formats each line with time, pid and tid into a list capped by
 * maxBreadcrumbCount, and getTrackLog joins the lines under the same lock. The deal methods
 * forward crashes to whichever callbacks were registered.
 */
package com.netease.nis.bugrpt.user;

import android.content.Context;
import android.os.Process;

import com.netease.nis.bugrpt.util.AppInfo;
import com.netease.nis.bugrpt.util.ReportScheduler;
import com.netease.nis.bugrpt.util.StringUtils;
import com.netease.nis.bugrpt.util.ParamMap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 用于用户自定义初始化报告SDK的配置信息
 */
public class UserStrategy {
    private String channel = "";// 版本渠道号

    private String userId = "";// 用户ID

    private String userTag = "";// 用户自定义标签

    private String scene = "";// 产品场景

    private String appId = "";// 产品id

    private String versionSuffix = "";// 产品版本后缀

    private IExceptionCallback uncaughtExceptionCallback = null; // 用户未捕获异常回调

    private INdkCrashCallback ndkCrashCallback = null;

    private boolean anrMonitored = true; //true:监测ANR; false:不监测ANR

    private boolean ndkCrashMonitored = true; //true:监测ndk崩溃; false:不监测ndk崩溃

    private boolean startupMonitored = true; // true:监测启动信息；false:关闭

    /**
     * Created as a ParamMap in the constructor and filled only through addUserDefinedParam.
     */
    private Map userDefineParams = null; // 用户自定义参数

    /**
     * Each element is one formatted log line ending in a newline; appendTrackLog and getTrackLog
     * access it under this object's lock.
     */
    private LinkedList trackLogs = null;

    /**
     * Upper limit on trackLogs entries; setBreadcrumbCount can only lower it, and 0 stops new
     * entries.
     */
    private int maxBreadcrumbCount = 500;

    /**
     * 构造备注信息
     *
     * @param context ApplicationContext
     */
    public UserStrategy(Context context) {
        // The context is not kept; only the empty parameter map and the log list are created.
        userDefineParams = new ParamMap();
        trackLogs = new LinkedList();
    }

    public String getChannel() {
        return channel;
    }

    /**
     * 设置渠道号
     *
     * @param channel 渠道号
     */
    public void setChannel(String channel) {
        // A null channel keeps the previous value; unlike userId and scene, no length limit
        // applies.
        if (channel != null) {
            this.channel = channel;
        }
    }

    public String getUserId() {
        return userId;
    }

    /**
     * 设置用户id，最多保留64个字符
     *
     * @param userId 用户id
     */
    public void setUserId(String userId) {
        if (userId != null) {
            this.userId = StringUtils.limitLength(userId, 64);
        }
    }

    public String getScene() {
        return scene;
    }

    /**
     * 设置场景，最多保留48个字符
     *
     * @param scene 场景入口字段
     */
    public void setScene(String scene) {
        if (scene != null) {
            this.scene = StringUtils.limitLength(scene, 48);
        }
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        // Not shortened; leaving it empty makes getAppID fall back to AppInfo.
        if (appId != null) {
            this.appId = appId;
        }
    }

    public void setDelayTime(long delay) {
        // Not stored on this object: the delay goes straight to the shared ReportScheduler
        // instance, so it applies beyond this strategy.
        ReportScheduler.getInstance().setDelayTime(delay);
    }

    public String getUserTag() {
        return userTag;
    }

    /**
     * 设置用户自定义标签，最多保留48个字符
     *
     * @param tag 用户tag
     */
    public void setUserTag(String tag) {
        if (tag != null) {
            // Tags accumulate separated by spaces, e.g. "vip" then "beta" gives "vip beta". The
            // contains test matches substrings, so "ip" is not added after "vip". The joined text
            // is then cut to 48 characters, so later tags can be lost in full or in part.
            if (userTag != null && !userTag.equals("")) {
                if (!userTag.contains(tag)) {
                    userTag = userTag + " " + tag;
                }
            } else {
                userTag = tag;
            }
            userTag = StringUtils.limitLength(userTag, 48);
        }
    }

    public synchronized String getTrackLog() {
        // Joins entries in insertion order, oldest first; with no entries the result is an empty
        // string.
        StringBuilder sb = new StringBuilder();
        for (Object trackSection : trackLogs) {
            sb.append(trackSection);
        }

        return sb.toString();
    }

    /**
     * 添加trace日志加入tracelog中
     *
     * @param message trace日志
     */
    public void appendTrackLog(String message) {
        synchronized (this) {
            for (String msg : message.split("\n")) {
                if (!StringUtils.isEmpty(msg) && msg != null && trackLogs != null && maxBreadcrumbCount > 0) {
                    StringBuilder oneLog = new StringBuilder();
                    String timeStr = (new SimpleDateFormat("MM-dd HH:mm:ss")).format(new Date());
                    int pid = Process.myPid();
                    int tid = Process.myTid();
                    oneLog.append(timeStr).append(" ").append(pid).append(" ").append(tid).append(" I bugrpt:").append(StringUtils.limitLength(msg, 200)).append("\n");
                    // When full, the oldest entries are dropped, so the list never exceeds
                    // maxBreadcrumbCount, even after it was lowered.
                    while (trackLogs.size() >= maxBreadcrumbCount) {
                        trackLogs.removeFirst();
                    }

                    trackLogs.add(oneLog.toString());
                }
            }
        }
    }

    // 添加trace日志加入tracelog中
    private void addTrackLine(String message) {
        // Same entry format and cap as appendTrackLog, but the message is stored whole without
        // splitting, empty strings are kept, and no lock is taken.
        if (message != null && trackLogs != null && maxBreadcrumbCount > 0) {
            StringBuilder oneLog = new StringBuilder();
            String timeStr = (new SimpleDateFormat("MM-dd HH:mm:ss")).format(new Date());
            int pid = Process.myPid();
            int tid = Process.myTid();
            oneLog.append(timeStr).append(" ").append(pid).append(" ").append(tid).append(" I bugrpt:").append(StringUtils.limitLength(message, 200)).append("\n");
            while (trackLogs.size() >= maxBreadcrumbCount) {
                trackLogs.removeFirst();
            }

            trackLogs.add(oneLog.toString());
        }
    }

    /**
     * 得到ANR异常监测状态
     *
     * @return true:监测ANR异常, false:不监测ANR异常
     */
    public boolean isAnrMonitored() {
        return anrMonitored;
    }

    /**
     * 设置ANR监测状态， ANR常见于主线程中尽量避免的同步IO操作等
     *
     * @param anrMonitored 设置是否监测ANR
     */
    public void setAnrMonitorStatus(boolean anrMonitored) {
        this.anrMonitored = anrMonitored;
    }

    /**
     * 得到ndk异常监测状态
     *
     * @return true:监测ndk异常, false:不监测ndk异常
     */
    public boolean isNdkCrashMonitored() {
        return ndkCrashMonitored;
    }

    /**
     * 设置Native异常监测状态
     *
     * @param enable true:监测Native异常;false:不监测Native异常
     */
    public void setCollectNdkCrash(boolean enable) {
        ndkCrashMonitored = enable;
    }

    /**
     * 添加自定义信息到崩溃信息中
     *
     * @param key   自定义的描述
     * @param value 对应的值
     */
    public void addUserDefinedParam(String key, String value) {
        // The key must be 1 to 50 characters drawn from letters, digits, underscore and hyphen
        // (the pattern is a union class). Any other key, or a null value, is dropped without
        // notice; the value is cut to 200 characters.
        if (userDefineParams != null && key != null && value != null && key.length() <= 50
                && key.matches("[a-zA-Z[0-9]_-]+")) {
            value = StringUtils.limitLength(value, 200);
            userDefineParams.put(key, value);
        }
    }

    /**
     * 获取自定义参数
     */
    public JSONObject getUserDefineParam() {
        // Entries are copied into a new JSONObject, so edits to the result do not reach the stored
        // parameters; if a put throws, the entries copied so far are returned.
        JSONObject param = new JSONObject();
        try {
            if (userDefineParams != null) {
                Set set = userDefineParams.entrySet();
                Iterator iterator = set.iterator();
                while (iterator.hasNext()) {
                    Map.Entry mapentry = (Map.Entry) iterator.next();
                    param.put((String) mapentry.getKey(), mapentry.getValue());
                }
            }

        } catch (Exception ignored) {
        }

        return param;
    }

    public void setVersionSuffix(String versionSuffix) {
        // Accepts null; getAppVersion then fails on equals inside its try and returns an empty
        // string.
        this.versionSuffix = versionSuffix;
    }

    public String getVersionSuffix() {
        return versionSuffix;
    }

    public void setUserUncaughtExceptionCallback(IExceptionCallback callback) {
        // Null is ignored, so a registered callback cannot be cleared through this setter.
        if (callback != null) {
            uncaughtExceptionCallback = callback;
        }
    }

    public void setNdkCrashCallback(INdkCrashCallback callback) {
        if (callback != null) {
            ndkCrashCallback = callback;
        }
    }

    public void dealUserUncaughtExceptionCallback(Thread thread, Throwable ex) {
        // Does nothing when no callback was registered.
        if (uncaughtExceptionCallback != null) {
            uncaughtExceptionCallback.uncaughtException(thread, ex);
        }
    }

    public void dealNdkCrashCallback(String ndkCrash) {
        if (ndkCrashCallback != null) {
            ndkCrashCallback.uncaughtException(ndkCrash);
        }
    }

    /**
     * 获得本次启动应用的版本号 = 版本号_版本后缀
     */
    public String getAppVersion(Context context) {
        String version = "";

        try {
            // Example: version "2.1" with suffix "beta" gives "2.1_beta", and an empty suffix
            // gives "2.1". Any exception leaves the result as the empty string.
            StringBuilder builder = new StringBuilder();
            AppInfo appInfo = new AppInfo();
            builder.append(appInfo.getAppVersion(context));
            String versionSuffix = this.getVersionSuffix();
            if (!versionSuffix.equals("")) {
                builder.append("_");
                builder.append(versionSuffix);
            }

            version = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * 获得本次启动app的id
     */
    public String getAppID(Context context) {
        // An explicitly set appId wins; only the empty default triggers the AppInfo lookup.
        String appId = getAppId();
        if (appId.equals("")) {
            AppInfo appInfo = new AppInfo();
            appId = appInfo.getAppId(context);
        }

        return appId;
    }

    public void setBreadcrumbCount(int breadcrumbCount) {
        // Only lowers the cap: from the default 500, 100 is accepted, a later 300 is ignored, and
        // a value equal to the current cap is ignored too. Entries above the new cap are trimmed
        // when the next entry is appended; with 0 nothing is appended, so old entries stay.
        if (breadcrumbCount >= 0 && breadcrumbCount < maxBreadcrumbCount) {
            maxBreadcrumbCount = breadcrumbCount;
        }
    }

    public void setStartupMonitor(boolean param) {
        startupMonitored = param;
    }

    public boolean isStartupInfoMonitored() {
        return startupMonitored;
    }
}
