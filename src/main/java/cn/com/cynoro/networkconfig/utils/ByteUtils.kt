/*
 * Byte helpers for packet and OTA handling. These cover slicing, joining and reversing arrays,
 * reading files, packing window bytes, decoding big-endian sizes and formatting versions. A window
 * byte holds a packet count in its high nibble and a sequence number in its low nibble. For
 * example, getCircularlyTransportableBytes(5, 3) gives 0x53, and getSeq("53") returns 3 while
 * getTotalFrame("53") returns 5.
 */
package cn.com.cynoro.networkconfig.utils

import java.io.File

object ByteUtils {
    /** 截取 [start, start + length) 的字节 */
    @JvmStatic
    fun subBytes(src: ByteArray, start: Int, length: Int): ByteArray = src.copyOfRange(start, start + length)

    /** 拼接两个字节数组 */
    @JvmStatic
    fun byteCat(first: ByteArray, second: ByteArray): ByteArray = first + second

    /** 字节倒序（大小端转换） */
    @JvmStatic
    fun changeBytesOrder(src: ByteArray): ByteArray = src.reversedArray()

    /** 读取文件全部字节，文件不存在时返回 null */
    @JvmStatic
    fun file2byte(file: File?): ByteArray? = if (file != null && file.isFile) file.readBytes() else null

    /**
     * OTA 数据帧的窗口字节：高4位为本轮可连续发送的包数，低4位为当前包序号
     */
    @JvmStatic
    fun getCircularlyTransportableBytes(maxPackageCount: Int, currentSeq: Int): Int =
        ((maxPackageCount and 0x0F) shl 4) or (currentSeq and 0x0F)

    /** 窗口字节(十六进制)中的包序号：低4位 */
    @JvmStatic
    fun getSeq(hex: String): Int = hex.toInt(16) and 0x0F

    /** 窗口字节(十六进制)中的本轮总包数：高4位 */
    @JvmStatic
    fun getTotalFrame(hex: String): Int = (hex.toInt(16) shr 4) and 0x0F

    /** 设备已收到的固件字节数（大端） */
    @JvmStatic
    fun getOTAFileByteSize(bytes: ByteArray): Int {
        var size = 0
        // Folds bytes in big-endian order, so [0x01, 0x02] gives 258. With more than 4 bytes, the
        // earliest bytes are shifted out of the Int.
        for (b in bytes) size = (size shl 8) or (b.toInt() and 0xFF)
        return size
    }

    /** 固件版本：每个字节一段，如 "010004" -> "1.0.4" */
    @JvmStatic
    fun getVersion(hex: String): String =
        hex.chunked(2).filter { it.length == 2 }.joinToString(".") { it.toInt(16).toString() }
}
