package cn.com.cynoro.ui.config.net

import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.networkconfig.entity.DeviceInfo
import cn.com.cynoro.networkconfig.utils.BleDataUtils
import cn.com.cynoro.tool.utils.HexUtils
import cn.com.cynoro.host.BleWifiDevice
import cn.com.cynoro.host.HomeWifi
import cn.com.cynoro.host.WifiDevice
import cn.com.cynoro.host.joinWifi
import cn.com.cynoro.ui.config.net.activity.APConnectTipsActivity
import cn.com.cynoro.ui.config.net.activity.AddDeviceSuccessActivity
import cn.com.cynoro.ui.config.net.activity.BindDeviceProgressActivity
import cn.com.cynoro.ui.config.net.activity.ManualAddWifiInputActivity
import cn.com.cynoro.ui.config.net.activity.NetConfigFeedbackActivity
import cn.com.cynoro.ui.config.net.activity.ResetDeviceTipsActivity
import cn.com.cynoro.ui.rn.activity.RNDynamicActivity
import org.junit.Assert.*
import org.json.JSONObject
import org.junit.Test

class ProvisionTest : ConfigNetTest() {

    /** Manual tab, the category, the Wi-Fi input (home network filled in): the password typed, next. */
    private fun wifiInput(name: String, password: String) {
        openFind()
        category(name)
        phone.type("et_wifi_input_pwd", password).tap("tv_manual_add_wifi_next_step")
    }

    /**
     * Collects the text of every TextView in the current window's view tree, whether or not it is
     * on screen.
     */
    private fun allTexts(): List<String> {
        val out = ArrayList<String>()
        fun walk(v: android.view.View) {
            if (v is android.widget.TextView) out += v.text.toString()
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(phone.current!!.window.decorView)
        return out
    }

    /** Reset tips: the way switched to (by name) unless null, its three steps confirmed. */
    private fun resetSteps(way: String? = null) {
        if (way != null) phone.tap("ll_reset_device_way").tap(way)
        // Two taps on next, then the checkbox on the last step, then a final next that must leave
        // this page.
        phone.tap("tv_reset_device_next_step").tap("tv_reset_device_next_step")
        phone.tap("cb_reset_device_step")
        tapUntil("tv_reset_device_next_step") { phone.current !is ResetDeviceTipsActivity }
    }

    /** J22 (broadcast): AirKiss to the plug, which joins the router and activates with the token; success, rename, room, finish. */
    @Test
    fun j22AirKissBindsThenRenameAndRoom() {
        val plug = WifiDevice("cynoro_plug", "CYP-W001").also { devices += it }
        wifiInput("Smart plug", HomeWifi.PASSWORD)
        resetSteps()
        assertTrue(phone.current is BindDeviceProgressActivity)
        // Also waits for any dialog over the success page to close before the rename is tapped.
        assertTrue(waitFor(20_000) { phone.current is AddDeviceSuccessActivity && phone.dialog == null })
        assertTrue(plug.bound)
        // The typed Wi-Fi password is stored per network under "save_wifi_password_<ssid>".
        assertEquals(HomeWifi.PASSWORD, TPUtils.get(phone.app, "save_wifi_password_${HomeWifi.SSID}", ""))
        phone.tap("ll_add_device_edit").type("et_edit_device_name", "Desk plug")
        // Save only counts once the server holds the new name.
        tapUntil("Save") { server.device("CYP-W001")["deviceName"] == "Desk plug" }
        phone.tap("Bedroom").tap("tv_add_device_finish")
        // The room choice is checked on the server, not only on screen.
        assertTrue(waitFor { server.device("CYP-W001")["roomName"] == "Bedroom" })
        assertTrue(waitFor { phone.current is RNDynamicActivity })
        phone.back()
        assertTrue(waitFor { allTexts().contains("Desk plug") }) // Home's device list (below the fold of this small screen)
    }

    /** J22 (hotspot): AP way, the phone joins the plug's hotspot in the settings, the plug answers and activates. */
    @Test
    fun j22HotspotBinds() {
        val plug = WifiDevice("cynoro_plug", "CYP-W002").also { devices += it }
        wifiInput("Smart plug", HomeWifi.PASSWORD)
        resetSteps("Hotspot (AP) pairing")
        assertTrue(phone.current is APConnectTipsActivity)
        phone.tap("tv_ap_connect_start").joinWifi(plug.hotspot)
        assertTrue(phone.current is BindDeviceProgressActivity)
        assertTrue(waitFor(20_000) { phone.current is AddDeviceSuccessActivity })
        assertTrue(plug.bound)
    }

    /** J22 (BLE): the light found by the auto scan, the Wi-Fi password typed, frames over GATT, activation. */
    @Test
    fun j22BleBinds() {
        val light = BleWifiDevice("cynoro_light", "CYL-B002", 101, "A4:C1:38:00:00:02").also { devices += it }
        openFind()
        assertTrue(waitFor(3000) { phone.texts().contains("Smart light") })
        phone.tap("Add")
        assertTrue(phone.current is ManualAddWifiInputActivity)
        phone.type("et_wifi_input_pwd", HomeWifi.PASSWORD)
        tapUntil("tv_manual_add_wifi_next_step") { phone.current is BindDeviceProgressActivity }
        assertTrue(waitFor(20_000) { phone.current is AddDeviceSuccessActivity })
        assertTrue(light.bound)
        assertEquals("cynoro_light", server.device("CYL-B002")["productId"])
    }

    /** J22 (BLE): a light that answers its ids in one frame (not grouped) binds the same way. */
    @Test
    fun j22BleBindsWithOneAnswerFrame() {
        // answerPiece = 100 is what makes this light answer its ids in one frame.
        val light = BleWifiDevice("cynoro_light", "CYL-B003", 101, "A4:C1:38:00:00:03").also { it.answerPiece = 100; devices += it }
        openFind()
        assertTrue(waitFor(3000) { phone.texts().contains("Smart light") })
        phone.tap("Add")
        phone.type("et_wifi_input_pwd", HomeWifi.PASSWORD)
        tapUntil("tv_manual_add_wifi_next_step") { phone.current is BindDeviceProgressActivity }
        assertTrue(waitFor(20_000) { phone.current is AddDeviceSuccessActivity })
        assertTrue(light.bound)
    }

    /** J23 (device error): a plug bound to another account activates with the token but the cloud refuses: the failure page. */
    @Test
    fun j23DeviceOfAnotherAccountFails() {
        val plug = WifiDevice("cynoro_plug", "CYP-0002").also { devices += it }
        wifiInput("Smart plug", HomeWifi.PASSWORD)
        resetSteps()
        assertTrue(waitFor(20_000) { phone.current is NetConfigFeedbackActivity })
        // The plug joined the router and sent the token, but the cloud refused it, so it is joined
        // and not bound.
        assertTrue(plug.joined && !plug.bound)
        assertTrue(phone.texts().contains("Failed to add device"))
    }

    /** Rule: the BLE provisioning message in frames of at most mtu - 3 bytes: header, last/index nibbles, length, payload xor length. */
    @Test
    fun bleMessagePackaging() {
        // With 20 passed, every frame must fit in 20 bytes. The SSID, password and token need more
        // than one frame.
        val frames = BleDataUtils.getNetConfigMsgPackage(null, HomeWifi.SSID, HomeWifi.PASSWORD, "t0k3n", true, 20).map { HexUtils.hex2Bytes(it) }
        assertTrue(frames.size > 1 && frames.all { it.size <= 20 && it[0].toInt() == 0x10 && it[1].toInt() == BleDataUtils.CMD_NET_CONFIG })
        // Byte 2 holds the last index in its high nibble and this frame's index in its low nibble;
        // with 3 frames, frame 1 carries 0x21. Byte 3 is the payload length, which is the frame
        // size minus 4 header bytes.
        assertTrue(frames.withIndex().all { (i, f) -> f[2].toInt() == ((frames.size - 1) shl 4 or i) && f[3].toInt() == f.size - 4 })
        // Each payload byte is xor'd with its frame's length byte. Undoing that and joining the
        // frames in order gives the JSON text.
        val json = JSONObject(String(frames.flatMap { f -> f.drop(4).map { (it.toInt() xor f[3].toInt()).toByte() } }.toByteArray()))
        assertEquals(listOf(HomeWifi.SSID, HomeWifi.PASSWORD, "t0k3n"), listOf(json["ssid"], json["password"], json["token"]))
        // The device's answer is JSON bytes with product_id and device_id.
        assertEquals(DeviceInfo("cynoro_light", "CYL-1"), BleDataUtils.parseDeviceInfo("""{"product_id":"cynoro_light","device_id":"CYL-1"}""".toByteArray()))
    }

    /** J23: a wrong password: the plug never joins, the bind times out into feedback; a problem is submitted; retry starts again. */
    @Test
    fun j23TimeoutFeedbackAndRetry() {
        val plug = WifiDevice("cynoro_plug", "CYP-W003").also { devices += it }
        wifiInput("Smart plug", "wrong-password")
        resetSteps()
        // Real time for the plug's threads to hear the broadcast and fail to join.
        Thread.sleep(3000) // the plug hears the broadcast but cannot join the router
        // 121 s of looper time carries the app's clock past the bind timeout.
        phone.settle(121_000)
        assertTrue(phone.current is NetConfigFeedbackActivity)
        assertFalse(plug.joined)
        phone.tap("tv_net_config_feedback_show").tap("cb_net_config_feedback_option1_container")
            .type("et_net_config_feedback_dialog", "Pixel 8").tap("tv_net_config_feedback_dialog_submit")
        assertTrue(waitFor { server.problems().isNotEmpty() })
        // The first option was checked, and the server records it as problemType 1.
        assertEquals(1, server.problems()[0]["problemType"])
        phone.tap("tv_net_config_retry")
        // Retry goes back to the Wi-Fi input, not to the find screen.
        assertTrue(phone.current is ManualAddWifiInputActivity)
    }
}
