/*
 * Wraps one non-null PowerSwitch as HomeDevice.metaMap; Serializable, so serializing a HomeDevice
 * does not fail.
 */
package cn.com.cynoro.ui.scene.entity

import java.io.Serializable

data class PowerSwitchMetaMap(
    var powerSwitch: PowerSwitch
) : Serializable
