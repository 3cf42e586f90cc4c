/*
 * Maps offline and online to the integer values 0 and 1.
 */
package cn.com.cynoro.ui.config.net.constants

/** 设备在线状态 onLineState */
enum class DeviceStatus(val status: Int) {
    Offline(0),
    Online(1)
}
