/*
 * Holds one device entry as a data class, so equality, hashing, copy and destructuring all follow
 * these constructor fields.
 */
package cn.com.cynoro.iot.entity

import java.io.Serializable

/**
 * Java serialization of an instance works only if a non-null metaMap is itself serializable;
 * shareId, gatewayDeviceId and gatewayProductId have no defaults and must always be passed.
 */
data class HomeDevice(
    var id: String? = null,
    var deviceId: String? = null,
    var deviceIcon: String? = null,
    var deviceName: String? = null,
    var onLineState: Int? = null,
    var familyId: String? = null,
    var productId: String? = null,
    var roomId: String? = null,
    var userId: String? = null,
    var networkConfigModel: String? = null,
    val mac: String? = null,
    var roomName: String? = null,
    var sort: Int? = null,
    var powerState: Int? = 0,//开关按钮状态
    var metaMap: PowerSwitchMetaMap? = null,
    var childrenNetworkType: String? = null,//子设备网络类型
    var deviceClassify: String? = null,//设备分类
    var parentDeviceId: String? = null,//父设备ID
    var parentProductId: String? = null,//父设备产品ID
    var networkType: String? = null,//模组网络连接类型
    var upgradeState: String? = null,//升级停止状态
    var deviceType: Int? = null,    //0:普通设备 1:分享设备 2:蓝牙设备
    var shareId: String?,
    var gatewayDeviceId: String?,
    var gatewayProductId: String?,
    var isUpdating: Boolean? = false,   //是否在更新中
    var isPowerOn: Boolean? = false, //开关中
) : Serializable {
    companion object {
        /**
         * Named codes for deviceType, matching the 0, 1 and 2 values noted beside that field.
         */
        const val DEVICETYPE_0 = 0
        const val DEVICETYPE_1 = 1
        const val DEVICETYPE_2 = 2
    }
}
