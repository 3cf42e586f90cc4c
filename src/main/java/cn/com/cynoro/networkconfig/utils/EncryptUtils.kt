/*
 * Encrypts and decrypts with the same call by XORing each byte with one key byte, since applying
 * it twice restores the input.
 */
package cn.com.cynoro.networkconfig.utils

object EncryptUtils {
    /** 每个字节与 key 异或（加密、解密相同） */
    @JvmStatic
    fun xor(data: ByteArray, key: Byte): ByteArray = ByteArray(data.size) { (data[it].toInt() xor key.toInt()).toByte() }
}
