// Stand-in for JShare's UserInfo (share/sign-in SDK; not available here). Never produced: sign-in never succeeds here.
package cn.jiguang.share.android.model;

public class UserInfo extends BaseResponseInfo {
    private String openid;
    private String name;
    private String imageUrl;
    private int gender;

    public String getOpenid() { return openid; }
    public String getName() { return name; }
    public String getImageUrl() { return imageUrl; }
    public int getGender() { return gender; }
}
