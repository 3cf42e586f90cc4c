package cn.com.cynoro.ui.home.events

/**
 * Describe: 移除设备
 */
class RemoveDeviceEvent {
}
