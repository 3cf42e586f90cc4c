package cn.com.cynoro.ui.login

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.com.cynoro.AppTest
import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.host.CloudServer
import cn.com.cynoro.host.saveLogin
import cn.com.cynoro.iot.R
import cn.com.cynoro.iot.page.main.activity.MainActivity
import cn.com.cynoro.ui.login.activity.CaptchaInputActivity
import cn.com.cynoro.ui.login.activity.CountrySelectActivity
import cn.com.cynoro.ui.login.activity.LoginActivity
import cn.com.cynoro.ui.login.activity.LoginRegisterActivity
import cn.com.cynoro.ui.login.activity.RegisterActivity
import cn.com.cynoro.ui.login.activity.RegisterSetPasswordActivity
import cn.com.cynoro.ui.login.constants.CaptchaType
import cn.com.cynoro.ui.rn.constants.AppShare
import cn.jiguang.share.android.api.JShareInterface
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/**
 * Login, registration and password-reset journeys, each started from a fresh app with the
 * agreement accepted.
 */
class LoginTest : AppTest() {
    private val demo = CloudServer.DEMO_ACCOUNT

    /** The app's requests run on worker threads: settle until [done] (at most 10 s). */
    private fun until(done: () -> Boolean) {
        // Requests answer on worker threads, so the test polls every 50 ms and settles the main
        // looper in between.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) { Thread.sleep(50); phone.settle() }
        // The condition is checked once more after the deadline, so one met on the last poll still
        // passes; on failure the message names the current screen and its texts.
        assertTrue("still on ${phone.current?.javaClass?.simpleName}: ${phone.texts()}", done())
    }

    /**
     * Launch settles 1.5 s before tapping the agree text; every journey starts from the screen
     * this reaches.
     */
    private fun loginRegister() = phone.launch().settle(1500).tap(phone.app.getString(R.string.agree))

    private fun text(id: Int) = phone.current!!.findViewById<TextView>(id)

    /** CountrySelectActivity: waits for the server's list, searches the country's first word and taps it. */
    private fun chooseCountry(name: String) {
        phone.tap("ll_login_country")
        // The country list comes from the server, and "China" shows it has arrived; typing a
        // search before then would filter an empty list.
        until { phone.current is CountrySelectActivity && phone.texts().contains("China") }
        // Only the first word is typed, e.g. "United" for "United States", and the tap uses the
        // full name to pick the right entry among the matches.
        phone.type("et_select_country_search", name.substringBefore(" ")).tap(name)
    }

    /**
     * A token alone is not enough: the stored user info must name this exact account, so a
     * leftover login of another user fails.
     */
    private fun loggedInAs(account: String) = TPUtils.get(phone.app, "user_token", "").isNotEmpty() &&
        TPUtils.get(phone.app, "user_info", "").contains("\"username\":\"$account\"")

    /** J5: register: captcha sent (resend countdown), typed, a weak password refused, then logged in on MainActivity. */
    @Test
    fun j5RegisterNewAccount() {
        loginRegister().tap("btn_entry_register")
        phone.type("et_register_account", "new@cynoro.com")
        assertFalse(phone.find("btn_register_get_captcha").isEnabled) // agreement not ticked
        phone.tap("cb_register_agree").tap("btn_register_get_captcha")
        until { phone.current is CaptchaInputActivity }
        // The resend countdown starts at 60 seconds as soon as the captcha screen opens.
        assertEquals("Resend in 60s", text(R.id.tv_captcha_resend_countdown).text.toString())
        // The clock is advanced the full 60 s, so the countdown has ended and the resend link
        // replaces it.
        phone.settle(60_000)
        assertEquals(View.GONE, text(R.id.tv_captcha_resend_countdown).visibility)
        assertEquals(View.VISIBLE, text(R.id.tv_captcha_resend).visibility)
        // The code is read from the server, as the user would read it from the mail.
        phone.type("captcha_input_view", server.lastCaptcha("new@cynoro.com"))
        until { phone.current is RegisterSetPasswordActivity }
        // Five characters is one short of the 6-character minimum.
        phone.type("et_set_pwd", "abc12")
        assertFalse(phone.find("btn_register_finish").isEnabled)
        assertEquals(View.VISIBLE, text(R.id.tv_set_pwd_error_tips).visibility)
        phone.type("et_set_pwd", "abc123").tap("btn_register_finish")
        until { phone.current is MainActivity }
        assertTrue(loggedInAs("new@cynoro.com"))
    }

    /** J4 + J7: log in with the country chosen from the server's list (grouped by letter, searchable). */
    @Test
    fun j4j7LoginWithChosenCountry() {
        server.seedDemoAccount()
        loginRegister().tap("btn_entry_login")
        // China is the preselected country before any choice.
        assertEquals("China", text(R.id.tv_login_country).text.toString())
        phone.tap("ll_login_country")
        until { phone.current is CountrySelectActivity && phone.texts().contains("China") }
        val letters = phone.views().filter { it.id == R.id.tv_select_country_letter }.map { (it as TextView).text.toString() }
        assertEquals(listOf("C", "G", "J", "U"), letters) // China, Germany, Japan, United Kingdom (United States below)
        phone.type("et_select_country_search", "United")
        val names = phone.views().filter { it.id == R.id.tv_select_country_name }.map { (it as TextView).text.toString() }
        assertEquals(listOf("United Kingdom", "United States"), names)
        phone.tap("United States")
        assertTrue(phone.current is LoginActivity)
        assertEquals("United States", text(R.id.tv_login_country).text.toString())
        // After United States is chosen, the account field asks for an email.
        assertEquals("Email", phone.current!!.findViewById<EditText>(R.id.et_login_account).hint.toString())
        phone.type("et_login_account", demo).type("et_login_pwd", CloudServer.DEMO_PASSWORD).tap("btn_login")
        until { phone.current is MainActivity }
        assertTrue(loggedInAs(demo))
    }

    /** J4: the server's refusals show on the login screen; empty fields keep the button disabled. */
    @Test
    fun j4LoginRefusals() {
        server.seedDemoAccount()
        loginRegister().tap("btn_entry_login")
        assertFalse(phone.find("btn_login").isEnabled)
        phone.type("et_login_account", demo)
        // The button stays disabled until both account and password are filled.
        assertFalse(phone.find("btn_login").isEnabled)
        phone.type("et_login_pwd", "Wrong123").tap("btn_login")
        until { text(R.id.tv_login_error_tips).visibility == View.VISIBLE }
        // The demo account is registered under United States, so with China still chosen the
        // server reports it unknown.
        assertEquals("This account is not registered", text(R.id.tv_login_error_tips).text.toString()) // country China
        chooseCountry("United States")
        phone.tap("btn_login")
        // The tip is already visible from the first refusal, so the wait is on its text changing
        // rather than its visibility.
        until { text(R.id.tv_login_error_tips).text.toString() != "This account is not registered" }
        assertEquals("Wrong account or password", text(R.id.tv_login_error_tips).text.toString())
        phone.type("et_login_pwd", "")
        // Editing the password hides the previous refusal.
        assertEquals(View.INVISIBLE, text(R.id.tv_login_error_tips).visibility)
        assertTrue(phone.current is LoginActivity)
        assertEquals("", TPUtils.get(phone.app, "user_token", ""))
    }

    /** J6: forgot password (CaptchaType.ForgetPwd): new password set, logged in with it; the old one is refused. */
    @Test
    fun j6ForgotPassword() {
        server.seedDemoAccount()
        loginRegister().tap("btn_entry_login").tap("tv_forget_pwd")
        assertTrue(phone.current is RegisterActivity)
        // The third-party login row is hidden when the screen is used for a password reset.
        assertEquals(View.GONE, phone.current!!.findViewById<View>(R.id.ll_third_platform).visibility)
        chooseCountry("United States")
        phone.type("et_register_account", demo).tap("btn_register_get_captcha")
        until { phone.current is CaptchaInputActivity }
        phone.type("captcha_input_view", server.lastCaptcha(demo))
        until { phone.current is RegisterSetPasswordActivity }
        phone.type("et_set_pwd", "NewPass99").tap("btn_register_finish")
        until { phone.current is MainActivity }
        assertTrue(loggedInAs(demo))
        val api = cn.com.cynoro.network.CynoroNetClient.createApi(cn.com.cynoro.ui.login.api.LoginServiceApi::class.java)
        // The old password, sent through the app's own login API, now gets 1003 instead of a
        // login.
        assertEquals(1003, api.login(demo, CloudServer.DEMO_PASSWORD, "US").blockingFirst().code)
    }

    /** J8: WeChat, Facebook and Twitter reach the sign-in stand-ins; their refusal leaves the user on the login page. */
    @Test
    fun j8ThirdPartyNotAuthorized() {
        loginRegister().tap("btn_entry_login")
        for (id in listOf("iv_login_by_wechat", "iv_login_by_facebook", "iv_login_by_twitter")) {
            // Each sign-in is given 500 ms to be refused before the screen is checked.
            phone.tap(id).settle(500)
            assertTrue(phone.current is LoginActivity)
            assertNull(phone.dialog) // the loading dialog is gone again
        }
        // Only the latest toast is read, so this checks the message of the last refusal,
        // Twitter's.
        assertEquals("获取个人信息失败", ShadowToast.getTextOfLatestToast()) // the refusal is told
        assertEquals("", TPUtils.get(phone.app, "user_token", ""))
        // RN's share (uagw_shareSocialMessage) goes through JShare too and hears its refusal
        var shared: Bundle? = null
        (ArouterHelper.getInstance().buildService(phone.current!!, "/cynoRoLogin/LoginService") as ICynoRoService)
            .uagw_shareSocialMessage(phone.current, hashMapOf("type" to AppShare.TYPE_FACEBOOK, "url" to "https://cynoro.com"),
                object : ResultReceiver(Handler(Looper.getMainLooper())) {
                    // Stored for the checks below; if no result ever arrives, the non-null
                    // assertion fails there.
                    override fun onReceiveResult(resultCode: Int, resultData: Bundle) { shared = resultData }
                })
        // The receiver's Handler runs on the main looper, so the result is delivered only when it
        // settles.
        phone.settle()
        assertEquals(AppShare.RESULT_FAILED, shared!!.getInt("state"))
        assertEquals(JShareInterface.ERROR_NOT_AUTHORIZED, shared!!.getInt("errorCode"))
    }

    /** J9: LoginService.clearLoginInfo (what RN's uagw_userLoginOut calls) goes back to LoginRegisterActivity. */
    @Test
    fun j9ClearLoginInfo() {
        server.seedDemoAccount()
        // The login is saved before launch, so the app opens straight on MainActivity.
        phone.saveLogin().launch().settle(1500)
        assertTrue(phone.current is MainActivity)
        (ArouterHelper.getInstance().buildService(phone.current!!, "/cynoRoLogin/LoginService") as ICynoRoService)
            .clearLoginInfo(phone.current)
        phone.settle()
        assertTrue(phone.current is LoginRegisterActivity)
        assertEquals("", TPUtils.get(phone.app, "user_token", ""))
        assertEquals("", TPUtils.get(phone.app, "USER_INFO_json", ""))
        // All three stores must be cleared: the token, the JSON user info, and the user info
        // LoginHelper returns; a null token counts as empty.
        assertEquals("", cn.com.cynoro.ui.login.utils.LoginHelper.getInstance().getUserInfo(phone.app).token ?: "")
    }

    /** Rule: 6-20 characters with letters and digits; characters outside printable ASCII are not taken. */
    @Test
    fun passwordRule() {
        // Opens the set-password screen directly with a username, skipping the captcha steps.
        phone.start(Intent(phone.app, RegisterSetPasswordActivity::class.java).putExtra("extra_username", "a@b.com"))
        // 5 chars fails, 6 with letters and digits passes, letters only or digits only fail, 20
        // chars pass and 21 fail.
        val cases = mapOf("abc12" to false, "abc123" to true, "abcdefgh" to false, "12345678" to false,
            "a1".repeat(10) to true, "a1".repeat(10) + "b" to false)
        for ((pwd, ok) in cases) {
            phone.type("et_set_pwd", pwd)
            assertEquals(pwd, ok, phone.find("btn_register_finish").isEnabled)
            assertEquals(pwd, if (ok) View.INVISIBLE else View.VISIBLE, text(R.id.tv_set_pwd_error_tips).visibility)
        }
        phone.type("et_set_pwd", "密码abc123")
        // The whole typed text is refused, not just its non-ASCII characters: the field ends
        // empty.
        assertEquals("", phone.current!!.findViewById<EditText>(R.id.et_set_pwd).text.toString())
    }

    /** Rule: the captcha type decides: ForgetPwd needs a registered account, a code is only good for its type and account. */
    @Test
    fun captchaType() {
        server.seedDemoAccount()
        // Opens the account screen in ForgetPwd mode directly, without going through the login
        // page.
        RegisterActivity.start(loginRegister().current!!, CaptchaType.ForgetPwd.type)
        phone.settle().type("et_register_account", "nobody@cynoro.com").tap("btn_register_get_captcha")
        // An unknown account is refused before any code is sent, so the screen stays on the
        // account input.
        until { ShadowToast.getTextOfLatestToast() == "This account is not registered" }
        assertTrue(phone.current is RegisterActivity)
        // a register code (type 1) does not pass the ForgetPwd check (type 2)
        phone.start(Intent(phone.app, CaptchaInputActivity::class.java).putExtra("extra_username", demo)
            .putExtra("extra_captcha_type", CaptchaType.ForgetPwd.type).putExtra("extra_country_id", "US"))
        // A Register-type code is requested for the same account while the screen checks
        // ForgetPwd, so the typed code belongs to the wrong type.
        cn.com.cynoro.network.CynoroNetClient.createApi(cn.com.cynoro.ui.login.api.LoginServiceApi::class.java)
            .getCaptcha(demo, CaptchaType.Register.type).blockingFirst()
        phone.type("captcha_input_view", server.lastCaptcha(demo))
        until { ShadowToast.getTextOfLatestToast() == "Wrong or expired verification code" }
        assertTrue(phone.current is CaptchaInputActivity)
    }
}
