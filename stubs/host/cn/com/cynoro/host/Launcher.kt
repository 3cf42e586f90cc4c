// The start command's entry (the phone's launcher): starts the cloud stand-in, then the app in Robolectric from its
// manifest, and runs the steps given in -Dsteps (separated by ';'): tap:<id|text>, type:<id>=<text>, back,
// wait:<ms> (real time passes), captcha:<id>=<account> (types the code the stand-in server sent), link:<text> (taps a link on the web
// page shown), release:<version>[!] (the server publishes a newer app version; ! = forced update),
// push:<msgType> (a JPush notification with that PushInfo type is opened), start:<activity class or route> (as adb am start, or a route the way the app's pages open it),
// rn:<Module>.<method> <JSON args> (the open RN panel's JS calls a native module), h5:<handler> <JSON> (the open H5
// panel's page), device:<id> online|offline|<JSON> (a device stand-in), swipe:<pager id>, wifi:<ssid> (joins a
// network in the system settings and comes back), scan:<text> (the camera sees a QR code of the text). A Wi-Fi and a
// BLE device stand-in are around the phone (PhoneSystem.kt).
// Each step prints the screen and saves a PNG under target/run/. -Dlogin (LOGIN=1 for build/start.sh) starts with
// the demo account logged in.
package cn.com.cynoro.host

import com.facebook.react.ReactRootView
import com.facebook.react.bridge.Callback
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.google.gson.Gson
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp") // a common phone screen (Robolectric's default 320x470 hides Home's device grid)
class Launcher {
    @Test
    fun run() {
        CloudServer.get()
        val steps = (System.getProperty("steps") ?: "").split(";").map { it.trim() }.filter { it.isNotEmpty() }
        val phone = Phone()
        BleLamp.demo(phone.app)
        if (System.getProperty("login") != null) { // -Dlogin: start with the demo account's saved login
            CloudServer.get().seedDemoAccount()
            phone.saveLogin()
        }
        nearbyDevices()
        // the app's requests to the cloud stand-in run on worker threads: give their answers time to come back
        fun answers() = repeat(5) { Thread.sleep(100); phone.settle() }
        phone.launch().settle(1500)
        answers()
        phone.print("start")
        val shown = HashSet<Any>()
        for (step in steps) {
            val (verb, arg) = step.split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            when (verb) {
                "tap" -> phone.tap(arg)
                "type" -> arg.split("=", limit = 2).let { phone.type(it[0], it[1]) }
                "captcha" -> arg.split("=", limit = 2).let { phone.type(it[0], CloudServer.get().lastCaptcha(it[1])) }
                "start" -> phone.startPage(arg)
                "back" -> phone.back()
                "wait" -> phone.pass(arg.toLong())
                "link" -> phone.tapLink(arg)
                "release" -> CloudServer.get().setLatestApp(arg.removeSuffix("!"), arg.endsWith("!"))
                "push" -> cn.jpush.android.service.JPushMessageReceiver.deliverOpened(phone.app,
                    cn.jpush.android.api.NotificationMessage().apply { notificationExtras = pushExtras(arg) })
                "rn" -> rn(phone, arg)
                "h5" -> h5(phone, arg)
                "device" -> device(arg)
                "swipe" -> phone.swipe(arg)
                "wifi" -> phone.joinWifi(arg)
                "scan" -> phone.showQrCode(arg)
                else -> throw IllegalArgumentException("unknown step $step")
            }
            answers()
            phone.print(step)
            phone.views().filterIsInstance<ReactRootView>().firstOrNull()
                ?.let { println("   react: component=${it.jsModuleName} launchOptions=${it.appProperties}") }
            phone.views().filterIsInstance<BridgeWebView>().firstOrNull()?.sentToJs?.forEach { if (shown.add(it)) println("   sent to page: $it") }
        }
    }

    /** rn:<Module>.<method> <JSON array>: the open React Native panel's JS calls a native module (a callback answer is printed). */
    private fun rn(phone: Phone, arg: String) {
        val (target, json) = arg.trim().split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "[]" } }
        val (module, method) = target.split(".", limit = 2).let { it[0] to it[1] }
        val js = phone.views().filterIsInstance<ReactRootView>().first().reactInstanceManager.currentReactContext
        val args = Gson().fromJson(json, List::class.java).toMutableList<Any?>()
        val params = js.getNativeModule(module)!!.javaClass.methods.first { it.name == method }.parameterTypes
        if (params.size == args.size + 1 && params.last() == Callback::class.java) args += Callback { println("   $target answered: ${it.toList()}") }
        js.callNativeMethod(module, method, *args.toTypedArray())
        phone.settle(500)
    }

    /** h5:<handler> <JSON>: the open H5 panel's page calls a bridge handler (its answer is printed). */
    private fun h5(phone: Phone, arg: String) {
        val (name, data) = arg.trim().split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "{}" } }
        phone.views().filterIsInstance<BridgeWebView>().first().callNativeHandler(name, data) { println("   $name answered: $it") }
        phone.settle(500)
    }

    /** device:<deviceId> online|offline|<JSON properties>: a device stand-in comes, goes or reports to the cloud. */
    private fun device(arg: String) {
        val (id, what) = arg.trim().split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        @Suppress("UNCHECKED_CAST")
        when (what) {
            "online", "offline" -> CloudServer.get().setDeviceOnline(id, what == "online")
            else -> CloudServer.get().reportProperties(id, Gson().fromJson(what, Map::class.java) as Map<String, Any>)
        }
        Thread.sleep(500)
    }
}

/** A JPush notification's extras as the Cynoro cloud sends them: the PushInfo JSON under json_msg. */
fun pushExtras(msgType: String): String =
    com.google.gson.JsonObject().apply { addProperty("json_msg", "{\"msgType\":\"$msgType\"}") }.toString()
