/*
 * Holds a Bundle plus an add-device-flow flag that defaults to false.
 */
package cn.com.cynoro.ui.home.events

import android.os.Bundle
import java.io.Serializable

class BindDeviceSuccessEvent(
    var bundle: Bundle,
    /**
     * 是否是添加设备流程
     */
    var isAddDevice: Boolean = false,
): Serializable
