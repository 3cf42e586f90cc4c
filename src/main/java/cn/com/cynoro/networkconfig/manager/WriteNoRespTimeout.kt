/*
 * Timeout runnable for a write, sharing its flag with WriteNoRespResponse.
 */
package cn.com.cynoro.networkconfig.manager

import cn.com.cynoro.log.ULog
import cn.com.cynoro.tool.utils.HexUtils

import kotlin.jvm.internal.Ref

internal class WriteNoRespTimeout(
    private val hasCall: Ref.BooleanRef,
    private val mac: String,
    private val value: ByteArray,
    private val callback: BleManager.WriteBleCallback?
) : Runnable {
    override fun run() {
        // Only a write with no response yet is logged as timed out and reported. Setting the flag
        // stops a late response from reporting a second result.
        if (!hasCall.element) {
            ULog.d(mac + " 写入超时,  value: " + HexUtils.byte2hex(value, true))
            hasCall.element = true
            if (callback == null) {
                return
            }
            callback.onWriteResult(BleManager.WRITE_RESULT_TIMEOUT)
        }
    }
}
