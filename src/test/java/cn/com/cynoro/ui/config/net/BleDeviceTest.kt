package cn.com.cynoro.ui.config.net

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.widget.TextView
import cn.com.cynoro.AppTest
import cn.com.cynoro.host.BleLamp
import cn.com.cynoro.host.CloudServer
import cn.com.cynoro.host.saveLogin
import cn.com.cynoro.host.settleUntil
import cn.com.cynoro.host.swipe
import cn.com.cynoro.iot.R
import cn.com.cynoro.networkconfig.callbacks.IOTACallback
import cn.com.cynoro.networkconfig.manager.BleManager
import cn.com.cynoro.networkconfig.utils.ByteUtils
import cn.com.cynoro.networkconfig.utils.OtaCmdUtl
import cn.com.cynoro.ui.config.net.activity.AddDeviceSuccessActivity
import cn.com.cynoro.ui.config.net.activity.AllFoundDevicesActivity
import cn.com.cynoro.ui.config.net.activity.TestOTAActivity
import cn.com.cynoro.ui.config.net.ble.AppBleDevicesManager
import cn.com.cynoro.ui.config.net.ble.BleConnectHelper
import cn.com.cynoro.ui.config.net.ble.BleDataUtils
import cn.com.cynoro.ui.config.net.constants.BleLightModelAttr
import cn.com.cynoro.ui.config.net.constants.BleOperationType
import cn.com.cynoro.tool.utils.HexUtils
import com.inuker.bluetooth.library.BluetoothClient
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class BleDeviceTest : AppTest() {
    /**
     * Advertises under BleLamp.LAMP_MAC with the product id the seeded cloud knows.
     */
    private val lamp = BleLamp(BleLamp.LAMP_MAC, "CYNORO-LAMP", "CYB-0000-0000001", CloudServer.PRODUCT_BLE_LAMP)

    @After
    fun lampAway() {
        // The lamp and the OTA flag live in singletons that outlive the test, so both are reset.
        BluetoothClient.unregisterDevice(BleLamp.LAMP_MAC)
        BleManager.getInstance().setOTAFlag(false)
    }

    private fun text(id: Int) = phone.current!!.findViewById<TextView>(id).text.toString()

    /** Home's + (the find page, whose auto tab listens for BLE too), its guide closed, the manual tab's Bluetooth category. */
    private fun openBleCategory() {
        server.seedDemoAccount()
        phone.saveLogin().launch().settle(1500)
        phone.tap("iv_home_scan").settle(500)
        // Three swipes reach the guide's last page, where the close button is tapped.
        repeat(3) { phone.swipe("vp_manual_add_device_guide") }
        phone.tap("iv_manual_add_device_guide_close")
        // The tab tap is repeated until the Bluetooth category appears.
        assertTrue(phone.settleUntil { phone.tap("Add manually").texts().contains("Bluetooth lamp") })
        phone.tap("Bluetooth lamp").settle(500)
        assertTrue(phone.current is AllFoundDevicesActivity)
    }

    /** J24: the scan lists the advertised lamp; Add connects it, reads its ids and adds it to the family on the server. */
    @Test
    fun addsBluetoothLamp() {
        lamp.nearby()
        openBleCategory()
        assertTrue(phone.texts().containsAll(listOf("CYNORO-LAMP", BleLamp.LAMP_MAC)))
        phone.tap("tv_item_all_found_devices_add@CYNORO-LAMP")
        assertTrue(phone.settleUntil { server.device("CYB-0000-0000001") != null })
        assertTrue(phone.settleUntil { phone.current is AddDeviceSuccessActivity })
        val device = server.device("CYB-0000-0000001")!!
        assertEquals(CloudServer.PRODUCT_BLE_LAMP, device["productId"])
        assertEquals(BleLamp.LAMP_MAC, device["mac"])
    }

    /** J24: a device that advertises but refuses the connection: the loading closes with the failure, the list stays. */
    @Test
    fun refusedConnectionShowsFailure() {
        // Only advertises: it shows up in the scan but refuses the connection, unlike nearby().
        lamp.advertise()
        openBleCategory()
        phone.tap("tv_item_all_found_devices_add")
        assertEquals(phone.app.getString(R.string.net_config_feedback_error_title), ShadowToast.getTextOfLatestToast())
        assertTrue(phone.current is AllFoundDevicesActivity)
        assertNull(phone.dialog)
    }

    private fun openOtaPage(beforeChoosing: () -> Unit = {}) {
        server.seedDemoAccount()
        phone.saveLogin().launch().settle(1500)
        // Permission granted and Bluetooth on beforehand, so the OTA page shows no prompts.
        shadowOf(phone.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)   // allowed and switched on earlier
        BluetoothAdapter.getDefaultAdapter().enable()
        phone.start(Intent(phone.app, TestOTAActivity::class.java)).settle(1500)
        // Runs before the lamp is chosen, while the buttons have no device to act on.
        beforeChoosing()
        phone.tap("CYNORO-LAMP")
        assertTrue(BleManager.getInstance().isConnected(BleLamp.LAMP_MAC))
        phone.tap("confignet_button")
    }

    /** J31: the OTA page reads the lamp's version and sends the image in windows of 4 frames to the end; the lamp runs 1.0.4. */
    @Test
    fun otaUpgradesLamp() {
        lamp.nearby()
        // A 1000-byte image in 120-byte frames: 8 full frames plus 40 bytes gives 9 frames, in
        // windows of 4, 4 and 1.
        val image = BleLamp.pushImage(phone.app, ByteArray(1000) { (it * 7).toByte() }).readBytes()
        openOtaPage()
        assertEquals("当前版本：1.0.3", text(R.id.tv_version))
        phone.tap("confignet_button3")
        assertTrue(phone.settleUntil { ShadowToast.getTextOfLatestToast() == "固件升级成功" })
        assertEquals("OTA进度：100%", text(R.id.tv_ota_progress))
        // The lamp must end up holding exactly the image's bytes, in order.
        assertArrayEquals(image, lamp.received)
        // 9 frames of 120 bytes: seq restarts per window, the window's last seq in the high nibble (the last window shrinks)
        assertEquals(listOf(0, 1, 2, 3, 0, 1, 2, 3, 0), lamp.otaFrames.map { it[2].toInt() and 0x0F })
        assertEquals(listOf(3, 3, 3, 3, 3, 3, 3, 3, 0), lamp.otaFrames.map { it[2].toInt() shr 4 and 0x0F })
        phone.tap("confignet_button")
        assertEquals("当前版本：1.0.4", text(R.id.tv_version))
    }

    /** J31: a lamp already on 1.0.4 refuses the upgrade (no data sent); a dropped link reconnects by itself. */
    @Test
    fun otaRefusedAndLinkReconnects() {
        // The lamp already runs the image's version, so it refuses the upgrade.
        lamp.version = "1.0.4"
        lamp.nearby()
        BleLamp.pushImage(phone.app, ByteArray(500))
        var agreedMtu = 0
        BleManager.getInstance().addIOTACallback("mtu", object : IOTACallback {
            override fun onMTUResultSuccess(mac: String, code: Int) { agreedMtu = code }
        })
        openOtaPage()
        // Removed right away, so the callback does not outlive this check.
        BleManager.getInstance().removeIOTCallback("mtu")
        assertEquals(131, agreedMtu) // the MTU agreed on connecting, not the request's status
        phone.tap("confignet_button3")
        phone.settle(1000)
        assertTrue(lamp.otaFrames.isEmpty())
        // No progress text at all: the upgrade never started.
        assertEquals("", text(R.id.tv_ota_progress))
        lamp.goAway()
        // A short settle is enough for the drop to be seen.
        phone.settle(100)
        assertFalse(BleManager.getInstance().isConnected(BleLamp.LAMP_MAC))
        lamp.nearby()
        // 3.5 s gives the reconnect time to happen without a tap.
        phone.settle(3500)
        assertTrue(BleManager.getInstance().isConnected(BleLamp.LAMP_MAC))
    }

    /** J31: version and upgrade tapped before a lamp is chosen do nothing; an upgrade tapped before the image is there leaves its place a file. */
    @Test
    fun otaButtonsBeforeLampAndImage() {
        lamp.nearby()
        openOtaPage { phone.tap("confignet_button").tap("confignet_button3") }
        // Upgrade tapped while no image has been pushed yet.
        phone.tap("confignet_button3").settle(500)
        BleLamp.pushImage(phone.app, ByteArray(500))
        // Once the image is there, the same button upgrades.
        phone.tap("confignet_button3")
        assertTrue(phone.settleUntil { ShadowToast.getTextOfLatestToast() == "固件升级成功" })
    }

    /** A lamp command sent while disconnected goes once the link is up, and is not sent again on a later connection. */
    @Test
    fun pendingCommandSentOnce() {
        lamp.nearby()
        server.seedDemoAccount()
        phone.saveLogin().launch().settle(1500)
        BluetoothAdapter.getDefaultAdapter().enable()
        AppBleDevicesManager.getInstance().setCurrentDevice(BleLamp.LAMP_MAC)
        // Sent before any connection: the command waits for the link.
        BleConnectHelper.controlDevice(phone.app, """{"Bright":80}""")
        assertTrue(phone.settleUntil { lamp.bright == 80 })
        BleConnectHelper.disConnectDevice(BleLamp.LAMP_MAC)
        // A change made at the lamp: if the pending command were resent, brightness would go back
        // to 80.
        lamp.bright = 50   // dimmed at the lamp
        AppBleDevicesManager.getInstance().setCurrentDevice(BleLamp.LAMP_MAC)
        BleConnectHelper.connectDevice(BleLamp.LAMP_MAC)
        assertTrue(phone.settleUntil { BleManager.getInstance().isConnected(BleLamp.LAMP_MAC) })
        phone.settle(1000)
        assertEquals(50, lamp.bright)
    }

    /** Frame building: lamp frames (opcode little-endian, xor) and their Notify form; OTA frames and window bytes. */
    @Test
    fun framesAreBuiltAsTheDeviceReadsThem() {
        val write = BleDataUtils.getMsgPackage(phone.app, BleLightModelAttr.Brightness, BleOperationType.Write, byteArrayOf(80), true)
        val bytes = HexUtils.hex2Bytes(write.hexStr)
        assertEquals("4A58", HexUtils.byte2hex(bytes.copyOfRange(0, 2)).uppercase())
        assertArrayEquals(byteArrayOf(write.msgId, 0x02, 0x01, 0x00, 80), bytes.copyOfRange(2, 7))
        // The last byte is the XOR of every byte before it.
        assertEquals(bytes.dropLast(1).fold(0) { x, b -> x xor b.toInt() }.toByte(), bytes.last())
        val notify = byteArrayOf(0x4A, 0x58, 1, 0x02, 0x03, 0, 80, 0)
        val parsed = BleDataUtils.parseAttrResult(notify, false)!!
        assertEquals(BleLightModelAttr.Brightness, parsed.attr)
        // The same frame with a different two-byte head is not parsed.
        assertNull(BleDataUtils.parseAttrResult(byteArrayOf(0x41, 0x42) + notify.copyOfRange(2, 8), false))

        val file = BleLamp.pushImage(phone.app, ByteArray(250) { it.toByte() })
        assertArrayEquals(byteArrayOf(5, 0x22, 0, 8, 0, 1, 0, 4, 0, 0, 0, 250.toByte()), OtaCmdUtl.get0x22Cmd(5, "1.0.4", file.path, 0))
        // 250 bytes in 120-byte frames give 120, 120 and 10; this is the third frame.
        val last = OtaCmdUtl.get0x2FCmd(file.path, ByteUtils.getCircularlyTransportableBytes(3, 2), 120, 2, 2, null)
        // Its length byte is 10, and its data is the image's last 10 bytes, from offset 240.
        assertArrayEquals(byteArrayOf(2, 0x2F, 0x32, 10), last.copyOfRange(0, 4))
        assertArrayEquals(file.readBytes().copyOfRange(240, 250), last.copyOfRange(4, last.size))
        // "32" yields seq 2 and a window of 3 frames.
        assertEquals(2, ByteUtils.getSeq("32"))
        assertEquals(3, ByteUtils.getTotalFrame("32"))
    }
}
