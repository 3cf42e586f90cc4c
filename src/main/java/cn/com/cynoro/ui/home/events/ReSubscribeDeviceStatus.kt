package cn.com.cynoro.ui.home.events

/**
 * Describe: 重新订阅设备状态
 */
class ReSubscribeDeviceStatus {
}
