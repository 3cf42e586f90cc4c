/*
 * Handles connect status changes from the Bluetooth library for one BleManager, and ignores any
 * status other than connected or disconnected. On connect it resets the mac's error count and
 * marks the device connected. It schedules a device id runnable at 1 s and a ProductId read at 1.2
 * s, requests the MTU, opens notifications in the MTU callback, and reports 1 to a routed service.
 * On disconnect it raises the error count, marks the device disconnected, reports 0 and fires the
 * disconnect event. After 3 s it reconnects unless the mac was disconnected by hand or is already
 * connected or connecting.
 */
package cn.com.cynoro.ui.config.net.ble

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.log.ULog
import cn.com.cynoro.tool.utils.HexUtils
import cn.com.cynoro.ui.config.net.constants.BleLightModelAttr
import cn.com.cynoro.ui.config.net.constants.BleOperationType
import com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS
import com.inuker.bluetooth.library.Constants.STATUS_CONNECTED
import com.inuker.bluetooth.library.Constants.STATUS_DEVICE_CONNECTED
import com.inuker.bluetooth.library.Constants.STATUS_DEVICE_CONNECTING
import com.inuker.bluetooth.library.Constants.STATUS_DISCONNECTED
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener

class BleManagerConnectStatusListener(val manager: BleManager) : BleConnectStatusListener() {
    override fun onConnectStatusChanged(mac: String, status: Int) {
        if (status == STATUS_CONNECTED) {
            ULog.d("$mac 设备已连接")

            // Reset so the reconnect log, which prints this count as the attempt number, starts
            // again from 1 after the next disconnect.
            manager.mConnectErrorCount[mac] = 0

            AppBleDevicesManager.getInstance().updateDeviceConnectState(mac, true)
            // Runs 1000 ms after connect, 200 ms before the ProductId read posted below.
            manager.mHandler.postDelayed(DeviceIdNotifyRunnable(this, mac), 1000L)

            //延迟1.2秒后，发送一次读取productId的请求
            manager.mHandler.postDelayed({
                // getMsgPackage builds the read packet as a hex string, which is turned into bytes
                // for a write without response.
                val value =
                    HexUtils.hex2Bytes(
                        manager.mContext?.let {
                            BleDataUtils.getMsgPackage(
                                it,
                                BleLightModelAttr.ProductId,
                                BleOperationType.Read,
                                null,
                                true
                            )
                        }?.hexStr
                    )

                manager.writeNoResp(mac, value)
            }, 1200L)

            //请求mtu
            manager.mBleClient.requestMtu(mac, BleManager.MTU) { code, data ->
                ULog.d("mtu回调为 data: $data, code: $code")
                // A failed MTU request is only logged; notifications are opened either way.
                if (code == REQUEST_SUCCESS) {
                    ULog.d("$mac 最终mtu为 $data")
                }

                //开启通知
                manager.openNotify(mac)
            }

            val cynoRoService = ArouterHelper.getInstance()
                .buildService(
                    manager.mContext,
                    "/cynoRoRN/RnUsacentService"
                ) as ICynoRoService
            // 1 reports connected; the disconnect branch reports 0.
            cynoRoService.onDeviceConnectStatusChanged(mac, 1)

        } else if (status == STATUS_DISCONNECTED) {
            ULog.d("$mac 设备已断开")

            // An absent key counts as 0, so the first disconnect stores 1 and the reconnect logs
            // attempt 1.
            manager.mConnectErrorCount[mac] = (manager.mConnectErrorCount[mac] ?: 0) + 1

            AppBleDevicesManager.getInstance().updateDeviceConnectState(mac, false)

            val cynoRoService = ArouterHelper.getInstance()
                .buildService(
                    manager.mContext,
                    "/cynoRoRN/RnUsacentService"
                ) as ICynoRoService
            cynoRoService.onDeviceConnectStatusChanged(mac, 0)
            manager.callEventListeners(mac, BleManager.EVENT_TYPE_DISCONNECTED)

            //设备断开后，需要重连
            manager.mHandler.postDelayed({
                // The count and status are read when the delay ends, so they reflect any changes
                // during the 3 s wait.
                val count = manager.mConnectErrorCount[mac] ?: 0
                val connectStatus = manager.mBleClient.getConnectStatus(mac)
                // Skipping when the device is connected or connecting avoids a second connect if
                // it came back during the delay.
                if (!manager.mManualDisconnectDevices.contains(mac) && connectStatus != STATUS_DEVICE_CONNECTED && connectStatus != STATUS_DEVICE_CONNECTING) {
                    ULog.d("开始第{$count}次重连。。$mac")
                    manager.connectBleDevice(mac)
                } else {
                    ULog.d(
                        "断开不重连。。$mac, curMac: ${AppBleDevicesManager.getInstance().getCurrentDevice()}," +
                                "connectStatus: $connectStatus, manualDisconnect: ${manager.mManualDisconnectDevices.contains(
                                    mac
                                )}"
                    )
                }
            }, 3000L)
        }
    }
}
