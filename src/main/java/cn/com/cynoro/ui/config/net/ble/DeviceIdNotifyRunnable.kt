/*
 * Builds a DeviceId package with the Notify operation from the manager's context and writes it to
 * the given mac through the manager's writeNoResp, reaching the manager via the status listener.
 */
package cn.com.cynoro.ui.config.net.ble

import cn.com.cynoro.tool.utils.HexUtils
import cn.com.cynoro.ui.config.net.constants.BleLightModelAttr
import cn.com.cynoro.ui.config.net.constants.BleOperationType

/**
 * 向设备发送设备ID通知指令
 */
internal class DeviceIdNotifyRunnable(
    private val listener: BleManagerConnectStatusListener,
    private val mac : String
) : Runnable{
    override fun run() {
        val dId = listener.manager.mContext?.let {
            BleDataUtils.getMsgPackage(
                it, BleLightModelAttr.DeviceId, BleOperationType.Notify, null, true
            )
        }
        listener.manager.writeNoResp(mac, HexUtils.hex2Bytes(dId?.hexStr))
    }
}
