package cn.com.cynoro.networkconfig.utils

import java.io.File

/**
 * 蓝牙 OTA 指令。帧格式（与设备回复相同）：
 * [0] 消息id(低4位)  [1] 指令  [2] 窗口字节(高4位本轮包数，低4位包序号)  [3] 数据长度  [4..] 数据
 *
 * 0x20 查询固件版本          -> 设备回复 0x21：[FF] 不支持，否则 [00][版本各段]
 * 0x22 请求升级              -> 设备回复 0x23：[1允许/0拒绝][保留3字节][本轮最大包序号]
 * 0x2F 固件数据(frameLength) -> 设备回复 0x24：[窗口字节][已收到字节数(4字节大端)]
 * 0x25 数据发送完毕          -> 设备回复 0x26：[1成功/0失败]
 */
object OtaCmdUtl {

    /** 查询固件版本 */
    @JvmStatic
    fun get0x20Cmd(msgId: Int): ByteArray = frame(msgId, 0x20, 0, ByteArray(0))

    /**
     * 请求升级
     * 数据：[升级标识][版本各段(3字节)][固件大小(4字节大端)]
     */
    @JvmStatic
    fun get0x22Cmd(msgId: Int, otaVersion: String, firmwarePath: String, upgradeIdentification: Int): ByteArray {
        val version = otaVersion.split(".").map { (it.toIntOrNull() ?: 0).toByte() }.toByteArray()
        val data = byteArrayOf(upgradeIdentification.toByte()) + version + int2Bytes(File(firmwarePath).length().toInt())
        return frame(msgId, 0x22, 0, data)
    }

    /**
     * 固件数据包
     * @param seqByte 窗口字节，见 [ByteUtils.getCircularlyTransportableBytes]
     * @param frameIndex 第几包，数据为固件的 [frameIndex * frameLength, (frameIndex + 1) * frameLength)
     */
    @JvmStatic
    fun get0x2FCmd(path: String, seqByte: Int, frameLength: Int, frameIndex: Int, currentSeq: Int, fileBytes: ByteArray?): ByteArray {
        val bytes = fileBytes ?: ByteUtils.file2byte(File(path)) ?: ByteArray(0)
        val start = (frameIndex * frameLength).coerceIn(0, bytes.size)
        val end = (start + frameLength).coerceAtMost(bytes.size)
        return frame(currentSeq, 0x2F, seqByte, bytes.copyOfRange(start, end))
    }

    /** 数据发送完毕，数据为固件总大小(4字节大端) */
    @JvmStatic
    fun get0x25Cmd(fileSize: Int, msgId: Int): ByteArray = frame(msgId, 0x25, 0, int2Bytes(fileSize))

    private fun frame(msgId: Int, cmd: Int, seqByte: Int, data: ByteArray): ByteArray =
        byteArrayOf((msgId and 0x0F).toByte(), cmd.toByte(), seqByte.toByte(), data.size.toByte()) + data

    private fun int2Bytes(value: Int): ByteArray =
        byteArrayOf((value ushr 24).toByte(), (value ushr 16).toByte(), (value ushr 8).toByte(), value.toByte())
}
