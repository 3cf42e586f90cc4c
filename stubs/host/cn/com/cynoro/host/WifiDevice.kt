// Stand-in for a Cynoro Wi-Fi device (light, plug, gateway) in pairing mode, and for the home Wi-Fi router it joins.
// AirKiss: it sniffs the phone's length-coded UDP packets (127.0.0.1:airkissPort), decodes password, random byte and
// SSID, joins the router when they are the router's, replies {"random","product_id","device_id"} xor random byte to
// airkissBroadcastIp:airkissReplyPort from its control port, and takes the token the phone then sends there.
// Hotspot: it has its own access point (ssid "Cynoro-<deviceId>"); while the phone is joined to it, the phone's
// {"ssid","password","cmdType":1,"token"} on the control port is answered {"cmdType":2,"product_id","device_id"},
// then the device joins the router. Once on the router, it activates itself on the cloud with the token it got.
// Addresses and ports are the app's settings (cynoro_config.json): all on 127.0.0.1.
package cn.com.cynoro.host

import cn.com.cynoro.tool.utils.ConfigUtil
import org.json.JSONObject
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress

/** The home router: the network the phone is on and the devices should join. */
object HomeWifi {
    const val SSID = "Cynoro-Home"
    const val PASSWORD = "cynoro2024"

    fun accepts(ssid: String, password: String) = ssid == SSID && password == PASSWORD
}

class WifiDevice(val productId: String, val deviceId: String) : AutoCloseable {
    val hotspot = "Cynoro-$deviceId"
    /** Joined the home router / activated on the cloud. */
    @Volatile var joined = false
    @Volatile var bound = false

    private val host = InetAddress.getByName(ConfigUtil.getSetting("airkissBroadcastIp", "127.0.0.1"))
    private val replyPort = ConfigUtil.getSetting("airkissReplyPort", "10000").toInt()
    private val sniff = socket(ConfigUtil.getSetting("airkissPort", "10001").toInt())
    private val control = socket(ConfigUtil.getSetting("deviceControlPort", "4320").toInt())
    @Volatile private var random: Int? = null

    init {
        Thread({ sniffLoop() }, "wifi-device-sniff").apply { isDaemon = true }.start()
        Thread({ controlLoop() }, "wifi-device-control").apply { isDaemon = true }.start()
    }

    private fun socket(port: Int) = DatagramSocket(null).apply { reuseAddress = true; bind(InetSocketAddress(host, port)) }

    private fun sniffLoop() {
        val lengths = ArrayList<Int>()
        val buf = ByteArray(2048)
        while (!sniff.isClosed) {
            val p = DatagramPacket(buf, buf.size)
            try { sniff.receive(p) } catch (e: Exception) { return }
            lengths += p.length
            if (lengths.size > 5000) lengths.subList(0, 1000).clear()
            if (random != null || p.length < 0x100) continue
            val decoded = AirKiss.decode(lengths) ?: continue
            if (!HomeWifi.accepts(decoded.ssid, decoded.password)) continue // cannot join: keeps listening, never replies
            joined = true
            random = decoded.random
            val reply = JSONObject().put("random", decoded.random).put("product_id", productId).put("device_id", deviceId)
            val bytes = reply.toString().toByteArray().map { (it.toInt() xor decoded.random).toByte() }.toByteArray()
            repeat(3) { control.send(DatagramPacket(bytes, bytes.size, host, replyPort)); Thread.sleep(50) }
        }
    }

    private fun controlLoop() {
        val buf = ByteArray(2048)
        while (!control.isClosed) {
            val p = DatagramPacket(buf, buf.size)
            try { control.receive(p) } catch (e: Exception) { return }
            val bytes = p.data.copyOf(p.length)
            val plain = runCatching { JSONObject(String(bytes)) }.getOrNull()
            if (plain?.optInt("cmdType") == 1) {
                if (PhoneSystem.ssid != hotspot) continue // the phone is not on this device's access point
                val reply = JSONObject().put("cmdType", 2).put("product_id", productId).put("device_id", deviceId).toString().toByteArray()
                control.send(DatagramPacket(reply, reply.size, p.socketAddress))
                joined = HomeWifi.accepts(plain.optString("ssid"), plain.optString("password"))
                if (joined) activate(plain.optString("token"))
                continue
            }
            val key = random ?: continue
            val token = runCatching { JSONObject(String(bytes.map { (it.toInt() xor key).toByte() }.toByteArray())) }.getOrNull()
            if (token != null && token.has("token") && joined) activate(token.optString("token"))
        }
    }

    private fun activate(token: String) {
        bound = CloudServer.get().activateDevice(token, productId, deviceId)
    }

    override fun close() {
        sniff.close()
        control.close()
    }
}

/** The device side of AirKiss: the packet lengths back to password, random byte and SSID. */
object AirKiss {
    class Decoded(val ssid: String, val password: String, val random: Int)

    fun decode(l: List<Int>): Decoded? {
        val m = (0 until l.size - 3).firstOrNull {
            l[it] < 0x10 && l[it + 1] and 0xF0 == 0x10 && l[it + 2] and 0xF0 == 0x20 && l[it + 3] and 0xF0 == 0x30
        } ?: return null
        val total = ((l[m] and 0xF).let { if (it == 8) 0 else it } shl 4) or (l[m + 1] and 0xF)
        val ssidCrc = ((l[m + 2] and 0xF) shl 4) or (l[m + 3] and 0xF)
        val p = (m until l.size - 3).firstOrNull {
            l[it] and 0xF0 == 0x40 && l[it + 1] and 0xF0 == 0x50 && l[it + 2] and 0xF0 == 0x60 && l[it + 3] and 0xF0 == 0x70
        } ?: return null
        val pwdLength = ((l[p] and 0xF) shl 4) or (l[p + 1] and 0xF)
        val data = arrayOfNulls<ByteArray>((total + 3) / 4)
        var k = p + 4
        while (k < l.size - 1) {
            if (l[k] in 0x80..0xFF && l[k + 1] in 0x80..0xFF) {
                val index = l[k + 1] and 0x7F
                val count = minOf(4, total - index * 4)
                if (index < data.size && k + 2 + count <= l.size && (0 until count).all { l[k + 2 + it] >= 0x100 }) {
                    val bytes = ByteArray(count) { l[k + 2 + it].toByte() }
                    if (crc8(byteArrayOf(index.toByte()) + bytes) and 0x7F == l[k] and 0x7F) data[index] = bytes
                    k += 2 + count
                    continue
                }
            }
            k++
        }
        if (data.any { it == null }) return null
        val all = data.fold(ByteArray(0)) { a, b -> a + b!! }
        val ssid = all.copyOfRange(pwdLength + 1, all.size)
        if (crc8(ssid) != ssidCrc) return null
        return Decoded(String(ssid), String(all.copyOfRange(0, pwdLength)), all[pwdLength].toInt() and 0xFF)
    }

    private fun crc8(data: ByteArray): Int {
        var crc = 0
        for (b in data) {
            var x = b.toInt() and 0xFF
            repeat(8) {
                val sum = (crc xor x) and 1
                crc = crc ushr 1
                if (sum != 0) crc = crc xor 0x8C
                x = x ushr 1
            }
        }
        return crc and 0xFF
    }
}
