// Stand-in for JShare's Facebook platform (share/sign-in SDK; not available here).
package cn.jiguang.share.facebook;

import cn.jiguang.share.android.api.Platform;

public class Facebook extends Platform {
    public static final String Name = "Facebook";

    public Facebook() {
        super(Name);
    }
}
