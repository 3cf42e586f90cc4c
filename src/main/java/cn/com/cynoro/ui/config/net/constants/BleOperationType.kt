/*
 * Read by BleLightModelAttr.getOpCode, where Notify also identifies device reports.
 */
package cn.com.cynoro.ui.config.net.constants

/** 蓝牙灯控消息的操作类型，为操作码的高字节 */
enum class BleOperationType(val code: Int) {
    Write(0x01),
    Read(0x02),
    Notify(0x03)
}
