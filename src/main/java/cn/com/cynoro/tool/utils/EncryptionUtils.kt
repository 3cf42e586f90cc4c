/*
 * XORs all bytes into one check byte. Empty input gives 0.
 */
package cn.com.cynoro.tool.utils

object EncryptionUtils {
    /** 逐字节异或校验 */
    @JvmStatic
    fun xor(bytes: ByteArray): Byte {
        var r = 0
        for (b in bytes) r = r xor b.toInt()
        return r.toByte()
    }
}
