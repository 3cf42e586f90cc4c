/*
 * Posted as the timeout for a write without response. If the shared flag is not yet true, it logs
 * the mac and value in hex and reports WRITE_RESULT_TIMEOUT.
 */
package cn.com.cynoro.ui.config.net.ble

import cn.com.cynoro.log.ULog
import cn.com.cynoro.tool.utils.HexUtils
import java.util.concurrent.atomic.AtomicReference

class WriteNoRespTimeout(
    private val hasCall: AtomicReference<Boolean?>,
    private val mac: String,
    private val value: ByteArray,
    private val callback: BleManager.WriteBleCallback?
) :
    Runnable {
    override fun run() {
        if (hasCall.get() != true) {
            ULog.d("$mac 写入超时,  value: ${HexUtils.byte2hex(value, true)}")
            // Setting the flag first makes a late WriteNoRespResponse report nothing.
            hasCall.set(true)
            callback?.onWriteResult(BleManager.WRITE_RESULT_TIMEOUT)
        }
    }
}
