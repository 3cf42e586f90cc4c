// Stand-in for JPush's NotificationMessage (push service; not available here): only the field the app reads.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationExtras;
}
