// Stand-in for JPush's CustomMessage (push service; not available here): only the field the app reads.
package cn.jpush.android.api;

public class CustomMessage {
    public String extra;
}
