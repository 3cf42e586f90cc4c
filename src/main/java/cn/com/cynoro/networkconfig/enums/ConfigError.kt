/*
 * Reasons network configuration can fail, each with a numeric code from 1 to 9 and a user-facing
 * message.
 */
package cn.com.cynoro.networkconfig.enums

/**
 * 配网失败原因
 */
enum class ConfigError(val code: Int, val msg: String) {
    SSIDEmpty(1, "wifi名称为空"),
    StartDuplicate(2, "配网任务已在进行中"),
    SocketError(3, "网络通信异常"),
    TimeOut(4, "配网超时"),
    WifiDataSendFailed(5, "wifi信息发送失败"),
    BLENotEnabled(6, "蓝牙未开启"),
    BLEConnectFailed(7, "蓝牙连接失败"),
    BLEDiscoverServiceFailed(8, "蓝牙服务发现失败"),
    BLEGetDeviceInfoFailed(9, "获取设备信息失败");
}
