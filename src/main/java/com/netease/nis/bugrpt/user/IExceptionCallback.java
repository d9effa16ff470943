/*
 * Callback that receives the thread and throwable of an uncaught exception.
 */
package com.netease.nis.bugrpt.user;

/**
 * 用户未捕获异常回调
 */
public interface IExceptionCallback {
    void uncaughtException(Thread thread, Throwable ex);
}
