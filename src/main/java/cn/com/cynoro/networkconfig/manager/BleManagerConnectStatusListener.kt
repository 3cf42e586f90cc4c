/*
 * Handles connection state changes for devices managed by a BleManager, reading and writing the
 * manager's shared per-MAC maps. On connect it enables notifications, resets the device's error
 * count, informs every registered IOTACallback, and requests the manager's MTU. On disconnect it
 * informs callbacks, resets OTA data, counts the disconnect, raises the disconnected event, and
 * schedules one reconnect attempt three seconds later.
 */
package cn.com.cynoro.networkconfig.manager

import cn.com.cynoro.log.ULog

import com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS
import com.inuker.bluetooth.library.Constants.STATUS_CONNECTED
import com.inuker.bluetooth.library.Constants.STATUS_DEVICE_CONNECTED
import com.inuker.bluetooth.library.Constants.STATUS_DEVICE_CONNECTING
import com.inuker.bluetooth.library.Constants.STATUS_DISCONNECTED
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener
import com.inuker.bluetooth.library.connect.response.BleMtuResponse

class BleManagerConnectStatusListener(private val manager: BleManager) :
    BleConnectStatusListener() {
    override fun onConnectStatusChanged(mac: String, status: Int) {
        if (status == STATUS_CONNECTED) {
            ULog.d("$mac 设备已连接")
            manager.openNotify(mac)
            // Resetting to 0 makes the count restart after each successful connection, so the next
            // disconnect records 1.
            manager.mConnectErrorCount.put(mac, 0)
            manager.mIOTACallbacks.entries.forEach { iota ->
                iota.value.forEach {
                    it.onConnect(mac)
                }
            }
            // The MTU result arrives later and separately; callbacks hear about it only when the
            // request succeeds.
            manager.mBleClient.requestMtu(mac, BleManager.MTU, object : BleMtuResponse {
                override fun onResponse(code: Int, data: Int?) {
                    ULog.d("mtu回调为 data: $data, code: $code")
                    if (code == REQUEST_SUCCESS) {
                        ULog.d("$mac 最终mtu为 $data")
                        manager.mIOTACallbacks.entries.forEach { iota ->
                            iota.value.forEach {
                                // A null MTU value is passed on as 0.
                                it.onMTUResultSuccess(mac, data ?: 0)
                            }
                        }
                    }
                }
            })
        } else if (status == STATUS_DISCONNECTED) {
            manager.mIOTACallbacks.entries.forEach { iota ->
                iota.value.forEach {
                    // The flag tells callbacks whether this MAC is in the manual-disconnect set at
                    // the moment of disconnection.
                    it.onDisconnected(mac, manager.mManualDisconnectDevices.contains(mac))
                }
            }
            ULog.d("$mac 设备已断开")
            manager.resetOtaData()
            // 蓝牙断开连接后，进行reconnect重连
            val connectTimes = manager.mConnectErrorCount[mac] ?: 0
            // Example: a device that has never failed goes from 0 to 1 and then to 2 on the next
            // disconnect without a successful connect in between.
            manager.mConnectErrorCount.put(mac, connectTimes + 1)
            manager.callEventListeners(mac, BleManager.EVENT_TYPE_DISCONNECTED)
            // The check runs after the 3000 ms delay, so it sees the state at that moment and not
            // at the disconnect.
            manager.mHandler.postDelayed({
                val times = manager.mConnectErrorCount[mac] ?: 0
                // 手动断开、已连接或连接中时不重连
                val connectStatus = manager.mBleClient.getConnectStatus(mac)
                // A manual disconnect, or a connection that is already made or in progress, skips
                // the retry so no second connect starts.
                if (manager.mManualDisconnectDevices.contains(mac)
                    || connectStatus == STATUS_DEVICE_CONNECTED || connectStatus == STATUS_DEVICE_CONNECTING
                ) {
                    ULog.d("断开不重连。。$mac")
                    return@postDelayed
                } else {
                    ULog.d("开始第{$times}次重连。。$mac")
                    manager.connectBleDevice(mac)
                }
            }, 3000)
        }
    }
}
