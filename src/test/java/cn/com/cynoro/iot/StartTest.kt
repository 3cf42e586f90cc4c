package cn.com.cynoro.iot

import android.content.Intent
import cn.com.cynoro.AppTest
import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.host.saveLogin
import cn.com.cynoro.iot.base.BaseWebViewActivity
import cn.com.cynoro.iot.constants.TPConstants
import cn.com.cynoro.iot.event.SwitchHomeTabEvent
import cn.com.cynoro.iot.page.main.activity.MainActivity
import cn.com.cynoro.iot.utils.dialog.UserPrivacyDialog
import cn.com.cynoro.ui.login.activity.LoginRegisterActivity
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {

    /** J1: first start shows the privacy dialog; agree inits the SDKs and lands on LoginRegisterActivity. */
    @Test
    fun firstStartAgreeGoesToLogin() {
        // 1500 ms lets start-up reach the privacy dialog.
        phone.launch().settle(1500)
        assertTrue(phone.dialog is UserPrivacyDialog)
        phone.tap(phone.app.getString(R.string.agree))
        assertTrue(phone.current is LoginRegisterActivity)
        // The agreement is stored under TPConstants.currentPrivacy.
        assertTrue(TPUtils.get(phone.app, TPConstants.currentPrivacy, false))
    }

    /** J1: disagree closes the app. */
    @Test
    fun firstStartDisagreeCloses() {
        phone.launch().settle(1500)
        phone.tap(phone.app.getString(R.string.not_agree))
        // No current activity means the app has closed.
        assertNull(phone.current)
    }

    /** J1 + J2: a saved login goes straight to MainActivity with its tabs; SwitchHomeTabEvent switches tabs. */
    @Test
    fun savedLoginOpensMainWithTabs() {
        server.seedDemoAccount()
        server.setLatestApp("1.0.0", false) // no app update dialog
        phone.saveLogin().launch().settle(1500)
        val main = phone.current as MainActivity
        assertNull(phone.dialog)
        val tabs = main.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(3, tabs.tabCount)
        EventBus.getDefault().post(SwitchHomeTabEvent(2))
        phone.settle()
        assertEquals(2, tabs.selectedTabPosition)
    }

    /** J2: back once warns, back twice within 2 s leaves to the launcher. */
    @Test
    fun doubleBackLeaves() {
        server.seedDemoAccount()
        server.setLatestApp("1.0.0", false) // no app update dialog
        phone.saveLogin().launch().settle(1500)
        phone.back()
        assertTrue(phone.current is MainActivity)
        // The first back only warns and starts no activity.
        assertNull(shadowOf(phone.current).nextStartedActivity)
        // The second back follows at once, well within the 2 s window, and must start the
        // launcher.
        phone.current!!.onBackPressed()
        val home = shadowOf(phone.current).nextStartedActivity
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME))
    }

    /** J3: the privacy link asks the server for the policy URL and opens it in BaseWebViewActivity. */
    @Test
    fun privacyLinkOpensWebPage() {
        phone.launch().settle(1500)
        val dialog = phone.dialog as UserPrivacyDialog
        val link = dialog.findViewById<android.widget.TextView>(R.id.tv_privacy_link)
        val spans = (link.text as android.text.Spanned).getSpans(0, link.text.length, android.text.style.ClickableSpan::class.java)
        // The first ClickableSpan in the link text is the privacy link.
        spans[0].onClick(link)
        // A real sleep gives the policy URL request time on its network thread.
        Thread.sleep(500)
        phone.settle(500)
        val web = phone.current as BaseWebViewActivity
        assertTrue(web.url!!.startsWith(server.url("/h5")))
    }
}
