/*
 * Logs the mac and result code when turning notifications off finishes, and does nothing else.
 */
package cn.com.cynoro.ui.config.net.ble

import cn.com.cynoro.log.ULog
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse

class UnNotifyResponse(private val mac: String): BleUnnotifyResponse {
    override fun onResponse(code: Int) {
        ULog.d("unNotify result, mac: $mac, code: $code")
    }
}
