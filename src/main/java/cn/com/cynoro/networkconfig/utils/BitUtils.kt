package cn.com.cynoro.networkconfig.utils

object BitUtils {
    /** 判断字节 value 的第 index 位(从0开始，最低位为0)是否为1 */
    @JvmStatic
    fun checkBitValue(value: Byte, index: Int): Boolean = (value.toInt() shr index) and 0x01 == 1
}
