/*
 * Logs the result code of a notification-disabling request for one device and does nothing else.
 */
package cn.com.cynoro.networkconfig.manager

import cn.com.cynoro.log.ULog

import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse

internal class UnNotifyResponse(private val mac: String) : BleUnnotifyResponse {
    override fun onResponse(code: Int) {
        ULog.d("unNotify result, mac: $mac, code: $code")
    }
}
