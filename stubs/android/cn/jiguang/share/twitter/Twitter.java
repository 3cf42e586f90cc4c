// Stand-in for JShare's Twitter platform (share/sign-in SDK; not available here).
package cn.jiguang.share.twitter;

import cn.jiguang.share.android.api.Platform;

public class Twitter extends Platform {
    public static final String Name = "Twitter";

    public Twitter() {
        super(Name);
    }
}
