package cn.com.cynoro.ui.rn.event

/**
 * 推送通知：设备已被移除（正在打开该设备面板时关闭面板）
 */
class DeviceRemovedPushEvent(var deviceId: String)
