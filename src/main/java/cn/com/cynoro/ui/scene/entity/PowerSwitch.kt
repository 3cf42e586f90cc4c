/*
 * Holds three nullable strings; Serializable, so a HomeDevice containing it through
 * PowerSwitchMetaMap can be serialized.
 */
package cn.com.cynoro.ui.scene.entity

import java.io.Serializable

data class PowerSwitch(
    var close: String?,
    var name: String?,
    var open: String?
) : Serializable
