package cn.com.cynoro.networkconfig.manager

import cn.com.cynoro.log.ULog

import com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS
import com.inuker.bluetooth.library.connect.response.BleConnectResponse
import com.inuker.bluetooth.library.model.BleGattProfile

internal class ConnectBleDeviceResponse(private val mac: String) : BleConnectResponse {
    override fun onResponse(code: Int, data: BleGattProfile?) {
        ULog.d("connectBluetooth $mac, $code")
        if (code == REQUEST_SUCCESS) {
            ULog.d("连接蓝牙成功 $mac, $code")
        } else {
            ULog.d("连接蓝牙失败 $mac, $code")
        }
    }
}
