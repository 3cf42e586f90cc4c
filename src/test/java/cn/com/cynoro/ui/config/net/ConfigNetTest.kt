package cn.com.cynoro.ui.config.net

import cn.com.cynoro.AppTest
import cn.com.cynoro.host.saveLogin
import cn.com.cynoro.host.pass
import cn.com.cynoro.host.swipe
import org.junit.Assert.assertTrue
import cn.com.cynoro.networkconfig.activator.CynoroSmartActivator
import org.junit.After
import org.junit.Before

/** Adding devices: the demo account logged in (no app update offered), devices powered off after each test. */
abstract class ConfigNetTest : AppTest() {
    /**
     * Each test adds its simulated devices here. powerOff closes them, so they are shut down even
     * when an assertion fails.
     */
    val devices = ArrayList<AutoCloseable>()

    @Before
    fun login() {
        server.seedDemoAccount()
        server.setLatestApp("1.0.0", false)
        phone.saveLogin()
    }

    /** Devices off; the provisioning singleton is the app's once per process: forget it with this test's Application. */
    @After
    fun powerOff() {
        devices.forEach { it.close() }
        // The static field is cleared by reflection. Otherwise the next test would get the
        // instance created with this test's Application.
        CynoroSmartActivator::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // Cleared so a scan image set by one test does not reach the next.
        System.clearProperty("cynoro.scan.image")
    }

    /** Home (its devices and gateways loaded), + opens the find screen; the first-time guide is swiped through and closed. */
    fun openFind() {
        phone.launch().pass(1500)
        phone.tap("iv_home_scan").settle(500)
        // The guide dialog appears only on the first visit. It is swiped three times before its
        // close button is tapped.
        if (phone.dialog != null) repeat(3) { phone.swipe("vp_manual_add_device_guide") }
        if (phone.dialog != null) phone.tap("iv_manual_add_device_guide_close")
    }

    /** Taps, then waits (real time) until [done]. */
    fun tapUntil(what: String, done: () -> Boolean) = assertTrue("after $what", phone.tap(what).let { waitFor(done = done) })

    /** The manual tab's category list (from the server), then the category. */
    fun category(name: String) {
        tapUntil("Add manually") { phone.texts().contains(name) }
        phone.tap(name)
    }

    /** Lets real time pass (device threads, sockets, the server) while the app's main looper runs, until [done]. */
    fun waitFor(millis: Long = 10_000, done: () -> Boolean): Boolean {
        // This is a wall-clock deadline, because device threads and sockets run in real time, not
        // on the looper's clock.
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            phone.settle(100)
            if (done()) return true
            Thread.sleep(100)
        }
        // done() is checked once more after the deadline, so a condition met during the last sleep
        // still counts.
        return done()
    }
}
