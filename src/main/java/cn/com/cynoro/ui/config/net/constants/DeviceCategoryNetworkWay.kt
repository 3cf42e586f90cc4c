/*
 * Holds each configuration method's server token; note the lowercase zigbee among the capitalized
 * names.
 */
package cn.com.cynoro.ui.config.net.constants

/**
 * 设备分类支持的配网方式（服务端 networkConfigModel，多个用逗号分隔）
 */
enum class DeviceCategoryNetworkWay(val way: String) {
    SmartConfig("SmartConfig"),
    APConfig("AP"),
    BLEConfig("BLE"),
    BlueToothConfig("BlueTooth"),
    ZigBeeConfig("zigbee")
}
