package cn.com.cynoro.ui.config.net.ble

import com.inuker.bluetooth.library.connect.response.BleWriteResponse
import java.util.concurrent.atomic.AtomicReference

class BleManagerWriteNoRespClosure2(
    private val hasCall: AtomicReference<Boolean?>,
    private val callback: BleManager.WriteBleCallback?
) : BleWriteResponse {
    override fun onResponse(code: Int) {
        if (code == 0) {
            if (hasCall.get() != true) {
                hasCall.set(true)
                callback?.onWriteResult(1)
            }
        } else {
            if (hasCall.get() != true) {
                hasCall.set(true)
                callback?.onWriteResult(2)
            }
        }
    }

}
