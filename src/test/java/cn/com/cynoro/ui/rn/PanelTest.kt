/*
 * Exercises device control panels end to end. React Native panels are downloaded from the test
 * server, unpacked under RNConfig.RN_PATH and opened in RNDynamicActivity, while an H5 product
 * opens H5ControlPanelActivity. The tests call the panels' native bridge methods directly, as the
 * panel's script would: ReactContext.call for React Native, and the web view's callNativeHandler
 * for H5. They then check the answer or the device state the server stored. noPanelsYet runs
 * before each test and removes the preload bookkeeping, the cached React Native hosts and the
 * panel folder, so every test starts by downloading its panels.
 */
package cn.com.cynoro.ui.rn

import cn.com.cynoro.AppTest
import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.host.CloudServer
import cn.com.cynoro.host.saveLogin
import cn.com.cynoro.iot.R
import cn.com.cynoro.iot.event.SwitchHomeTabEvent
import cn.com.cynoro.iot.h5.H5ControlPanelActivity
import cn.com.cynoro.iot.page.main.activity.MainActivity
import cn.com.cynoro.ui.home.manager.HomeDataManager
import cn.com.cynoro.ui.home.utils.HomeHelper
import cn.com.cynoro.ui.rn.activity.RNDynamicActivity
import cn.com.cynoro.ui.rn.constants.RNConfig
import cn.com.cynoro.ui.rn.custom.RnHelper2
import cn.com.cynoro.ui.rn.entity.RnUpdateInfo
import cn.com.cynoro.ui.rn.utils.RnToolHelper
import cn.com.cynoro.ui.rn.utils.RnUpdateHelper
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

@Config(qualifiers = "w360dp-h780dp")
class PanelTest : AppTest() {

    /** The app's panel files and preload bookkeeping outlive one test in this JVM: start each test without panels. */
    @Before
    fun noPanelsYet() {
        // These four collections are cleared in place, so their contents carry over between tests
        // unless removed here.
        listOf(RnHelper2.hasPreloadModules, RnHelper2.preloadingModules, RnHelper2.assetsReadyModules, RnHelper2.updatingFromNetModules)
            .forEach { it.clear() }
        RnToolHelper.getInstance().mReactNativeHostMap.clear()
        // Without the unpacked panels on disk, every test's first panel must be downloaded again.
        File(RNConfig.RN_PATH).deleteRecursively()
    }

    private fun homeLoggedIn() {
        // Sends Robolectric's captured log output to stdout, so the app's logs appear in the test
        // output.
        ShadowLog.stream = System.out
        server.seedDemoAccount()
        phone.saveLogin().launch().settle(1500)
    }

    /** What a tile tap on Home does (HomeSubFragment.handleListItemClicked). */
    private fun openPanel(deviceId: String) {
        // Reads the device's server record for its record id and product id; the bundle is built
        // as HomeHelper builds it for a tile tap and handed to the RN service's bind-success
        // handler.
        val d = server.device(deviceId)!!
        (ArouterHelper.getInstance().buildService(phone.app, "/cynoRoRN/RnUsacentService") as ICynoRoService)
            .onBindDeviceSuccessEvent(HomeHelper.getControlPanelBundle(deviceId, d["id"] as String, d["productId"] as String, "0"))
    }

    /** Calls a native module method as the panel's JS would; returns the callback's arguments. */
    private fun ReactContext.call(module: String, method: String, vararg args: Any?): Array<out Any?> {
        // Set from the callback, then polled by waitFor until it is no longer null.
        var answer: Array<out Any?>? = null
        // The Callback goes after the script's arguments, where the native method takes it.
        callNativeMethod(module, method, *args, Callback { answer = it })
        waitFor("$module.$method answer") { answer != null }
        // waitFor fails the test if no answer comes, so this !! runs only once an answer has
        // arrived.
        return answer!!
    }

    /** J28: a device's RN panel is downloaded, unpacked and opened; its native calls reach the app and the cloud. */
    @Test
    fun j28_reactNativePanel() {
        homeLoggedIn()
        val tabs = (phone.current as MainActivity).findViewById<TabLayout>(R.id.tab_layout)
        phone.tap("Living room light")
        // Selects tab 1, so that uagw_backToHomeTab can later be seen to bring the selection back
        // to 0.
        EventBus.getDefault().post(SwitchHomeTabEvent(1))
        // The 15-second wait covers downloading and unpacking the panel.
        waitFor("RN panel", 15_000) { phone.current is RNDynamicActivity }
        // The server's first panel version is "1", and it is recorded locally after the unpack.
        assertEquals("1", RnUpdateHelper(phone.app, "ppanel_cynoro_light_uagw_control").readLocalModuleVersion())
        val root = (phone.current as RNDynamicActivity).reactActivityDelegate.reactRootView
        assertEquals("UAGWAPPDevice", root.jsModuleName)
        assertEquals("CYL-0001", root.appProperties.getString("deviceID"))
        val js = root.reactInstanceManager.currentReactContext

        val user = js.call("UAGWNativeMethod", "uagw_evaluationUserInfo")[0] as ReadableMap
        assertTrue(user.getString("user")!!.contains(CloudServer.DEMO_ACCOUNT))
        val families = js.call("UAGWNativeMethod", "uagw_apiRNRequest", "appFamily/appFamily/getFamilyList", "{\"requestType\":0}")
        assertTrue((families[0] as String).contains("My Home"))
        // A parameter string that is not JSON must get a null answer instead of a server call.
        assertNull(js.call("UAGWNativeMethod", "uagw_apiRNRequest", "appFamily/appFamily/getFamilyList", "requestType=0")[0])
        // Three rounds, because the two fetches can finish in either order; each answer must still
        // hold the properties first and the details second.
        repeat(3) { // latest properties, then details, fetched together: answered in that order whichever comes first
            val info = js.call("UAGWNativeDeviceMethod", "uagw_getDeviceInfo", mapOf("deviceId" to "CYL-0001"))
            assertTrue(info[0].toString().contains("\"property\":\"powerstate\"") && info[1].toString().contains("Living room light"))
        }

        // No callback is passed, so the effect is checked by polling the server's stored
        // properties.
        js.callNativeMethod("UAGWNativeDeviceMethod", "uagw_sendDeviceParameters",
            mapOf("productId" to CloudServer.PRODUCT_LIGHT, "deviceId" to "CYL-0001", "properties" to mapOf("powerstate" to 0)))
        waitFor("light off on the server") { (server.device("CYL-0001")!!["properties"] as Map<*, *>)["powerstate"].toString() == "0" }

        // A file of 3 × 1024 × 1024 = 3145728 bytes is written, which the cache size reports as
        // "3"; after cleaning it reports "0".
        File(phone.app.cacheDir, "images.bin").writeBytes(ByteArray(3 * 1024 * 1024))
        assertEquals("3", js.call("UAGWNativeMethod", "uagw_evaluationCacheSize")[0])
        assertEquals(true, js.call("UAGWNativeMethod", "uagw_cleanCache")[0])
        assertEquals("0", js.call("UAGWNativeMethod", "uagw_evaluationCacheSize")[0])

        js.callNativeMethod("UAGWNativeMethod", "uagw_backToHomeTab")
        phone.settle()
        assertTrue(phone.current is MainActivity)
        // tabs was captured before the panel opened, so this reads Main's own tab bar.
        assertEquals(0, tabs.selectedTabPosition)

        openPanel("CYL-0001")
        waitFor("RN panel again", 15_000) { phone.current is RNDynamicActivity }
        val js2 = (phone.current as RNDynamicActivity).reactActivityDelegate.reactRootView.reactInstanceManager.currentReactContext
        val light = server.device("CYL-0001")!!
        // The device is deleted on the server first; the removal call afterwards only updates the
        // app, which must drop it from Home's device list.
        js2.call("UAGWNativeMethod", "uagw_apiRNRequest", "userDevice/delDevice",
            "{\"requestType\":1,\"id\":\"${light["id"]}\",\"familyId\":\"${light["familyId"]}\"}")
        js2.callNativeMethod("UAGWNativeMethod", "uagw_removeDeviceWithInfo", mapOf("deviceId" to "CYL-0001"))
        val home = ArouterHelper.getInstance().buildService(phone.app, "/cynoRoHome/HomeService") as ICynoRoService
        waitFor("device gone from Home") { phone.current is MainActivity && !home.currentFamilyDeviceList.contains("CYL-0001") }
        assertNull(server.device("CYL-0001"))

        // with no page left, the panel's exit and a removal push without a device id do nothing
        phone.current!!.finish()
        phone.settle()
        // The page has already been finished, so the exit call has no page to close; the test only
        // needs it not to throw.
        js2.callNativeMethod("UAGWNativeMethod", "uagw_exitViewController")
        (ArouterHelper.getInstance().buildService(phone.app, "/cynoRoRN/RnUsacentService") as ICynoRoService).onDeviceRemovedPushEvent(null)
    }

    /** J29: an H5-panel product opens H5ControlPanelActivity; the page's bridge calls and device messages work. */
    @Test
    fun j29_h5Panel() {
        homeLoggedIn()
        // The app must hold a device subscription before the panel opens, or the pushed property
        // below would not reach the page.
        waitFor("device subscription") { server.socketSubscriptions() > 0 }
        val door = "CYG-0001-zb01"
        phone.tap("Door sensor")
        waitFor("H5 panel", 15_000) { phone.current is H5ControlPanelActivity }
        val h5 = phone.current as H5ControlPanelActivity
        // The H5 panel runs from the unpacked bundle on disk.
        assertTrue(h5.url!!.startsWith("file://") && h5.url!!.endsWith("ppanel_cynoro_zb_door_uagw_control/bundle/index.html"))
        val page = h5.bridgeWebView!!
        // answered is kept apart from answer because a handler may answer with null.
        fun call(name: String, data: String): String? {
            var answer: String? = null
            var answered = false
            page.callNativeHandler(name, data) { answer = it; answered = true }
            waitFor("$name answer") { answered }
            return answer
        }
        assertNotNull(call("uagw_addSubscribeDevice", "{\"devices\":[{\"productId\":\"cynoro_zb_door\",\"deviceId\":\"$door\"}],\"messageType\":\"0\"}"))
        // The server reports a property; sentToJs records what the app pushed into the page.
        server.reportProperties(door, mapOf("doorstate" to 1L))
        waitFor("message pushed to the page") { page.sentToJs.any { it.handlerName == "uagw_deviceSocketReceive" && it.data.contains("doorstate") } }

        val info = JSONObject(call("uagw_getDeviceInfo", "{\"deviceId\":\"$door\"}")!!)
        assertEquals(door, info.getJSONObject("deviceInfo").getString("deviceId"))
        assertTrue(info.getJSONArray("meta").toString().contains("battery"))
        val api = call("uagw_apiGeneralRequest", "{\"requestType\":0,\"path\":\"appFamily/appFamily/getFamilyList\",\"param\":{}}")
        assertTrue(api!!.contains("My Home"))

        // No callback is passed, so the write is checked on the server.
        page.callNativeHandler("uagw_sendDeviceParameters", "{\"productId\":\"cynoro_zb_door\",\"deviceId\":\"$door\",\"properties\":{\"battery\":90}}", null)
        waitFor("property written on the server") { (server.device(door)!!["properties"] as Map<*, *>)["battery"].toString() == "90" }
        // a group device (deviceType not 0) writes through its gateway; parameters without properties do not crash the page
        val groupDoor = HomeDataManager.instance.getDeviceList(HomeDataManager.instance.curFamilyInfo?.id)!!.first { it.deviceId == door }
        // Changes the app's cached copy of the device to a group device; it is set back to 0
        // afterwards so later calls write directly again.
        groupDoor.deviceType = 2
        // Parameters with no properties object; the next call then runs only if the page survived
        // this one.
        page.callNativeHandler("uagw_sendDeviceParameters", "{\"productId\":\"cynoro_zb_door\",\"deviceId\":\"$door\"}", null)
        page.callNativeHandler("uagw_sendDeviceParameters", "{\"productId\":\"cynoro_zb_door\",\"deviceId\":\"$door\",\"properties\":{\"battery\":80}}", null)
        waitFor("group property written on the server") { (server.device(door)!!["properties"] as Map<*, *>)["battery"].toString() == "80" }
        groupDoor.deviceType = 0

        page.callNativeHandler("uagw_openAddZigbeeSubDeviceViewController", "{\"productId\":\"cynoro_gateway\",\"deviceId\":\"CYG-0001\"}", null)
        phone.settle()
        // Compared by simple name, since the class is not imported here.
        assertEquals("FindZigBeeDevicesActivity", phone.current!!.javaClass.simpleName)
        phone.current!!.finish()
        phone.settle()

        val light = server.device("CYL-0001")!!
        // deviceListId carries the light's server record id, which the app uses to open that
        // device's panel.
        page.callNativeHandler("uagw_openWebViewController",
            "{\"productID\":\"cynoro_light\",\"deviceID\":\"CYL-0001\",\"deviceListType\":\"0\",\"deviceListId\":\"${light["id"]}\"}", null)
        waitFor("light's panel", 15_000) { phone.current is RNDynamicActivity }
        phone.current!!.finish()
        phone.settle()
        // Closing the H5 page must return to Main.
        page.callNativeHandler("uagw_popViewController", "{}", null)
        phone.settle()
        assertTrue(phone.current is MainActivity)
    }

    /** J28 rule: a panel is downloaded once; a newer server version is fetched again; none anywhere fails with a message. */
    @Test
    fun panelVersions() {
        homeLoggedIn()
        val module = RnUpdateHelper(phone.app, "ppanel_cynoro_plug_uagw_control")
        openPanel("CYP-0001")
        waitFor("plug panel", 15_000) { phone.current is RNDynamicActivity }
        val bundle = File(module.bundleDir, "index.android.bundle")
        val firstCopy = bundle.lastModified()
        phone.back()
        // Waits over a second so that a rewrite would change lastModified even where file times
        // have only one-second precision.
        Thread.sleep(1100)
        openPanel("CYP-0001")
        waitFor("plug panel again", 15_000) { phone.current is RNDynamicActivity }
        // An unchanged timestamp shows the second opening reused the first download.
        assertEquals(firstCopy, bundle.lastModified())
        phone.back()

        server.setPanelVersion(CloudServer.PRODUCT_PLUG, 2)
        openPanel("CYP-0001")
        // Waits for both the page and the local version "2", since the page may open before the
        // new version is recorded.
        waitFor("plug panel v2", 15_000) { phone.current is RNDynamicActivity && module.readLocalModuleVersion() == "2" }
        assertTrue(bundle.readText().contains("version=2"))
        phone.back()

        // a download whose MD5 is not the server's fileSign is not installed
        var result: Int? = null
        module.setRnUpdateListener { _, code -> result = code }
        // The sign passed is not the archive's MD5, so the update must fail and leave version 2
        // installed.
        module.hotfix(RnUpdateInfo(server.url("/static/panel/${CloudServer.PRODUCT_PLUG}/1.zip"), "1", 1, "0".repeat(32)))
        waitFor("update result") { result != null }
        assertEquals(RnUpdateHelper.RESULT_FAILED, result)
        assertEquals("2", module.readLocalModuleVersion())

        // With version 0 on the server, the light's panel cannot load: the app shows rn_load_fail
        // and stays on Main.
        server.setPanelVersion(CloudServer.PRODUCT_LIGHT, 0)
        openPanel("CYL-0001")
        waitFor("failure message") { ShadowToast.getTextOfLatestToast() == phone.app.getString(cn.com.cynoro.ui.rn.R.string.rn_load_fail) }
        assertTrue(phone.current is MainActivity)
    }
}
