package cn.com.cynoro.ui.home.events

/**
 * Describe: 设备分享成功刷新共享列表事件
 */
class ShareDeviceChangedEvent {
}
