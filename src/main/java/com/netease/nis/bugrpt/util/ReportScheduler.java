/*
 * Lazily created single instance holding an upload delay in milliseconds, which starts at 0.
 * getInstance is synchronized, so concurrent first calls still create only one instance.
 */
package com.netease.nis.bugrpt.util;

/**
 * 报告上传调度
 */
public class ReportScheduler {
    private static ReportScheduler instance;
    private long delayTime = 0L; // 上传延迟(毫秒)

    public static synchronized ReportScheduler getInstance() {
        if (instance == null) {
            instance = new ReportScheduler();
        }
        return instance;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }
}
