/*
 * Serializable holder for a device's online, power, brightness, scene, colour-temperature and
 * scene-colour attributes.
 */
package cn.com.cynoro.ui.rn.entity

import java.io.Serializable

data class DeviceAttrStatusInfo(
    var onlinestate: Int? = null,
    var powerstate: Int? = null,
    var Bright: Int? = null,
    var Scene: Int? = null,
    var colorTemperatureInKelvin: Int? = null,
    var SceneClolor: SceneClolor? = null) : Serializable {
}
