/*
 * Reports a write result to an optional callback at most once. A BooleanRef flag is shared with
 * WriteNoRespTimeout, so whichever of the response or the timeout runs first decides the result
 * and the other does nothing.
 */
package cn.com.cynoro.networkconfig.manager

import com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS
import com.inuker.bluetooth.library.connect.response.BleWriteResponse

import kotlin.jvm.internal.Ref

internal class WriteNoRespResponse(
    private val hasCall: Ref.BooleanRef,
    private val callback: BleManager.WriteBleCallback?
) : BleWriteResponse {
    override fun onResponse(code: Int) {
        if (code == REQUEST_SUCCESS) {
            if (!hasCall.element) {
                // The flag is set before the null check, so a later timeout stays silent even when
                // no callback was given.
                hasCall.element = true
                if (callback == null) {
                    return
                }
                callback.onWriteResult(BleManager.WRITE_RESULT_SUCCESS)
            }
        } else if (!hasCall.element) {
            hasCall.element = true
            if (callback == null) {
                return
            }
            callback.onWriteResult(BleManager.WRITE_RESULT_FAILED)
        }
    }
}
