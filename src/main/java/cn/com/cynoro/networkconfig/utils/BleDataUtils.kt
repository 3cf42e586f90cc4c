/*
 * Builds BLE network-configuration packets and parses the device's reply. getNetConfigMsgPackage
 * serializes the Wi-Fi details as JSON and splits the bytes into chunks that fit in maxLength
 * after a 4-byte header. It prefixes each chunk with that header and returns each packet as a hex
 * string. parseDeviceInfo reads the reply JSON into a DeviceInfo, with empty fields when parsing
 * fails.
 */
package cn.com.cynoro.networkconfig.utils

import android.content.Context
import cn.com.cynoro.networkconfig.entity.DeviceInfo
import cn.com.cynoro.tool.utils.HexUtils
import org.json.JSONObject

/**
 * 蓝牙配网数据包。每包格式（与设备回复相同）：
 * [0] bit4 是否加密  [1] 指令类型  [2] 分包(高4位最后一包序号，低4位当前包序号)  [3] 数据长度  [4..] 数据
 * 加密时数据与数据长度异或。手机发送 wifi 信息用指令 [CMD_NET_CONFIG]，数据为
 * {"ssid","password","token","version"} 的 JSON；设备回复指令 14，数据为 {"product_id","device_id"} 的 JSON。
 */
object BleDataUtils {
    const val CMD_NET_CONFIG = 13

    /**
     * 生成配网数据包（十六进制字符串列表）
     * @param maxLength 每包最大字节数（mtu - 3）
     */
    @JvmStatic
    fun getNetConfigMsgPackage(context: Context?, ssid: String, password: String?, token: String?, encrypt: Boolean, maxLength: Int): List<String> {
        val json = JSONObject()
        json.put("ssid", ssid)
        json.put("password", password ?: "")
        json.put("token", token ?: "")
        json.put("version", "1")
        val content = json.toString().toByteArray(Charsets.UTF_8)
        // For example, maxLength 20 leaves 16 payload bytes, so a 70-byte JSON gives 5 chunks.
        // maxLength must be above 4, because chunked rejects a size of 0 or less.
        val payloadMax = maxLength - 4
        val chunks = content.toList().chunked(payloadMax) { it.toByteArray() }
        // The packet fields hold 4 bits each, so at most 16 packets are possible. Anything longer
        // throws IllegalArgumentException.
        require(chunks.size <= 16) { "配网数据过长: ${content.size}" }
        val last = chunks.size - 1
        return chunks.mapIndexed { index, chunk ->
            val payload = if (encrypt) EncryptUtils.xor(chunk, chunk.size.toByte()) else chunk
            // The third byte packs the last index and the current index. With 5 chunks, packet 2
            // gets 0x42. When encrypting, the XOR key is the chunk's byte count.
            val head = byteArrayOf(
                (if (encrypt) 0x10 else 0x00).toByte(),
                CMD_NET_CONFIG.toByte(),
                ((last shl 4) or index).toByte(),
                payload.size.toByte()
            )
            HexUtils.byte2hex(head + payload)
        }
    }

    /** 解析设备回复的设备信息 */
    @JvmStatic
    fun parseDeviceInfo(payload: ByteArray): DeviceInfo = try {
        val json = JSONObject(String(payload, Charsets.UTF_8))
        // optString returns "" when a key is missing.
        DeviceInfo(json.optString("product_id"), json.optString("device_id"))
    } catch (e: Exception) {
        e.printStackTrace()
        DeviceInfo("", "")
    }
}
