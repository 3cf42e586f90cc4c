package cn.com.cynoro.ui.home.events

/**
 * Describe: 添加/归属设备 成功
 */
class OwnDeviceChangedEvent(val familyId: String) {
}
