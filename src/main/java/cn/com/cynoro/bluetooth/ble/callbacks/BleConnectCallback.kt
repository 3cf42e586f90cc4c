/*
 * Stages of a BLE connection as BluetoothClientManager reports them, from link-up through
 * discovery to readiness after MTU negotiation.
 */
package cn.com.cynoro.bluetooth.ble.callbacks

import android.bluetooth.BluetoothGatt

/** 蓝牙连接回调 */
interface BleConnectCallback {
    /** 已连接，开始发现服务 */
    fun onConnect()

    /** 连接失败或连接断开 */
    fun onConnectFail()

    /** 找不到约定的服务 */
    fun onBluetoothServiceDiscoveryError()

    /** 服务发现、通知开启、mtu 协商完成，可以收发数据 */
    fun onBluetoothPairingSuccess()

    fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int)
}
