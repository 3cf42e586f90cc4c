/*
 * Screen where the user types a verification code sent to a phone number or email, checks it
 * through CaptchaPresenter and, on success, opens RegisterSetPasswordActivity with the code. The
 * companion start puts the username, captcha type and country id into the intent, and
 * initIntentData reads them back before initView uses them. One Handler runs a 60-second resend
 * countdown by posting messages to itself, and it also takes codes from SmsObserver and fills them
 * into the input. SMS auto-fill is set up only after the SMS permissions are granted; the observer
 * is then registered in onStart and unregistered in onStop.
 */
package cn.com.cynoro.ui.login.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.TextView
import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.permission.RxPermissions
import cn.com.cynoro.tool.component.base.mvp.BaseMVPActivity
import cn.com.cynoro.tool.utils.KeyboardUtils
import cn.com.cynoro.tool.utils.ToastUtils
import cn.com.cynoro.ui.login.R
import cn.com.cynoro.ui.login.api.ApiConfig
import cn.com.cynoro.ui.login.constants.CaptchaType
import cn.com.cynoro.ui.login.contract.CaptchaContract
import cn.com.cynoro.ui.login.presenter.CaptchaPresenter
import cn.com.cynoro.ui.login.utils.SmsObserver
import com.al.open.OnInputListener
import com.al.open.SplitEditTextView
import io.reactivex.rxjava3.functions.Consumer

class CaptchaInputActivity : BaseMVPActivity<CaptchaContract.View, CaptchaPresenter>(),
    CaptchaContract.View {
    /**
     * Seconds left before resending is allowed; reset to 60 each time the countdown starts.
     */
    private var countDownSecond = 0

    private lateinit var username: String
    private var captchaType = CaptchaType.Register.getType()
    private var countryId: String? = null

    /**
     * Stays null until the SMS permissions are granted, so onStart and onStop skip registration
     * before then.
     */
    private var smsob: SmsObserver? = null

    // Drives the resend countdown and fills in codes picked up by the SMS observer
    private var handler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Start shows the countdown text in place of the resend link and schedules the first
            // tick one second later.
            if (msg.what == MSG_START_COUNT_DOWN) {
                countDownSecond = 60
                findViewById<TextView>(R.id.tv_captcha_resend_countdown).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.tv_captcha_resend).visibility = View.GONE

                findViewById<TextView>(R.id.tv_captcha_resend_countdown).text =
                    getString(R.string.captcha_resend_countdown, countDownSecond)
                sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000)
            } else if (msg.what == MSG_COUNT_DOWN) {
                countDownSecond--
                findViewById<TextView>(R.id.tv_captcha_resend_countdown).text =
                    getString(R.string.captcha_resend_countdown, countDownSecond)
                // Each tick takes one second, so starting from 60 the value reaches 0 after 60
                // ticks; the stop message then hides the countdown and shows the resend link
                // again.
                if (countDownSecond == 0) {
                    sendEmptyMessage(MSG_STOP_COUNT_DOWN)
                } else {
                    sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000)
                }
            } else if (msg.what == MSG_STOP_COUNT_DOWN) {
                findViewById<TextView>(R.id.tv_captcha_resend_countdown).visibility =
                    View.GONE
                findViewById<TextView>(R.id.tv_captcha_resend).visibility = View.VISIBLE
            } else if (msg.what == MSG_RECEIVED_CODE) {
                // For a received code, the message object is cast to String and written into the
                // split input view.
                val content = msg.obj as String
                findViewById<SplitEditTextView>(R.id.captcha_input_view).setText(content)
            }
        }
    }

    override fun initData() {
        super.initData()
        // The Boolean result reports whether the SMS permissions were granted; on denial the user
        // is told that auto-fill is off.
        RxPermissions(this).request(
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS
        ).subscribe(Consumer {
            if (it) {
                initSMsObserver()
            } else {
                ToastUtils.showCenterLong(
                    mContext,
                    getString(R.string.refuse_auto_fill)
                )
            }
        })
    }

    private fun initSMsObserver() {
        findViewById<SplitEditTextView>(R.id.captcha_input_view).requestFocus()
        // The keyboard is shown 100 ms later through the input view's post queue, after the view
        // has taken focus.
        findViewById<SplitEditTextView>(R.id.captcha_input_view).postDelayed({
            KeyboardUtils.showKeyboard(this)
        }, 100)
        smsob = SmsObserver(this, handler)
        val uri = Uri.parse("content://sms")
        contentResolver.registerContentObserver(uri, true, smsob!!)
    }

    override fun onStart() {
        super.onStart()
        if (smsob != null) {
            contentResolver.registerContentObserver(Uri.parse("content://sms"), true, smsob!!)
        }
    }

    override fun onStop() {
        super.onStop()
        if (smsob != null) {
            contentResolver.unregisterContentObserver(smsob!!)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_captcha_input
    }

    override fun initIntentData() {
        super.initIntentData()
        // Missing extras become empty strings, so countryId is not null after this, which the !!
        // in onCheckCaptchaSuccess depends on.
        username = intent.getStringExtra("extra_username") ?: ""
        captchaType =
            intent.getIntExtra("extra_captcha_type", CaptchaType.Register.getType())
        countryId = intent.getStringExtra("extra_country_id") ?: ""
    }

    override fun initView() {
        findViewById<SplitEditTextView>(R.id.captcha_input_view).setOnInputListener(object :
            OnInputListener {
            // A null result is ignored; otherwise the entered code is checked together with the
            // username and captcha type.
            override fun onInputFinished(content: String?) {
                if (content != null) {
                    mPresenter.checkCaptcha(username, content, captchaType)
                }
            }
        })
        findViewById<TextView>(R.id.tv_captcha_resend).setOnClickListener {
            mPresenter.getCaptcha(username, captchaType)
        }
        findViewById<TextView>(R.id.tv_not_received_code).setOnClickListener {
            val bundle = Bundle()
            bundle.putString(
                "extra_web_url",
                ApiConfig.getH5Url(this, ApiConfig.NOT_RECEIVE_CODE_URL)
            )
            bundle.putString(
                "extra_web_title",
                getString(R.string.captcha_not_received_title)
            )
            ArouterHelper.getInstance().build(
                this,
                "/cynoRoHost/BaseWebViewActivity",
                bundle
            )
        }
        val type =
            if (username.contains("@")) getString(R.string.captcha_email) else getString(R.string.captcha_phone)
        findViewById<TextView>(R.id.tv_captcha_has_sent_tips).text =
            getString(R.string.captcha_has_sent, type, username)

        // The countdown starts as soon as the screen is built, on the assumption that a code was
        // sent before this screen opened.
        handler?.sendEmptyMessage(MSG_START_COUNT_DOWN)
    }

    override fun createPresenter(): CaptchaPresenter {
        return CaptchaPresenter()
    }

    companion object {

        const val MSG_START_COUNT_DOWN = 1
        const val MSG_COUNT_DOWN = 2
        const val MSG_STOP_COUNT_DOWN = 3

        /**
         * Posted with the code as obj; it is not part of the countdown sequence.
         */
        const val MSG_RECEIVED_CODE = 4

        /**
         * countryId is required, while captchaType defaults to the register type.
         */
        fun start(
            context: Context,
            username: String,
            captchaType: Int = CaptchaType.Register.getType(),
            countryId: String
        ) {
            val intent = Intent(context, CaptchaInputActivity::class.java)
            intent.putExtra("extra_username", username)
            intent.putExtra("extra_captcha_type", captchaType)
            intent.putExtra("extra_country_id", countryId)
            context.startActivity(intent)
        }
    }

    override fun onGetCaptchaSuccess(username: String, captchaType: Int) {
        // Pending ticks are removed before the restart; otherwise two tick chains would run
        // together and the countdown would drop two seconds per second.
        handler?.removeMessages(MSG_COUNT_DOWN)
        handler?.sendEmptyMessage(MSG_START_COUNT_DOWN)
    }

    override fun onGetCaptchaFailed(e: String?) {
        if (e != null) {
            ToastUtils.showCenterLong(this, e)
        }
    }

    override fun onCheckCaptchaSuccess(captcha: String, captchaType: Int) {
        // The checked code and type are passed on, so the next screen can finish registration
        // without asking for the code again.
        RegisterSetPasswordActivity.start(
            this,
            username,
            captcha,
            captchaType,
            countryId!!
        )
    }

    override fun onCheckCaptchaFailed(e: String?) {
        if (e != null) {
            showToast(this, e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        smsob = null

        // Clearing all pending messages stops any countdown tick from reaching the views after
        // destruction; nulling the handler turns later handler?. calls into no-ops.
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }
}
