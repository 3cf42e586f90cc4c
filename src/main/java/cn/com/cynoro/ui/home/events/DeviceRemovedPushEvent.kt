package cn.com.cynoro.ui.home.events

/**
 * 推送通知：设备已被移除
 */
class DeviceRemovedPushEvent(var deviceId: String)
