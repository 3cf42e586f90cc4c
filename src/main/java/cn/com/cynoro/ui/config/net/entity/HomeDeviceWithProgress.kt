/*
 * Pairs a device with its adding progress and status.
 */
package cn.com.cynoro.ui.config.net.entity

import cn.com.cynoro.ui.config.net.constants.DeviceAddStatus

/**
 * Starts at progress 0 with DeviceAddStatus.Default; newDeviceInfo stays null until assigned.
 */
class HomeDeviceWithProgress(
    var deviceInfo: HomeDevice,
    var newDeviceInfo: HomeDevice? = null,
    var progress: Int = 0,
    var addStatus: DeviceAddStatus = DeviceAddStatus.Default
)
