/*
 * Describes one device as a data class whose properties are all nullable and defaulted, so a
 * record can be built from any subset of fields. The gateway-related fields sit between the marker
 * comments. Serializable lets instances go through Java serialization as long as
 * PowerSwitchMetaMap does too.
 */
package cn.com.cynoro.ui.config.net.entity

import java.io.Serializable

/**
 * Only mac is read-only. powerState, isUpdating and isPowerOn default to 0 or false rather than
 * null. Generated equals, hashCode and copy cover every listed property.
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
    var powerState: Int? = 0,
    var metaMap: PowerSwitchMetaMap? = null,
    //---网关设备字段---
    var childrenNetworkType:String? = null, //子设备类型
    var deviceClassify:String? = null,  //子设备大类
    var parentDeviceId:String? = null,  //父设备，即网关设备
    var parentProductId:String? = null,  //父设备的productId
    var networkType: String? = null,  //网络类型
    var upgradeState:String? = null,    //升级状态
    var deviceType: Int? = null, // 设备类型
    var gatewayDeviceId: String? = null,// 网关id
    var gatewayProductId: String? = null, // 网关productId
    //---网关设备字段---
    var isUpdating: Boolean? = false,  //是否升级中

    //是否开启
    var isPowerOn:Boolean? = false
) : Serializable
