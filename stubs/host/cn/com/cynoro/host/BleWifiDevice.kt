// Stand-in for a Cynoro Wi-Fi device provisioned over Bluetooth LE, through Robolectric's Bluetooth shadows.
// It advertises (while the phone's Bluetooth is on) its name and manufacturer data 0x6A78: 12 bytes, product tag as a
// little-endian int at 2..5, 0x02 at 6. Connected, it offers service FFB0 (write FFB1, notify FFB2 with its 2902
// descriptor), reassembles the phone's frames ([flags][cmd 13][last<<4|index][length][payload]) into the JSON
// {"ssid","password","token"}, answers with cmd 14 frames carrying {"product_id","device_id"} in pieces of the same
// size the phone uses (16 bytes, so at least two, unless answerPiece is set larger), then joins the home router and activates itself with the token.
package cn.com.cynoro.host

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothGatt
import java.io.ByteArrayOutputStream
import java.util.UUID

class BleWifiDevice(val productId: String, val deviceId: String, tag: Int, val mac: String) : AutoCloseable {
    val name = "UAS-$deviceId"
    @Volatile var joined = false
    @Volatile var bound = false
    /** Size of the answer's pieces: more than the ids' length for a device that answers in one frame (after a larger MTU). */
    var answerPiece = 16
    private val received = ByteArrayOutputStream()
    private val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
    private val scanResult: ScanResult

    init {
        val nameBytes = name.toByteArray()
        val maker = byteArrayOf(0, 0, tag.toByte(), (tag shr 8).toByte(), (tag shr 16).toByte(), (tag shr 24).toByte(), 2, 0, 0, 0, 0, 0)
        val record = byteArrayOf(2, 0x01, 0x06, (nameBytes.size + 1).toByte(), 0x09) + nameBytes +
            byteArrayOf((maker.size + 3).toByte(), 0xFF.toByte(), 0x78, 0x6A) + maker
        scanResult = ScanResult(device, ScanRecord.parseFromBytes(record), -50, System.nanoTime())
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { connected(it) }
        nearby += this
        advertise()
    }

    /** Seen by scans once the phone's Bluetooth is on. */
    fun advertise() {
        BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner?.let { shadowOf(it).addScanResult(scanResult) }
    }

    private fun connected(gatt: BluetoothGatt) {
        val service = BluetoothGattService(uuid("FFB0"), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val write = BluetoothGattCharacteristic(uuid("FFB1"), BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE)
        val notify = BluetoothGattCharacteristic(uuid("FFB2"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)
        notify.addDescriptor(BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(write)
        service.addCharacteristic(notify)
        val shadow = Shadow.extract<ShadowBluetoothGatt>(gatt)
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(notify)
        val phone = shadow.gattCallback
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, state: Int) = phone.onConnectionStateChange(g, status, state)
            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = phone.onServicesDiscovered(g, status)
            override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = phone.onDescriptorWrite(g, d, status)
            override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) = phone.onMtuChanged(g, mtu, status)
            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                phone.onCharacteristicWrite(g, c, status)
                @Suppress("DEPRECATION") val frame = c.value
                if (c.uuid == write.uuid) frame(frame)?.let { (message, answer) ->
                    answer.forEach { phone.onCharacteristicChanged(g, notify, it) }
                    joined = HomeWifi.accepts(message.optString("ssid"), message.optString("password"))
                    if (joined) bound = CloudServer.get().activateDevice(message.optString("token"), productId, deviceId)
                }
            }
        })
        Handler(Looper.getMainLooper()).post { shadow.notifyConnection(mac) }
    }

    /** One provisioning frame; the whole message, when this was its last frame, with the answer frames. */
    private fun frame(f: ByteArray): Pair<JSONObject, List<ByteArray>>? {
        if (f.size < 4 || f[1].toInt() != 13 || f.size != f[3] + 4) return null
        var payload = f.copyOfRange(4, f.size)
        if (f[0].toInt() and 0x10 != 0) payload = payload.map { (it.toInt() xor f[3].toInt()).toByte() }.toByteArray()
        val index = f[2].toInt() and 0x0F
        if (index == 0) received.reset()
        received.write(payload)
        if (index != (f[2].toInt() shr 4) and 0x0F) return null
        val message = runCatching { JSONObject(received.toString()) }.getOrNull() ?: return null
        val info = JSONObject().put("product_id", productId).put("device_id", deviceId).toString().toByteArray().toList().chunked(answerPiece)
        return message to info.mapIndexed { i, chunk -> byteArrayOf(0, 14, (((info.size - 1) shl 4) or i).toByte(), chunk.size.toByte()) + chunk }
    }

    override fun close() {
        nearby -= this
    }

    companion object {
        val nearby = mutableListOf<BleWifiDevice>()

        fun uuid(short: String): UUID = UUID.fromString("0000$short-0000-1000-8000-00805f9b34fb")
    }
}
