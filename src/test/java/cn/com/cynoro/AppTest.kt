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
    val server: CloudServer = CloudServer.get()
    lateinit var phone: Phone

    @Before
    fun startPhone() {
        server.reset()
        phone = Phone()
    }

    /** ARouter keeps its init state statically: let the next test's Application init it again. */
    @After
    fun resetRouter() {
        ARouter.openDebug()
        ARouter.getInstance().destroy()
    }
}
