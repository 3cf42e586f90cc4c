/*
 * One reset step made of a guide URL, an image resource id and caption text.
 */
package cn.com.cynoro.ui.config.net.entity

import java.io.Serializable

class DeviceResetStepInfo(
    var guideUrl: String?,
    var imgResId: Int? = 0, var copywritingBeaner: String?
) : Serializable {
    /**
     * Text-and-icon form, where guideUrl stays null and the arguments are reordered.
     */
    constructor(stepText: String?, stepIcon: Int) : this(null, stepIcon, stepText)
}
