package cn.com.cynoro.ui.home.events

/**
 * Describe: 设备布局样式发生变化
 */
class DeviceLayoutStyleChangedEvent {
}
