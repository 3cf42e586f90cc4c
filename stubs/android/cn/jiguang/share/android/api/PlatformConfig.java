// Stand-in for JShare's PlatformConfig (share/sign-in SDK; not available here): keys are accepted and unused.
package cn.jiguang.share.android.api;

public class PlatformConfig {
    public PlatformConfig setWechat(String appId, String appSecret) {
        return this;
    }

    public PlatformConfig setFacebook(String appId, String appName) {
        return this;
    }

    public PlatformConfig setTwitter(String consumerKey, String consumerSecret) {
        return this;
    }
}
