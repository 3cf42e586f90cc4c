package cn.com.cynoro.networkconfig.enums

/**
 * 配网方式
 */
enum class UASActivatorMode {
    /** AirKiss 广播配网 */
    UASActivatorModeBroadcast,

    /** 设备热点(AP)配网 */
    UASActivatorModeHotspot,

    /** 蓝牙配网 */
    UASActivatorModeBLE
}
