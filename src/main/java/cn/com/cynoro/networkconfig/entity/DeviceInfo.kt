package cn.com.cynoro.networkconfig.entity

/**
 * 配网成功后设备回复的信息
 */
data class DeviceInfo(val productId: String?, val deviceId: String?)
