/*
 * Pairs each light attribute id with its payload size and builds two-byte opcodes from it, and
 * fromNotifyOpCode maps a received notify opcode back to its attribute.
 */
package cn.com.cynoro.ui.config.net.constants

/**
 * 蓝牙灯属性。操作码两字节：高字节为 [BleOperationType.code]，低字节为属性id；
 * 设备上报(及对读请求的回复)使用 Notify 操作码。
 * @param byteCount 属性数据的字节数（设备ID、产品ID为16字节ASCII）
 */
enum class BleLightModelAttr(private val attrId: Int, val byteCount: Int) {
    Power(0x01, 1),
    Brightness(0x02, 1),
    SceneMode(0x03, 1),
    RgbColor(0x04, 3),
    CreateTimerAction(0x10, 6),
    UpdateTimerAction(0x11, 6),
    DeleteTimerAction(0x12, 1),
    DeviceId(0x20, 16),
    ProductId(0x21, 16),
    GetStatusAction(0x30, 0);

    /**
     * Example: Brightness with Write gives 0x0102.
     */
    fun getOpCode(operationType: BleOperationType): Int = (operationType.code shl 8) or attrId

    companion object {
        /** 按上报的操作码(大端两字节)找属性 */
        fun fromNotifyOpCode(opCode: ByteArray): BleLightModelAttr? {
            if (opCode.size != 2) return null
            // Masking with 0xFF avoids sign extension; bytes 0x03 and 0x04 give 0x0304, which is
            // RgbColor.
            val code = ((opCode[0].toInt() and 0xFF) shl 8) or (opCode[1].toInt() and 0xFF)
            return values().firstOrNull { it.getOpCode(BleOperationType.Notify) == code }
        }
    }
}
