// Stand-in for JShare's PlatformActionListener (share callbacks; share/sign-in SDK not available here).
package cn.jiguang.share.android.api;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> data);

    void onError(Platform platform, int action, int errorCode, Throwable error);

    void onCancel(Platform platform, int action);
}
