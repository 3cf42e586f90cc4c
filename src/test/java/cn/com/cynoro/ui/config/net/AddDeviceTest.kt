package cn.com.cynoro.ui.config.net

import android.content.Context
import android.location.LocationManager
import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.host.BleWifiDevice
import cn.com.cynoro.host.HomeWifi
import cn.com.cynoro.host.PhoneSystem
import cn.com.cynoro.host.joinWifi
import cn.com.cynoro.host.pass
import cn.com.cynoro.host.showQrCode
import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.ui.config.net.activity.APConnectTipsActivity
import cn.com.cynoro.ui.config.net.activity.AllFoundDevicesActivity
import cn.com.cynoro.ui.config.net.activity.BindDeviceProgressActivity
import cn.com.cynoro.ui.config.net.activity.FindDeviceHomeActivity
import cn.com.cynoro.ui.config.net.activity.ManualAddWifiInputActivity
import cn.com.cynoro.ui.config.net.activity.ResetDeviceTipsActivity
import cn.com.cynoro.ui.config.net.api.ConfigNetApiService
import cn.com.cynoro.ui.config.net.dialog.ChooseGatewayDialog
import cn.com.cynoro.ui.home.api.HomeApiService
import cn.com.cynoro.ui.rn.activity.RNDynamicActivity
import cn.com.cynoro.ui.scan.ScanActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AddDeviceTest : ConfigNetTest() {

    /**
     * The first family of the seeded account: gateways are added to it and deleted from it below.
     */
    private fun familyId() = CynoroNetClient.createApi(HomeApiService::class.java).getFamilyList().blockingFirst().data!![0].id!!

    /** J19: + on Home opens the find screen; the auto tab asks for its permissions, then lists the advertised devices. */
    @Test
    fun j19AutoFindListsAdvertisedDevicesAndManualTabCategories() {
        devices += BleWifiDevice("cynoro_light", "CYL-B001", 101, "A4:C1:38:00:00:01")
        openFind()
        assertTrue(phone.current is FindDeviceHomeActivity)
        // Advertised devices appear only after an asynchronous scan, hence the 3 s wait.
        assertTrue(waitFor(3000) { phone.texts().contains("Smart light") })
        assertTrue(phone.texts().contains("A4:C1:38:00:00:01"))
        // The tap is repeated until the manual tab lists every seeded category.
        tapUntil("Add manually") { phone.texts().containsAll(listOf("Lights", "Sockets", "Smart plug", "Bluetooth lamp", "Zigbee switch")) }
    }

    /** J20: a Wi-Fi category leads to Wi-Fi input, a Bluetooth one to the BLE scan, a Zigbee one via the (single) gateway. */
    @Test
    fun j20CategoryLeadsToItsWay() {
        openFind()
        category("Smart plug")
        assertTrue(phone.current is ManualAddWifiInputActivity)
        // back() returns to the find screen, so each category is opened from there.
        phone.back().tap("Bluetooth lamp")
        assertTrue(phone.current is AllFoundDevicesActivity)
        phone.back().tap("Zigbee switch")
        assertTrue(phone.current is ResetDeviceTipsActivity)
        // With exactly one gateway no dialog appears; its id goes on as parentDeviceId.
        assertEquals("CYG-0001", phone.current!!.intent.getStringExtra("parentDeviceId"))
    }

    /** J20 rule: Zigbee categories need a gateway: with two the choose dialog; with none the tip. */
    @Test
    fun zigbeeCategoryByGatewayCount() {
        val api = CynoroNetClient.createApi(ConfigNetApiService::class.java)
        // Adds a second gateway through the API so the account has two.
        val second = api.addDevice("CYG-0002", familyId(), "cynoro_gateway", "SmartConfig", "").blockingFirst().data!!
        openFind()
        category("Zigbee switch")
        assertTrue(phone.dialog is ChooseGatewayDialog)
        // back() closes the choose dialog.
        phone.back()
        // Deletes both gateways (ids joined by a comma) so the account has none.
        api.deleteDeviceList(familyId(), second.id + "," + server.device("CYG-0001")["id"]).blockingFirst()
        openFind()
        category("Zigbee switch")
        assertTrue(phone.texts().contains("No gateway available"))
        // The tip keeps the user on the find screen.
        assertTrue(phone.current is FindDeviceHomeActivity)
    }

    /** J19 error path: location services off (GPS and network location): the find screen asks to turn them on. */
    @Test
    fun locationOffAsksToTurnItOn() {
        val location = shadowOf(phone.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // Both providers are off; with only one off the find screen goes on (next test).
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        openFind()
        assertTrue(phone.texts().containsAll(listOf("Turn on location services", "Settings")))
    }

    /** J19 rule: location is on when one provider is: GPS off with network location on still lists the advertised devices. */
    @Test
    fun oneLocationProviderIsEnough() {
        devices += BleWifiDevice("cynoro_light", "CYL-B001", 101, "A4:C1:38:00:00:01")
        shadowOf(phone.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        openFind()
        assertFalse(phone.texts().contains("Turn on location services"))
        assertTrue(waitFor(3000) { phone.texts().contains("Smart light") })
    }

    /** Rule: the ways offered follow the category's network ways; the Bluetooth way scans for BLE devices. */
    @Test
    fun waysFollowTheCategory() {
        openFind()
        category("Smart plug")
        // Opens the way list for a Wi-Fi-only category: it must not offer Bluetooth.
        phone.tap("tv_manual_add_wifi_next_step").tap("ll_reset_device_way")
        assertFalse(phone.texts().contains("Bluetooth pairing"))
        phone.tap("Wi-Fi quick pairing").back()
        phone.pass(800) // the second Next comes after the double-tap guard's 800 ms, as a user's would
        // A category with all three ways lists all three.
        phone.tap("Smart light").tap("tv_manual_add_wifi_next_step").tap("ll_reset_device_way")
        assertTrue(phone.texts().containsAll(listOf("Wi-Fi quick pairing", "Hotspot (AP) pairing", "Bluetooth pairing")))
        phone.tap("Bluetooth pairing")
        assertEquals("Bluetooth pairing", (phone.find("tv_reset_device_config_way") as android.widget.TextView).text)
    }

    /** J21: Wi-Fi input with the phone's network, the password typed, the steps of the chosen way, AP tips; an empty SSID is refused. */
    @Test
    fun j21WifiInputResetStepsApTips() {
        openFind()
        category("Smart plug")
        assertTrue(phone.texts().contains(HomeWifi.SSID))
        // An empty SSID: Next must keep the user on the input screen.
        phone.type("tv_wifi_input_ssid", "").tap("tv_manual_add_wifi_next_step")
        assertTrue(phone.current is ManualAddWifiInputActivity)
        phone.type("tv_wifi_input_ssid", HomeWifi.SSID).type("et_wifi_input_pwd", "secret").tap("tv_manual_add_wifi_next_step")
        assertTrue(phone.texts().contains("Power on the device"))
        // Picks the AP way, then taps Next twice to reach the step that needs its checkbox.
        phone.tap("ll_reset_device_way").tap("Hotspot (AP) pairing").tap("tv_reset_device_next_step").tap("tv_reset_device_next_step")
        // Next stays disabled until the step is confirmed.
        assertFalse(phone.find("tv_reset_device_next_step").isEnabled)
        phone.tap("cb_reset_device_step")
        tapUntil("tv_reset_device_next_step") { phone.current is APConnectTipsActivity }
        // The typed password travels in the intents as far as the AP tips.
        assertEquals("secret", phone.current!!.intent.getStringExtra("extra_pwd"))
    }

    /** J21 rule: the password is remembered per SSID: filled in for that network, not for another. */
    @Test
    fun passwordRememberedPerSsid() {
        // The remembered password is keyed by SSID: "save_wifi_password_" followed by the network
        // name.
        TPUtils.put(phone.app, "save_wifi_password_${HomeWifi.SSID}", HomeWifi.PASSWORD)
        openFind()
        category("Smart plug")
        assertTrue(phone.texts().contains(HomeWifi.PASSWORD))
        phone.back()
        // Joins another network, which has no remembered password.
        PhoneSystem.join("Neighbour")
        phone.tap("Smart plug")
        assertTrue(phone.texts().contains("Neighbour"))
        assertFalse(phone.texts().contains(HomeWifi.PASSWORD))
    }

    /** J25: a bad QR is refused; a net-config one opens Wi-Fi input for its product and its server steps; a control-panel one adds a virtual device and opens its panel. */
    @Test
    fun j25ScanQrCodes() {
        openFind()
        // Text that is not a device QR: the scanner stays open.
        phone.showQrCode("hello").tap("iv_find_device_scan")
        assertTrue(phone.current is ScanActivity)
        // type 1: the Wi-Fi input for the QR's product.
        phone.back().showQrCode("""{"productId":"cynoro_plug","type":1}""").tap("iv_find_device_scan")
        assertTrue(phone.current is ManualAddWifiInputActivity)
        phone.type("et_wifi_input_pwd", HomeWifi.PASSWORD)
        tapUntil("tv_manual_add_wifi_next_step") { phone.texts().contains("Power on the device") }
        phone.tap("tv_reset_device_next_step")
        assertTrue(phone.texts().contains("Hold the reset button for 5 s until the light blinks fast")) // the product's steps from the server
        assertEquals(HomeWifi.PASSWORD, phone.current!!.intent.getStringExtra("extra_pwd"))
        // A network-setup QR must not create a virtual device.
        assertTrue(server.deviceIds().none { it.startsWith("virtual_") })
        // type 2: creates a virtual_<productId> device on the server.
        phone.back().showQrCode("""{"productId":"cynoro_light","type":2}""").tap("iv_find_device_scan")
        assertTrue(waitFor { server.deviceIds().any { it.startsWith("virtual_cynoro_light") } })
        assertTrue(waitFor(15_000) { phone.current is RNDynamicActivity }) // the new virtual light's panel opens
        assertEquals("UAGWAPPDevice", (phone.current as RNDynamicActivity).reactActivityDelegate.reactRootView.jsModuleName)
    }
}
