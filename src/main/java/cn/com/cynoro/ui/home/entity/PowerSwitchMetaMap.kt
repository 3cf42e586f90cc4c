/*
 * Serializable wrapper around one non-null PowerSwitch, which is itself Serializable, so nesting
 * serializes.
 */
package cn.com.cynoro.ui.home.entity

import java.io.Serializable

data class PowerSwitchMetaMap(
    var powerSwitch: PowerSwitch
):Serializable
