/*
 * Installs a process-wide uncaught-exception handler and keeps a static UserStrategy that both the
 * handler and leaveBreadcrumb read. init stores the strategy and wraps whatever default handler
 * exists at that moment. An uncaught exception goes first to the strategy's user callback and then
 * to the wrapped handler.
 */
package com.netease.nis.bugrpt;

import com.netease.nis.bugrpt.user.UserStrategy;

/**
 * 崩溃捕获：成为默认的未捕获异常处理器，先回调用户，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static UserStrategy strategy = null;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    public static synchronized void init(UserStrategy userStrategy) {
        strategy = userStrategy;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init only swaps the strategy: the handler already installed, and the previous
        // handler it captured, stay in place, so the chain never nests.
        if (!(current instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(current));
        }
    }

    /**
     * 添加面包屑到trace日志，启动前调用无效
     */
    public static void leaveBreadcrumb(String message) {
        // The field is read once, so the null check and the call use the same strategy object.
        UserStrategy current = strategy;
        if (current != null && message != null) {
            current.appendTrackLog(message);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        UserStrategy current = strategy;
        if (current != null) {
            current.dealUserUncaughtExceptionCallback(thread, ex);
        }
        // previous is null when no default handler existed before init; in that case only the user
        // callback runs.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
