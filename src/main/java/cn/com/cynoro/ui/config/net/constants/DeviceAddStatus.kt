/*
 * Four progress stages of adding a device, starting from Default.
 */
package cn.com.cynoro.ui.config.net.constants

/** 设备添加进度状态 */
enum class DeviceAddStatus {
    Default,
    Adding,
    Success,
    Failed
}
