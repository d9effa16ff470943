/*
 * Callback that receives a native crash, passed as a single string.
 */
package com.netease.nis.bugrpt.user;

/**
 * Native崩溃回调
 */
public interface INdkCrashCallback {
    void uncaughtException(String ndkCrash);
}
