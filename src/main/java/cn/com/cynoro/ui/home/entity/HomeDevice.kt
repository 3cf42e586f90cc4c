/*
 * Holds one home-screen device as a Serializable data class, so it can be stored in an Intent or
 * Bundle; equality and hashCode cover every constructor property, including the mutable ones.
 */
package cn.com.cynoro.ui.home.entity

import java.io.Serializable

/**
 * shareId is the only parameter without a default, so each caller must pass it, even as null; mac
 * is the only read-only property, while powerState, isUpdating and isPowerOn start as 0, false and
 * false.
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
    var powerState: Int? = 0,// 开关状态
    var metaMap: PowerSwitchMetaMap? = null,
    var childrenNetworkType: String? = null,//子设备通信方式
    var deviceClassify: String? = null,//设备类别
    var parentDeviceId: String? = null,//父设备id
    var parentProductId: String? = null,// 父设备产品id
    var networkType: String? = null,
    var upgradeState: String? = null,// 升级状态
    var deviceType: Int? = null,//设备分类
    var shareId: String?,
    var gatewayDeviceId: String? = null,
    var gatewayProductId: String? = null,
    var isUpdating: Boolean? = false,//是否是正在更新的设备
    var isPowerOn: Boolean?=false,
) : Serializable {

    /**
     * Compile-time Int constants 0, 1 and 2, inlined wherever they are used.
     */
    companion object {
        const val DEVICETYPE_0 = 0

        const val DEVICETYPE_1 = 1

        const val DEVICETYPE_2 = 2

    }
}
