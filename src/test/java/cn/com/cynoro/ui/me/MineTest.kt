/*
 * Checks the Me tab for two kinds of login. A normal demo account gets its profile, its
 * unread-message red point and links from each row. An account stored through the experience_token
 * and experience_name preferences gets the complete-info prompt and an exit button that logs out.
 * startOnMine only seeds the server and saves the login. Each test sets any further server or
 * preference state before launch, so that the tab's first load sees it.
 */
package cn.com.cynoro.ui.me

import android.view.View
import android.widget.TextView
import cn.com.cynoro.AppTest
import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.host.CloudServer
import cn.com.cynoro.host.saveLogin
import cn.com.cynoro.iot.R
import cn.com.cynoro.iot.base.BaseWebViewActivity
import cn.com.cynoro.iot.page.main.activity.MainActivity
import cn.com.cynoro.ui.login.activity.LoginRegisterActivity
import cn.com.cynoro.ui.me.activity.CompleteInfoActivity
import cn.com.cynoro.ui.me.activity.ExitExperienceTipsActivity
import cn.com.cynoro.ui.rn.activity.RNDynamicActivity
import cn.com.cynoro.ui.scan.ScanActivity
import org.junit.Assert.*
import org.junit.Test

class MineTest : AppTest() {

    private fun text(id: Int) = phone.current!!.findViewById<TextView>(id).text.toString()

    private fun startOnMine() {
        server.seedDemoAccount()
        TPUtils.put(phone.app, "last_show_update_time", System.currentTimeMillis()) // the update prompt was seen today
        phone.saveLogin()
    }

    /** J18: profile and red point from the account; each row opens its page (React Native pages, FAQ web page, scan). */
    @Test
    fun mineShowsProfileAndOpensRows() {
        startOnMine()
        server.addUnreadMessage(CloudServer.DEMO_ACCOUNT)
        // Waits for both the red point and the nickname before reading either.
        phone.launch().settle(1500).tap("Me")
            .until { phone.find("mine_msg_red_point").visibility == View.VISIBLE && text(R.id.tv_mine_nickname) == "Demo" }
        assertEquals("Demo", text(R.id.tv_mine_nickname))
        assertEquals(CloudServer.DEMO_ACCOUNT, text(R.id.tv_mine_nickname_desc))
        assertFalse(phone.current!!.findViewById<View>(R.id.tv_mine_exit_experience).isShown)
        for ((row, component) in listOf("ll_mine_family_manage" to "family", "ll_mine_setting" to "setting",
                "ll_mine_user_container" to "user", "ll_mine_message_center" to "message", "ll_mine_feedback" to "feedback",
                "ll_mine_voice_assistant" to "add")) {
            phone.tap(row).until { phone.current is RNDynamicActivity }
            val rn = phone.current as RNDynamicActivity
            // The row id is the assertion message, so a failure names the row whose page opened
            // with the wrong module or component.
            assertEquals(row, "uagw_app_home_and_settings" to component,
                rn.intent.getStringExtra("extra_rn_module_id") to rn.intent.getStringExtra("extra_rn_main_component"))
            phone.back().until { phone.current is MainActivity } // the panel's loading dialog may still be closing
        }
        phone.tap("ll_mine_question")
        // The FAQ page's URL is built on the test server's address.
        assertEquals(server.url("/h5/Problem"), (phone.current as BaseWebViewActivity).url)
        phone.back().tap("iv_title_bar_right")
        assertTrue(phone.current is ScanActivity)
    }

    /** J18: an experience account gets "complete your info" (CompleteInfoActivity) and the exit button, which logs out. */
    @Test
    fun experienceAccountCompletesInfoOrLeaves() {
        startOnMine()
        // The experience token is the demo account's real user token, so the tab's server calls
        // still succeed.
        TPUtils.put(phone.app, "experience_token", server.userToken(CloudServer.DEMO_ACCOUNT))
        TPUtils.put(phone.app, "experience_name", "Guest 7")
        phone.launch().settle(1500).tap("Me")
        assertEquals("Guest 7", text(R.id.tv_mine_nickname))
        assertEquals(phone.app.getString(R.string.complete_info_now), text(R.id.tv_mine_nickname_desc))
        // The red point is INVISIBLE here rather than GONE.
        assertEquals(View.INVISIBLE, phone.current!!.findViewById<View>(R.id.mine_msg_red_point).visibility)
        phone.tap("ll_mine_user_container")
        assertTrue(phone.current is CompleteInfoActivity)
        phone.back().tap("tv_mine_exit_experience")
        assertTrue(phone.current is ExitExperienceTipsActivity)
        phone.tap("btn_exit_experience_confirm")
        assertTrue(phone.current is LoginRegisterActivity)
        // Logging out must clear both the experience token and the user token; the "" default also
        // covers a removed key.
        assertEquals("", TPUtils.get(phone.app, "experience_token", ""))
        assertEquals("", TPUtils.get(phone.app, "user_token", ""))
    }
}
