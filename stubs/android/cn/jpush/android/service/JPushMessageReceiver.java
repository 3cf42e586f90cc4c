// Stand-in for JPush's JPushMessageReceiver (push service; not available here): the base class of the app's push
// receiver, and deliverOpened(), which does what JPush's service does when the user opens one of its notifications.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    @Override
    public final void onReceive(Context context, Intent intent) {
    }

    public void onMessage(Context context, CustomMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    /**
     * The user opened a notification: JPush hands it to the receiver the app declares for RECEIVE_MESSAGE in its
     * manifest. Nothing is delivered while push is stopped (JPushInterface.stopPush, e.g. after logging out).
     */
    public static boolean deliverOpened(Context context, NotificationMessage message) {
        if (JPushInterface.isPushStopped(context)) return false;
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName());
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers.isEmpty()) return false;
        try {
            JPushMessageReceiver receiver = (JPushMessageReceiver) Class.forName(receivers.get(0).activityInfo.name)
                    .getDeclaredConstructor().newInstance();
            receiver.onNotifyMessageOpened(context, message);
            return true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
