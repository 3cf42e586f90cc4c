/*
 * Handles the result of a connect request for one MAC address.
 */
package cn.com.cynoro.networkconfig.manager

import cn.com.cynoro.log.ULog

import com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS
import com.inuker.bluetooth.library.connect.response.BleConnectResponse
import com.inuker.bluetooth.library.model.BleGattProfile

internal class ConnectBleDeviceResponse(private val mac: String) : BleConnectResponse {
    override fun onResponse(code: Int, data: BleGattProfile?) {
        ULog.d("connectBluetooth $mac, $code")
        // Every registered IOTACallback, across all keys, hears the result, which is success only
        // when the code is REQUEST_SUCCESS. After that, one event listener call reports either a
        // connected or a connect-failed event.
        BleManager.getInstance().mIOTACallbacks.values.forEach { list -> list.forEach { it.onCurrentDevice(mac, code == REQUEST_SUCCESS) } }
        BleManager.getInstance().callEventListeners(mac, if (code == REQUEST_SUCCESS) BleManager.EVENT_TYPE_CONNECTED else BleManager.EVENT_TYPE_CONNECT_FAILED)
        if (code == REQUEST_SUCCESS) {
            ULog.d("连接蓝牙成功 $mac, $code")
        } else {
            ULog.d("连接蓝牙失败 $mac, $code")
        }
    }
}
