package cn.com.cynoro.ui.config.net.entity

import java.io.Serializable

/**
 * 设备激活状态查询结果
 * @param activeState 激活状态，见 DeviceActiveState
 */
data class DeviceActiveResult(
    var activeState: String? = null,
    var id: String? = null,
    var deviceIcon: String? = null,
    var deviceName: String? = null,
    var productName: String? = null
) : Serializable
