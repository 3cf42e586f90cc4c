/*
 * Serializable BLE device record whose mutable fields are all nullable and default to null.
 */
package cn.com.cynoro.ui.config.net.ble.bean

import java.io.Serializable

data class AppBleDevice(
    var deviceId: String? = null,
    var deviceIcon: String? = null,
    var deviceName: String? = null,
    var onLineState: Int? = null,
    var macAddress: String? = null
) :
    Serializable
