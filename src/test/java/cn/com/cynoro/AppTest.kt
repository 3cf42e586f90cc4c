package cn.com.cynoro

import cn.com.cynoro.host.CloudServer
import cn.com.cynoro.host.Phone
import com.alibaba.android.arouter.launcher.ARouter
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app as README's start runs it: Application from the manifest, its routes, the cloud stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * One server serves the whole JVM, so each test resets it before building its phone.
     */
    val server: CloudServer = CloudServer.get()
    lateinit var phone: Phone

    @Before
    fun startPhone() {
        server.reset()
        phone = Phone()
    }

    /** Lets the app's network threads and main looper run until [done] holds (fails after [ms]). */
    fun waitFor(what: String, ms: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            // Sleeping alone would not advance anything: settle() lets the main looper run the
            // callbacks the network threads posted.
            Thread.sleep(100)
            phone.settle()
        }
    }

    /** ARouter keeps its init state statically: let the next test's Application init it again. */
    @After
    fun resetRouter() {
        phone.close()
        // ARouter's destroy() acts only in debug mode, hence openDebug() first.
        ARouter.openDebug()
        ARouter.getInstance().destroy()
    }
}
