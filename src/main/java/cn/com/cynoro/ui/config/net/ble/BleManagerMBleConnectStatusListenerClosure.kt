package cn.com.cynoro.ui.config.net.ble

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.log.ULog
import cn.com.cynoro.tool.utils.HexUtils
import cn.com.cynoro.ui.config.net.constants.BleLightModelAttr
import cn.com.cynoro.ui.config.net.constants.BleOperationType
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener

class BleManagerMBleConnectStatusListenerClosure(val manager: BleManager) : BleConnectStatusListener() {
    override fun onConnectStatusChanged(mac: String, status: Int) {
        if (status == 16) {
            ULog.d("$mac 设备已连接")

            manager.mConnectErrorCount[mac] = 0

            AppBleDevicesManager.getInstance().updateDeviceConnectState(mac, true)
            manager.mHandler.postDelayed(BleManagerMBleConnectStatusListenerOnConnectStatusChangedClosure1x1(this, mac), 1000L)

            //延迟1.2秒后，发送一次读取productId的请求
            manager.mHandler.postDelayed({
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
            manager.mBleClient.requestMtu(mac, 131) { code, data ->
                ULog.d("mtu回调为 data: $data, code: $code")
                if (code == 0) {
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
            cynoRoService.onDeviceConnectStatusChanged(mac, 1)

        } else if (status == 32) {
            ULog.d("$mac 设备已断开")

            manager.mConnectErrorCount[mac] = (manager.mConnectErrorCount[mac] ?: 0) + 1

            AppBleDevicesManager.getInstance().updateDeviceConnectState(mac, false)

            val cynoRoService = ArouterHelper.getInstance()
                .buildService(
                    manager.mContext,
                    "/cynoRoRN/RnUsacentService"
                ) as ICynoRoService
            cynoRoService.onDeviceConnectStatusChanged(mac, 0)
            manager.callEventListeners(mac, 3)

            //设备断开后，需要重连
            manager.mHandler.postDelayed({
                val count = manager.mConnectErrorCount[mac] ?: 0
                val connectStatus = manager.mBleClient.getConnectStatus(mac)
                if (!manager.mManualDisconnectDevices.contains(mac) && connectStatus != 2 && connectStatus != 1) {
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
