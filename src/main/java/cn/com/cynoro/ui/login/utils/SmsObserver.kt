/*
 * Watches the SMS content provider and, on each change notification not for the raw URI, reads the
 * newest unread inbox message. It takes the first six consecutive digits in that message's body
 * and sends them to the handler as a CaptchaInputActivity.MSG_RECEIVED_CODE message. The same
 * handler is passed to ContentObserver, so callbacks run on its thread.
 */
package cn.com.cynoro.ui.login.utils

import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.util.Log

import cn.com.cynoro.ui.login.activity.CaptchaInputActivity

import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * 类说明：短信监听辅助工具类
 */
class SmsObserver(val context: Context, var handler: Handler?) :
    ContentObserver(handler) {

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
    }

    val TAG: String = "SmsObserver"
    //查询短信时读取的列
    val PROJECTION: Array<String> =
        arrayOf("_id", "address", "body", "date")

    override fun onChange(selfChange: Boolean, uri: Uri?) {
        super.onChange(selfChange, uri)
        // A null uri becomes the string "null" here, so it still leads to a query.
        if (uri.toString() == "content://sms/raw") {
            return
        }
        getValideCode()
    }

    private fun getValideCode() {
        val uri = Uri.parse("content://sms/inbox")
        val cursor: Cursor? = context.contentResolver.query(
            uri,
            PROJECTION,
            "read=?",
            arrayOf("0"),
            "date DESC"
        )

        if (cursor != null && cursor.moveToFirst()) {
            // 获取短信内容
            val num: String? = cursor.getString(cursor.getColumnIndex("address"))
            val body: String? = cursor.getString(cursor.getColumnIndex("body"))
            Log.d(TAG, "getValideCode() from: $num")

            // 提取验证码
            val pattern: Pattern = Pattern.compile("(\\d{6})")
            // The first run of six digits wins: a body of "code 1234567" yields "123456".
            val matcher: Matcher = pattern.matcher(body)
            if (matcher.find()) {
                val code: String = matcher.group(0)
                // When handler is null, no message is sent and the code is dropped.
                val message: Message? = handler?.obtainMessage(CaptchaInputActivity.MSG_RECEIVED_CODE, code)
                if (message != null) {
                    message.sendToTarget()
                }
            }
        }

        // Closed whether or not a row was found.
        cursor?.close()
    }
}
