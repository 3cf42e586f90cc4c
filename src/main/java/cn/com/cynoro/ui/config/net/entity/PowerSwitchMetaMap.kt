/*
 * Serializable wrapper around one non-null PowerSwitch, which must itself stay Serializable.
 */
package cn.com.cynoro.ui.config.net.entity

import java.io.Serializable

data class PowerSwitchMetaMap(var powerSwitch: PowerSwitch) : Serializable
