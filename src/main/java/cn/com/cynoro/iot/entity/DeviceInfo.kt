package cn.com.cynoro.iot.entity

/**
 * 设备列表的信息
 */
data class DeviceInfo(val productID: String?, val deviceID: String?, val deviceListType: String?, val deviceListId: String?, val bridgeData: BridgeData? = null)
