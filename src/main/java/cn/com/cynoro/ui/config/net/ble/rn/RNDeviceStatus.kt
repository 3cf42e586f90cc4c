/*
 * Serializable pairing of a device MAC string with its attribute status, which may be null.
 */
package cn.com.cynoro.ui.config.net.ble.rn

import cn.com.cynoro.ui.config.net.ble.bean.DeviceAttrStatusInfo
import java.io.Serializable

data class RNDeviceStatus(var mac: String,
                          var  attrs: DeviceAttrStatusInfo?) : Serializable
