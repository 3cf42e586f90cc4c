// Stands in for a Bluetooth-direct device (a Cynoro BLE lamp): it advertises through Robolectric's Bluetooth shadows
// (complete local name + manufacturer data 0x584A, what AllFoundDevicesActivity filters on) and answers, through the
// BluetoothKit stand-in (BluetoothClient.registerDevice), two protocols:
// - the lamp frames of ui/config/net/ble/BleDataUtils on service FFB0, write FFB1 -> notify FFB2:
//   "JX" msgId opcode(LE: attr id, operation) seg data xor; reads of DeviceId / ProductId / status and writes of
//   power / brightness are answered with Notify frames (data as parseAttrResult reads it);
// - the OTA frames of networkconfig/utils/OtaCmdUtl on write FFB4 -> notify FFB5: 0x20 version -> 0x21,
//   0x22 upgrade request (allowed only for a newer version) -> 0x23 with its window, 0x2F data frames (in order, per
//   window) -> 0x24 at each window's end with the bytes received, 0x25 done -> 0x26 result; a full image of the
//   announced size makes the announced version the device's own.
package cn.com.cynoro.host

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import com.inuker.bluetooth.library.BluetoothClient
import com.inuker.bluetooth.library.DeviceSim
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.util.UUID

class BleLamp(
    val mac: String, val name: String, val deviceId: String, val productId: String, var version: String = "1.0.3",
) : DeviceSim {
    var power = 0
    var bright = 50
    val otaFrames = mutableListOf<ByteArray>()   // every 0x2F frame received, as sent
    private var announced: ByteArray? = null      // version bytes of the accepted upgrade
    private var announcedSize = 0
    private val image = ByteArrayOutputStream()
    private var expectedSeq = 0

    /** In range: advertises and accepts connections. */
    fun nearby(): BleLamp = advertise().also { BluetoothClient.registerDevice(mac, this) }

    /** Advertises only (a device that refuses connections). */
    fun advertise(): BleLamp {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val device = adapter.getRemoteDevice(mac)
        shadowOf(device).setName(name)
        val n = name.toByteArray()
        val record = byteArrayOf(2, 0x01, 0x06, (n.size + 1).toByte(), 0x09) + n +
            byteArrayOf(7, 0xFF.toByte(), 0x4A, 0x58, 0x01, 0x00, 0x00, 0x00)
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0L))
        return this
    }

    fun goAway() = BluetoothClient.unregisterDevice(mac)

    val received: ByteArray get() = image.toByteArray()

    override fun notifyCharacter(service: UUID, writtenCharacter: UUID): UUID = uuid(if (writtenCharacter == uuid("FFB4")) "FFB5" else "FFB2")

    override fun onWrite(service: UUID, character: UUID, value: ByteArray): List<ByteArray> =
        if (character == uuid("FFB4")) ota(value) else lamp(value)

    private fun lamp(v: ByteArray): List<ByteArray> {
        if (v.size < 7 || v[0] != 'J'.code.toByte() || v[1] != 'X'.code.toByte() || v.dropLast(1).fold(0) { x, b -> x xor b.toInt() }.toByte() != v.last()) return emptyList()
        val op = v[4].toInt() and 0xFF
        val attr = v[3].toInt() and 0xFF
        val data = v.copyOfRange(6, v.size - 1)
        if (op == 0x01 && data.size == 1) when (attr) {   // Write
            0x01 -> power = data[0].toInt()
            0x02 -> bright = data[0].toInt() and 0xFF
            else -> return emptyList()
        }
        return when (attr) {
            0x20 -> listOf(notify(v[2], attr, deviceId.toByteArray()))
            0x21 -> listOf(notify(v[2], attr, productId.toByteArray()))
            0x30 -> listOf(notify(v[2], 0x01, byteArrayOf(power.toByte())), notify(v[2], 0x02, byteArrayOf(bright.toByte())))
            0x01 -> listOf(notify(v[2], attr, byteArrayOf(power.toByte())))
            0x02 -> listOf(notify(v[2], attr, byteArrayOf(bright.toByte())))
            else -> emptyList()
        }
    }

    /** A Notify frame (ids as ASCII in reading order: the app reverses them back after parseAttrResult). */
    private fun notify(msgId: Byte, attr: Int, value: ByteArray): ByteArray {
        val f = byteArrayOf(0x4A, 0x58, msgId, attr.toByte(), 0x03, 0x00) + value
        return f + f.fold(0) { x, b -> x xor b.toInt() }.toByte()
    }

    private fun ota(v: ByteArray): List<ByteArray> {
        if (v.size < 4 || v.size != 4 + (v[3].toInt() and 0xFF)) return emptyList()
        val data = v.copyOfRange(4, v.size)
        return when (v[1].toInt() and 0xFF) {
            0x20 -> listOf(frame(v[0], 0x21, 0, byteArrayOf(0) + versionBytes(version)))
            0x22 -> {
                val wanted = data.copyOfRange(1, 4)
                val size = int(data, 4)
                val allowed = compare(wanted, versionBytes(version)) > 0 && size > 0
                if (allowed) { announced = wanted; announcedSize = size; image.reset(); expectedSeq = 0 }
                listOf(frame(v[0], 0x23, 0, if (allowed) byteArrayOf(1, 0, 0, 0, WINDOW.toByte()) else byteArrayOf(0)))
            }
            0x2F -> {
                val seq = v[2].toInt() and 0x0F
                val total = (v[2].toInt() shr 4) and 0x0F
                if (announced == null || seq != expectedSeq) return emptyList()
                otaFrames += v
                image.write(data)
                expectedSeq = seq + 1
                if (seq < total && image.size() < announcedSize) return emptyList()
                expectedSeq = 0
                listOf(frame(v[0], 0x24, v[2].toInt(), byteArrayOf(v[2]) + intBytes(image.size())))
            }
            0x25 -> {
                val ok = announced != null && image.size() == announcedSize && int(data, 0) == announcedSize
                if (ok) version = announced!!.joinToString(".") { (it.toInt() and 0xFF).toString() }
                announced = null
                listOf(frame(v[0], 0x26, 0, byteArrayOf(if (ok) 1 else 0)))
            }
            else -> emptyList()
        }
    }

    companion object {
        /** The device takes OTA frames in windows of WINDOW + 1 (the 0x23 reply's last byte). */
        const val WINDOW = 3

        const val LAMP_MAC = "C0:FF:EE:00:00:01"
        const val FAR_MAC = "C0:FF:EE:00:00:02"
        const val OTA_IMAGE = "test_ota/fota_1.0.4.bin"   // where TestOTAActivity reads its image

        /** The start command's Bluetooth devices: a lamp in range, one advertising but refusing connections, and the
         *  lamp's firmware image put on the phone where the OTA page reads it (as a developer's adb push). */
        fun demo(app: android.content.Context) {
            BleLamp(LAMP_MAC, "CYNORO-LAMP", "CYB-0000-0000001", CloudServer.PRODUCT_BLE_LAMP).nearby()
            BleLamp(FAR_MAC, "CYNORO-LAMP-2", "CYB-0000-0000002", CloudServer.PRODUCT_BLE_LAMP).advertise()
            pushImage(app, ByteArray(1000) { (it * 7).toByte() })
        }

        fun pushImage(app: android.content.Context, bytes: ByteArray): java.io.File =
            java.io.File(app.getExternalFilesDir(null), OTA_IMAGE).apply { parentFile!!.mkdirs(); writeBytes(bytes) }

        fun uuid(short: String): UUID = UUID.fromString("0000$short-0000-1000-8000-00805f9b34fb")

        private fun frame(msgId: Byte, cmd: Int, seqByte: Int, data: ByteArray) =
            byteArrayOf(msgId, cmd.toByte(), seqByte.toByte(), data.size.toByte()) + data

        private fun versionBytes(v: String) = v.split(".").map { it.toInt().toByte() }.toByteArray()

        private fun compare(a: ByteArray, b: ByteArray): Int {
            for (i in a.indices) if (a[i] != b[i]) return (a[i].toInt() and 0xFF) - (b[i].toInt() and 0xFF)
            return 0
        }

        private fun int(b: ByteArray, at: Int): Int =
            if (b.size < at + 4) -1 else (0 until 4).fold(0) { x, i -> (x shl 8) or (b[at + i].toInt() and 0xFF) }

        private fun intBytes(i: Int) = byteArrayOf((i ushr 24).toByte(), (i ushr 16).toByte(), (i ushr 8).toByte(), i.toByte())
    }
}
