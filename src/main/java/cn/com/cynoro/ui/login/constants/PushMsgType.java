/*
 * Pairs each push category with its lowercase msgType string, which getType returns.
 */
package cn.com.cynoro.ui.login.constants;

/**
 * 推送消息类型（PushInfo.msgType）：告警、家庭、通知
 */
public enum PushMsgType {
    Alert("alert"),
    Family("family"),
    Notification("notification");

    private final String type;

    PushMsgType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
