/*
 * Runs the whole app under Robolectric against the AppTest server to check the device-status
 * socket. The tests cover fetching and caching its token, signing the token request, connecting
 * and subscribing, relaying pushed messages into UEventCenter, and reconnecting after drops or
 * refused tokens. DeviceStatusManger is a JVM-wide singleton, so every test first closes any
 * connection left open. Most tests log in through homeLoggedIn and wait for the server's session
 * and subscription counts. They then read back the token the manager persisted.
 */
package cn.com.cynoro.business.websocket

import cn.com.cynoro.AppTest
import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.distribution.event.IUEventListener
import cn.com.cynoro.distribution.event.UEventCenter
import cn.com.cynoro.host.saveLogin
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.tool.utils.ConfigUtil
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.annotation.Config
import android.view.View
import android.widget.TextView
import cn.com.cynoro.ui.home.R
import java.util.concurrent.TimeUnit

class DeviceStatusTest : AppTest() {

    /** The manager is a singleton of this JVM: drop the connection an earlier test's app left open. */
    @Before
    fun noSocketYet() = DeviceStatusManger.getInstance().closeSocketConnect()

    /**
     * Parses the JSON the manager keeps under the socket_token preference into a TokenBean.
     */
    private fun savedToken(): TokenBean? =
        GsonUtils.getObject(TPUtils.get(phone.app, "socket_token", ""), TokenBean::class.java)

    private fun homeLoggedIn() {
        // The account must exist on the server before the saved login is used, and settle(1500)
        // gives Home time to start.
        server.seedDemoAccount()
        phone.saveLogin().launch().settle(1500)
    }

    /** J30: Home gets the socket token, connects, subscribes the family's devices; messages reach UEventCenter; a drop is retried. */
    @Test
    fun j30_tokenConnectSubscribeAndRetry() {
        homeLoggedIn()
        // Requires exactly one session, so a leftover or duplicate connection also keeps the test
        // waiting.
        waitFor("subscription") { server.socketSessions() == 1 && server.socketSubscriptions() > 0 }
        assertNotNull(savedToken()?.token)
        val got = ArrayList<JSONObject>()
        val listener = IUEventListener { _, _, data -> data?.let { got += it } }
        UEventCenter.onBindEvent(true, listener, "OFFLINE")
        server.setDeviceOnline("CYL-0001", false)
        waitFor("OFFLINE message") { got.any { it.getString("deviceID") == "CYL-0001" } }
        UEventCenter.onBindEvent(false, listener, "OFFLINE")

        // The 20-second wait covers the retry delay; hasReTrying turning false shows that the
        // retry loop has finished.
        server.dropConnections()
        waitFor("reconnect", 20_000) { server.socketSessions() == 1 && server.socketSubscriptions() > 0 && !DeviceStatusManger.getInstance().hasReTrying }
    }

    /** J11: a tile's switch sends WRITE_PROPERTY and shows the state the cloud reports; a device going offline greys its tile. */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    fun j11_tileSwitchAndLiveState() {
        homeLoggedIn()
        waitFor("subscription") { server.socketSubscriptions() > 0 }
        // Walks up from the label until an ancestor contains the switch. It is looked up again on
        // every call, so each check sees the current view tree.
        fun tile(): View = generateSequence(phone.find("Living room light")) { it.parent as? View }.first { it.findViewById<View>(R.id.iv_circle_switch) != null }
        assertTrue(tile().findViewById<View>(R.id.iv_circle_switch).isSelected)
        tile().findViewById<View>(R.id.iv_circle_switch).performClick()
        // Both the server's stored powerstate and the tile's selection must change, so the check
        // covers the write and the state sent back.
        waitFor("light off, tile switch off") {
            (server.device("CYL-0001")!!["properties"] as Map<*, *>)["powerstate"].toString() == "0" && !tile().findViewById<View>(R.id.iv_circle_switch).isSelected
        }
        server.setDeviceOnline("CYL-0001", false)
        waitFor("tile offline") { tile().findViewById<TextView>(R.id.grid_device_online_status).text == phone.app.getString(R.string.device_offline) }
        assertFalse(tile().findViewById<View>(R.id.iv_circle_switch).isEnabled)
    }

    /** J30 rule: the socket token is kept 24 hours, then fetched again. */
    @Test
    fun tokenCachedFor24Hours() {
        homeLoggedIn()
        waitFor("connection") { server.socketSessions() == 1 }
        val first = savedToken()!!
        val manager = DeviceStatusManger.getInstance()
        manager.closeSocketConnect()
        // A null argument makes the manager use the saved token; an unchanged stored token shows
        // that none was fetched.
        manager.connectSocketByToken(null)
        waitFor("reconnect with the kept token") { server.socketSessions() == 1 }
        assertEquals(first, savedToken())

        // Backdating by 25 hours takes 90,000,000 ms off saveTime, which is past the 86,400,000 ms
        // of a day, so the next connect has to fetch a new token.
        TPUtils.put(phone.app, "socket_token", GsonUtils.formatString(first.copy(saveTime = first.saveTime!! - 25 * 3600_000L)))
        manager.closeSocketConnect()
        manager.connectSocketByToken(null)
        waitFor("a new token") { savedToken()?.token != first.token && server.socketSessions() == 1 }
    }

    /** J30 rule: X-Sign = md5(body + timestamp + securityId); the server refuses a wrong one and no token is kept. */
    @Test
    fun tokenRequestSigned() {
        val manager = DeviceStatusManger.getInstance()
        // Initialising with a wrong security id makes X-Sign wrong; after 1.5 s no token may have
        // been saved.
        manager.init(ConfigUtil.getClientId(), ConfigUtil.getOpenUrl(), ConfigUtil.getBaseWsUrl(), "not-the-secret")
        manager.connectSocketByToken(null)
        Thread.sleep(1500)
        phone.settle()
        assertNull(savedToken())
        manager.init(ConfigUtil.getClientId(), ConfigUtil.getOpenUrl(), ConfigUtil.getBaseWsUrl(), ConfigUtil.getSecurityId())
        manager.connectSocketByToken(null)
        waitFor("signed token") { savedToken()?.token != null && server.socketSessions() == 1 }
    }

    /** J30 rule: a refused token is retried with growing delays; the 10th retry drops it and fetches a new one. */
    @Test
    fun retryLimitDropsToken() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val clock = TestScheduler()
        // Rx timers on the computation scheduler now advance only through tick, which moves
        // virtual time by 60 s and then gives real threads 300 ms and the main looper a settle.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        fun tick() { clock.advanceTimeBy(60, TimeUnit.SECONDS); Thread.sleep(300); phone.settle() }
        try {
            // A "revoked" token saved now is still inside the 24-hour window, so it is used
            // instead of fetched.
            TPUtils.put(phone.app, "socket_token", GsonUtils.formatString(TokenBean(System.currentTimeMillis(), "revoked", ConfigUtil.getOpenUrl())))
            homeLoggedIn()
            // Eight ticks stay under the retry limit, so the old token must still be stored and no
            // session open.
            repeat(8) { tick() }
            assertEquals("revoked", savedToken()?.token)
            assertEquals(0, server.socketSessions())
            waitFor("new token, connection, retries over") {
                tick()
                savedToken()?.token != "revoked" && server.socketSessions() == 1 && !DeviceStatusManger.getInstance().hasReTrying
            }
        } finally {
            // Resetting in finally gives later tests the real schedulers back even when an
            // assertion fails.
            RxJavaPlugins.reset()
        }
    }
}
