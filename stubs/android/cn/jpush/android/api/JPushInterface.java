// Stand-in for JPush's JPushInterface (push service; not available here). No network, no registration.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static volatile boolean stopped = false;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void clearAllNotifications(Context context) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
    }

    public static void deleteAlias(Context context, int sequence) {
    }

    /** No registration with the push cloud happens here, so the id is always empty. */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
