/*
 * A reset method with a sort key, network type, confirmation text and an ordered list of steps.
 */
package cn.com.cynoro.ui.config.net.entity

import java.io.Serializable

class DeviceResetWayInfo(var sortId: String?,var networkType:Int?,var ensureText:String?,var list: MutableList<DeviceResetStepInfo>?) :
    Serializable {
    /**
     * The cast widens networkType to Int? so the call goes to the primary constructor and not back
     * to this one.
     */
    constructor(sortId: String?, networkType: Int, diagramCaption: String?, stepList: MutableList<DeviceResetStepInfo>) : this(sortId, networkType as Int?, diagramCaption, stepList)
}
