/*
 * A static wrapper over android.util.Log. Two global flags, set by Builder.initCynoRoLog, apply to
 * every call. Release mode drops d and i output while w and e always print, and showThread
 * prefixes the current thread name. Each level has a message-only overload that uses the default
 * tag. Each also has a Throwable overload that logs an empty message with the stack trace. Until
 * init is called, both flags are false, so every level prints.
 */
package cn.com.cynoro.log;

import android.content.Context;
import android.util.Log;

/**
 * 日志工具：输出到 android.util.Log，默认 TAG 为 "CynoRo"
 */
public final class ULog {
    private static final String DEFAULT_TAG = "CynoRo";
    // release 时只输出 w / e
    private static boolean sRelease = false;
    // 是否在日志前附加线程名
    private static boolean sShowThread = false;

    private ULog() {
    }

    public static class Builder {
        /**
         * @param isRelease      true 时关闭 d / i 日志
         * @param showThreadInfo true 时在日志前附加线程名
         */
        public void initCynoRoLog(Context context, boolean isRelease, boolean showThreadInfo) {
            // The flags are static, so the most recent call decides the behavior for all later
            // logging.
            sRelease = isRelease;
            sShowThread = showThreadInfo;
        }
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        // After initCynoRoLog(ctx, true, false), this call logs nothing, while w and e still
        // print.
        if (!sRelease) Log.d(tag(tag), text(msg));
    }

    public static void d(String tag, Throwable t) {
        if (!sRelease) Log.d(tag(tag), text(null), t);
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (!sRelease) Log.i(tag(tag), text(msg));
    }

    public static void i(String tag, Throwable t) {
        if (!sRelease) Log.i(tag(tag), text(null), t);
    }

    public static void w(String msg) {
        w(DEFAULT_TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag(tag), text(msg));
    }

    public static void w(String tag, Throwable t) {
        Log.w(tag(tag), text(null), t);
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), text(msg));
    }

    public static void e(String tag, Throwable t) {
        Log.e(tag(tag), text(null), t);
    }

    private static String tag(String tag) {
        // A null or empty tag falls back to "CynoRo".
        return tag == null || tag.isEmpty() ? DEFAULT_TAG : tag;
    }

    private static String text(String msg) {
        String m = msg == null ? "" : msg;
        // With showThread on, "x" logged from the main thread becomes "[main] x".
        return sShowThread ? "[" + Thread.currentThread().getName() + "] " + m : m;
    }
}
