package cn.com.cynoro.ui.home.events

/**
 * Describe: 刷新设备列表
 */
class RefreshDeviceListEvent {
}
