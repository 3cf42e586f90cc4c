// Stand-in for JShare's JShareInterface (share/sign-in SDK; not available here).
// No third-party account is ever authorized here: sign-in, user info, de-authorize and share all answer with an error.
package cn.jiguang.share.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.jiguang.share.facebook.Facebook;
import cn.jiguang.share.twitter.Twitter;
import cn.jiguang.share.wechat.Wechat;

public class JShareInterface {
    /** Error code given to every call: the platform account is not authorized. */
    public static final int ERROR_NOT_AUTHORIZED = 40009;

    public static void init(Context context, PlatformConfig config) {
    }

    /** The web sign-in flow is always "available", so callers reach their auth callbacks (which then fail). */
    public static boolean isClientValid(String platformName) {
        return true;
    }

    public static boolean isAuthorize(String platformName) {
        return false;
    }

    public static void getUserInfo(String platformName, AuthListener listener) {
        fail(platformName, Platform.ACTION_USER_INFO, listener);
    }

    public static void removeAuthorize(String platformName, AuthListener listener) {
        fail(platformName, Platform.ACTION_REMOVE_AUTHORIZING, listener);
    }

    public static void share(String platformName, ShareParams params, PlatformActionListener listener) {
        final Platform platform = platformOf(platformName);
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(platform, Platform.ACTION_SHARE, ERROR_NOT_AUTHORIZED,
                new Throwable(platformName + " is not authorized (share is not available here)")));
    }

    private static void fail(String platformName, int action, AuthListener listener) {
        final Platform platform = platformOf(platformName);
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(platform, action, ERROR_NOT_AUTHORIZED,
                new Throwable(platformName + " is not authorized")));
    }

    private static Platform platformOf(String name) {
        if (Wechat.Name.equals(name)) return new Wechat();
        if (Facebook.Name.equals(name)) return new Facebook();
        if (Twitter.Name.equals(name)) return new Twitter();
        return new Platform(String.valueOf(name));
    }
}
