/*
 * Parses a raw advertising record into a map from manufacturer id to that manufacturer's payload.
 * It walks length, type and data structures one after another and stops at a zero length or at a
 * structure that would run past the end of the array.
 */
package cn.com.cynoro.networkconfig.utils

import android.util.SparseArray

/**
 * 解析蓝牙广播包(AD 结构：长度、类型、数据)中的厂商自定义数据
 */
class ScanRecordUtil private constructor(
    /** 厂商ID(小端两字节) -> 厂商数据 */
    val manufacturerSpecificData: SparseArray<ByteArray>
) {

    fun getManufacturerSpecificData(manufacturerId: Int): ByteArray? = manufacturerSpecificData.get(manufacturerId)

    companion object {
        private const val DATA_TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF

        @JvmStatic
        fun parseFromBytes(scanRecord: ByteArray?): ScanRecordUtil {
            val data = SparseArray<ByteArray>()
            if (scanRecord != null) {
                var pos = 0
                while (pos < scanRecord.size) {
                    val length = scanRecord[pos++].toInt() and 0xFF
                    // The length counts the type byte plus the data that follows it. A zero length
                    // marks padding at the end of the record.
                    if (length == 0 || pos + length > scanRecord.size) break
                    val type = scanRecord[pos].toInt() and 0xFF
                    if (type == DATA_TYPE_MANUFACTURER_SPECIFIC_DATA && length >= 3) {
                        // The id is the two bytes after the type, low byte first. For example,
                        // bytes 0x4C then 0x00 give id 0x004C.
                        val id = ((scanRecord[pos + 2].toInt() and 0xFF) shl 8) or (scanRecord[pos + 1].toInt() and 0xFF)
                        // The payload leaves out the type and id bytes. A later structure with the
                        // same id replaces the earlier payload.
                        data.put(id, scanRecord.copyOfRange(pos + 3, pos + length))
                    }
                    pos += length
                }
            }
            return ScanRecordUtil(data)
        }
    }
}
