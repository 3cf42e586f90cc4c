/*
 * Reacts when a notification is opened: it logs the extras, parses the message with AppPushUtils
 * and passes any resulting PushInfo on for handling. Messages that do not parse are dropped.
 */
package cn.com.cynoro.ui.login.push

import android.content.Context
import cn.com.cynoro.log.ULog
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

/**
 * 极光推送回调：用户点击通知后，解析 PushInfo 并交给宿主打开对应页面
 */
class PushMessageReceiver : JPushMessageReceiver() {

    override fun onNotifyMessageOpened(context: Context, message: NotificationMessage) {
        ULog.d("onNotifyMessageOpened: ${message.notificationExtras}")
        val pushInfo = AppPushUtils.parsePushInfo(message) ?: return
        AppPushUtils.handlePushInfo(context, pushInfo)
    }
}
