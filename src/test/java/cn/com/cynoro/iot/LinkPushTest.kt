package cn.com.cynoro.iot

import android.content.Intent
import android.net.Uri
import android.view.View
import cn.com.cynoro.AppTest
import cn.com.cynoro.host.pushExtras
import cn.com.cynoro.host.saveLogin
import cn.com.cynoro.host.tapLink
import cn.com.cynoro.iot.base.BaseWebViewActivity
import cn.com.cynoro.iot.page.main.activity.MainActivity
import cn.com.cynoro.log.LogTestActivity
import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.ui.alexa.activity.AlexaLinkResultActivity
import cn.com.cynoro.ui.alexa.api.AlexaServiceApi
import cn.com.cynoro.ui.rn.activity.RNDynamicActivity
import cn.com.cynoro.ui.rn.custom.UAGWNativeMethod
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.*
import org.junit.Test

/** J33 Alexa linking, J2's push messages, J34 debug screen. */
class LinkPushTest : AppTest() {

    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Unlike waitFor it does not throw on timeout; the assert below reports the current screen
        // and its texts.
        while (!done() && System.currentTimeMillis() < end) { Thread.sleep(50); phone.settle() }
        assertTrue("still on ${phone.current?.javaClass?.simpleName}: ${phone.texts()}", done())
    }

    /** What the RN settings page hears about the voice-assistant link (registered as its uagw_voiceLinkageStatus does). */
    private fun rnLinkResults(): MutableList<ReadableMap> {
        val results = ArrayList<ReadableMap>()
        // The callback is a static; each test installs its own list.
        UAGWNativeMethod.alexaLinkCallback = Callback { args -> results += args[0] as ReadableMap }
        return results
    }

    private fun loggedIn() = server.seedDemoAccount().let { phone.saveLogin().launch().settle(1500) }

    /** A link from outside the app (Amazon's page, the Alexa app): the activity its manifest filter names. */
    private fun open(uri: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        // Resolving the intent shows the manifest filter really claims the URI; the !! fails when
        // no activity does.
        val info = phone.app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        phone.start(intent.setClassName(info.packageName, info.name))
    }

    private fun pushOpened(msgType: String) = JPushMessageReceiver.deliverOpened(phone.app,
        NotificationMessage().apply { notificationExtras = pushExtras(msgType) })

    /** J33: Home's Alexa button opens Amazon's link page; "Allow" hands code and state back; linked, RN told 0. */
    @Test
    fun j33AlexaLink() {
        val results = rnLinkResults()
        loggedIn().tap("iv_home_listen")
        until { phone.current is BaseWebViewActivity }
        phone.tapLink("Allow")
        until { results.isNotEmpty() }
        assertEquals(0, results[0].getMap("data")!!.getInt("result"))
        // Once the link succeeds, no result screen is left open.
        assertFalse(phone.current is AlexaLinkResultActivity)
    }

    /** J33 rules: a code Amazon did not give for that state fails (RN told -1); the redirect_uri flow returns a code. */
    @Test
    fun alexaBadCodeAndRedirectFlow() {
        val results = rnLinkResults()
        loggedIn()
        // The state is the one the server issued, so only the code is wrong.
        val state = CynoroNetClient.createApi(AlexaServiceApi::class.java).alexaGetUrl().blockingFirst().data!!
            .lwaFallbackUrl!!.substringAfter("state=")
        open("cynoro://alexa?code=123456&state=$state")
        until { results.isNotEmpty() }
        assertEquals(-1, results[0].getMap("data")!!.getInt("result"))
        // No code here: the app has to produce one and send it to the given redirect_uri.
        open("cynoro://alexa?appType=alexa&client_id=amzn&response_type=code&state=s1&redirect_uri=" +
            Uri.encode("https://pitangui.amazon.com/auth/o2/callback"))
        assertEquals(View.VISIBLE, phone.find("ll_authorize").visibility)
        phone.tap("bt_authorize")
        until { phone.outside.isNotEmpty() }
        val back = phone.outside.last().data!!
        assertEquals("pitangui.amazon.com", back.host)
        assertEquals("s1", back.getQueryParameter("state"))
        // The returned code is 16 characters long.
        assertEquals(16, back.getQueryParameter("code")!!.length)
    }

    /** The launch options' msgType of the RN message page a notification of [msgType] opened. */
    private fun pageOpenedBy(msgType: String): String? {
        val before = phone.current
        assertTrue(pushOpened(msgType))
        // The !== check keeps a message page that was already open from counting.
        until { phone.current is RNDynamicActivity && phone.current !== before }
        assertEquals("uagw_app_home_and_settings", phone.current!!.intent.getStringExtra("extra_rn_module_id"))
        return phone.current!!.intent.getBundleExtra("extra_rn_launch_options")!!.getString("msgType")
    }

    /** J2 push: an opened notification of a known type goes through handlePushInfo and MainActivity to the RN message page. */
    @Test
    fun j2PushOpensItsPage() {
        loggedIn()
        assertEquals("alert", pageOpenedBy("alert"))
    }

    /** Push type mapping: family and notification are known types too; any other type opens no page. */
    @Test
    fun pushTypeMapping() {
        loggedIn()
        assertEquals("family", pageOpenedBy("family"))
        assertEquals("notification", pageOpenedBy("notification"))
        // An unknown type is still accepted by the receiver; it only opens no page.
        assertTrue(pushOpened("coupon"))
        phone.settle(1000)
        // MainActivity is left holding no push info.
        assertNull((phone.current as MainActivity).intent.getSerializableExtra("extra_push_info"))
    }

    /** J34: the log debug screen opens. */
    @Test
    fun j34LogTestActivityOpens() {
        phone.start(Intent(phone.app, LogTestActivity::class.java))
        assertTrue(phone.current is LogTestActivity)
        assertEquals(listOf("Log test"), phone.texts())
    }
}
