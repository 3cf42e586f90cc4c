package cn.com.cynoro.ui.scene.entity

import java.io.Serializable

/**
 * 设备信息
 */
data class HomeDevice(
    var id: String? = null, //生成的唯一id
    var deviceId: String? = null,//设备deviceId
    var deviceIcon: String? = null,//设备图标
    var deviceName: String? = null,//设备别名
    var onLineState: Int? = null,//设备在线状态 [0:离线 1:在线]
    var familyId: String? = null,//家庭id
    var productId: String? = null,//产品识别码
    var roomId: String? = null,//房间Id
    var userId: String? = null,//拥有者id
    var networkConfigModel: String? = null,//配网类型（AP  手机与设备通过wifi直连 SmartConfig 设备与手机通过airkiss指向配网 Scan 不需要配网 扫描配网 Multilink 网关配网）
    val mac: String? = null,//设备mac值
    var roomName: String? = null,//房间名称
    var sort: Int? = null,//设备在房间和家页面的排序
    var powerState: Int? = 0,//设备开关状态 0:关 1:开
    var metaMap: PowerSwitchMetaMap? = null,//设备开关名称
    var childrenNetworkType: String? = null,//子设备与网关连接的类别[情景智能插座(Wifi) Wifi(wifi连接) AEThernet(网线连接) SzWifi(智慧派Wifi) ZigBee(zigbee连接) GprsNetWork(GPRS连接) Other(其他连接)]
    var deviceClassify: String? = null,//设备分类
    var parentDeviceId: String? = null,//网关设备deviceId
    var parentProductId: String? = null,//父设备的id为源(网关id或网桥id)
    var networkType: String? = null,//设备和网关的连接方式
    var upgradeState: String? = null,//升级状态 -1 设备固件升级失败 0: 固件升级中 1: 有新固件 2:没有新固件
    var gatewayDeviceId: String? = null,//网关deviceId
    var gatewayProductId: String? = null,//网关product（决定子设备的标识）
    var isUpdating: Boolean? = false,//设备是否正在升级
    var isPowerOn: Boolean? = false,//该设备的开关状态
    var deviceType: Int? = null//设备是否是子设备 0为网关  1，2，3为子设备
) : Serializable
