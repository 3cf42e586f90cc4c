// Stand-in for JShare's BaseResponseInfo (share/sign-in SDK; not available here).
package cn.jiguang.share.android.model;

public class BaseResponseInfo {
    protected String originData;

    public String getOriginData() {
        return originData;
    }
}
