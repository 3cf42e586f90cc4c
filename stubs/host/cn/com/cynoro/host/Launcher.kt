// The start command's entry (the phone's launcher): starts the cloud stand-in, then the app in Robolectric from its
// manifest, and runs the steps given in -Dsteps (separated by ';'): tap:<id|text>, type:<id>=<text>, back,
// wait:<ms>, captcha:<id>=<account> (types the code the stand-in server sent), link:<text> (taps a link on the web
// page shown), release:<version>[!] (the server publishes a newer app version; ! = forced update),
// push:<msgType> (a JPush notification with that PushInfo type is opened), start:<activity class or route> (as adb am start, or a route the way the app's pages open it),
// js:<Module>.<method>=<JSON array of arguments> (the React Native page shown calls a native module, as its JS would).
// Each step prints the screen and saves a PNG under target/run/. -Dlogin (LOGIN=1 for build/start.sh) starts with
// the demo account logged in.
package cn.com.cynoro.host

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        // the app's requests to the cloud stand-in run on worker threads: give their answers time to come back
        fun answers() = repeat(5) { Thread.sleep(100); phone.settle() }
        phone.launch().settle(1500)
        answers()
        phone.print("start")
        for (step in steps) {
            val (verb, arg) = step.split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            when (verb) {
                "tap" -> phone.tap(arg)
                "type" -> arg.split("=", limit = 2).let { phone.type(it[0], it[1]) }
                "captcha" -> arg.split("=", limit = 2).let { phone.type(it[0], CloudServer.get().lastCaptcha(it[1])) }
                "start" -> phone.startPage(arg)
                "back" -> phone.back()
                "wait" -> phone.settle(arg.toLong())
                "link" -> phone.tapLink(arg)
                "release" -> CloudServer.get().setLatestApp(arg.removeSuffix("!"), arg.endsWith("!"))
                "push" -> cn.jpush.android.service.JPushMessageReceiver.deliverOpened(phone.app,
                    cn.jpush.android.api.NotificationMessage().apply { notificationExtras = pushExtras(arg) })
                "js" -> arg.split("=", limit = 2).let { call -> // the RN page's JavaScript calls a native module
                    val args = com.google.gson.Gson().fromJson(call.getOrElse(1) { "[]" }, List::class.java).toTypedArray()
                    (phone.current as cn.com.cynoro.rn.AppReactActivity).reactActivityDelegate.reactInstanceManager
                        .currentReactContext.callNativeMethod(call[0].substringBefore("."), call[0].substringAfter("."), *args)
                }
                else -> throw IllegalArgumentException("unknown step $step")
            }
            answers()
            phone.print(step)
        }
    }
}

/** A JPush notification's extras as the Cynoro cloud sends them: the PushInfo JSON under json_msg. */
fun pushExtras(msgType: String): String =
    com.google.gson.JsonObject().apply { addProperty("json_msg", "{\"msgType\":\"$msgType\"}") }.toString()
