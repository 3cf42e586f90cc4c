// The start command's entry (the phone's launcher): starts the cloud stand-in, then the app in Robolectric from its
// manifest, and runs the steps given in -Dsteps (separated by ';'): tap:<id|text>, type:<id>=<text>, back,
// allow (the permission prompt), wait:<ms>, captcha:<id>=<account> (types the code the stand-in server sent). Each step prints the screen and
// saves a PNG under target/run/. -Dlogin (LOGIN=1 for build/start.sh) starts with the demo account logged in.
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
        if (System.getProperty("login") != null) { // -Dlogin: start with the demo account's saved login
            CloudServer.get().seedDemoAccount()
            phone.saveLogin()
        }
        phone.launch().settle(1500).print("start")
        for (step in steps) {
            val (verb, arg) = step.split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            when (verb) {
                "tap" -> phone.tap(arg)
                "type" -> arg.split("=", limit = 2).let { phone.type(it[0], it[1]) }
                "captcha" -> arg.split("=", limit = 2).let { phone.type(it[0], CloudServer.get().lastCaptcha(it[1])) }
                "back" -> phone.back()
                "allow" -> phone.allow()
                "wait" -> phone.settle(arg.toLong())
                else -> throw IllegalArgumentException("unknown step $step")
            }
            phone.print(step)
        }
    }
}
