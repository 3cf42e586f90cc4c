/*
 * Serializable wrapper around one non-null PowerSwitch, which is serialized along with it.
 */
package cn.com.cynoro.iot.entity

import java.io.Serializable

data class PowerSwitchMetaMap(var powerSwitch: PowerSwitch) : Serializable
