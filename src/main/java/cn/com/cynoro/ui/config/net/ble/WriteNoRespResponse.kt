/*
 * Reports a write-without-response result to the callback. It shares the hasCall flag with
 * WriteNoRespTimeout, so the callback gets at most one of success, failure or timeout.
 */
package cn.com.cynoro.ui.config.net.ble

import com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS
import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import java.util.concurrent.atomic.AtomicReference

class WriteNoRespResponse(
    private val hasCall: AtomicReference<Boolean?>,
    private val callback: BleManager.WriteBleCallback?
) : BleWriteResponse {
    override fun onResponse(code: Int) {
        if (code == REQUEST_SUCCESS) {
            // A null flag counts as not yet reported, the same as false.
            if (hasCall.get() != true) {
                hasCall.set(true)
                callback?.onWriteResult(BleManager.WRITE_RESULT_SUCCESS)
            }
        } else {
            if (hasCall.get() != true) {
                hasCall.set(true)
                callback?.onWriteResult(BleManager.WRITE_RESULT_FAILED)
            }
        }
    }

}
