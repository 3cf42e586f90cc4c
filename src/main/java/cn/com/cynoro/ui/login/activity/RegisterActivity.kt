/*
 * Shows the screen where a user enters a phone number or email to request a verification code,
 * either for registration or, when opened with the ForgetPwd captcha type, for resetting a
 * password. The launch intent supplies captchaType and an optional title, and initView uses them
 * to set the title, the agreement section and the third-party login row. The CaptchaPresenter from
 * createPresenter requests the code and reports to onGetCaptchaSuccess, which opens
 * CaptchaInputActivity. A separately held LoginPresenter handles WeChat, Facebook and Twitter
 * sign-in. selectedCountry is shared state: it gets a default in initView, the country picker can
 * replace it, and its code is passed to the next screen and to every third-party login.
 */
package cn.com.cynoro.ui.login.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatCheckBox

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.log.ULog
import cn.com.cynoro.tool.component.base.eventbus.BindEventBus
import cn.com.cynoro.tool.component.base.mvp.BaseMVPActivity
import cn.com.cynoro.tool.dialog.DialogHelper
import cn.com.cynoro.tool.utils.ToastUtils
import cn.com.cynoro.tool.utils.ValidateUtils
import cn.com.cynoro.tool.widget.ClearEditText
import cn.com.cynoro.tool.widget.SimpleTextWatcher
import cn.com.cynoro.tool.widget.span.AppClickSpanBuilder
import cn.com.cynoro.ui.login.R
import cn.com.cynoro.ui.login.api.ApiConfig
import cn.com.cynoro.ui.login.constants.CaptchaType
import cn.com.cynoro.ui.login.contract.CaptchaContract
import cn.com.cynoro.ui.login.contract.LoginContract
import cn.com.cynoro.ui.login.entity.CountryInfo
import cn.com.cynoro.ui.login.entity.LoginThirdPlatformType
import cn.com.cynoro.ui.login.event.JsCodeEvent
import cn.com.cynoro.ui.login.presenter.CaptchaPresenter
import cn.com.cynoro.ui.login.presenter.LoginPresenter
import cn.com.cynoro.ui.login.utils.LoginHelper
import cn.jiguang.share.facebook.Facebook
import cn.jiguang.share.twitter.Twitter

import lt.neworld.spanner.Spanner
import lt.neworld.spanner.Spans

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements both presenter view contracts: the base MVP presenter drives the captcha flow, and
 * loginPresenter drives third-party login through the LoginContract callbacks.
 */
@BindEventBus
class RegisterActivity : BaseMVPActivity<CaptchaContract.View, CaptchaPresenter>(), CaptchaContract.View, LoginContract.View, View.OnClickListener {
    /**
     * Defaults to the registration type and is overwritten from the intent. initView and
     * updateGetCaptchaBtnStatus read it, so they reflect the caller's choice only once
     * initIntentData has run.
     */
    private var captchaType: Int = CaptchaType.Register.getType()
    private var extraTitle: String? = null
    private var loginPresenter: LoginPresenter? = null

    companion object {
        /**
         * Passing only a context opens the registration flow with the built-in title, because an
         * empty title is ignored by the check at the end of initView.
         */
        fun start(context: Context, captchaType: Int = CaptchaType.Register.getType(), title: String = "") {
            val intent = Intent(context, RegisterActivity::class.java)
            intent.putExtra("extra_captcha_type", captchaType)
            intent.putExtra("extra_register_title", title)
            context.startActivity(intent)
        }
    }


    override fun initData() {
        super.initData()
        // This presenter is created and attached here by hand rather than through createPresenter,
        // so this activity owns it and detaches it in onDestroy.
        loginPresenter = LoginPresenter()
        loginPresenter?.attachView(this)
    }

    override fun initIntentData() {
        super.initIntentData()
        captchaType =
            intent.getIntExtra("extra_captcha_type", CaptchaType.Register.getType())
        extraTitle = intent.getStringExtra("extra_register_title")
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_register
    }

    /**
     * Registered as a property initializer so it exists during construction. AndroidX requires
     * result launchers to be registered before the activity reaches STARTED.
     */
    val startForResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // A cancelled picker returns a code other than RESULT_OK, which leaves the current
            // country unchanged.
            if (it.resultCode == RESULT_OK) {
                it.data?.let { data ->
                    selectedCountry = data.getSerializableExtra("extra_select_country") as CountryInfo
                    updateCountryInfo()
                }
            }
        }

    override fun initView() {
        // Sets the fallback country before any picker result. Its code "CN" is what the login
        // calls and the captcha screen receive until the user picks another country.
        selectedCountry = CountryInfo(getString(R.string.default_country), "CN")
        //用户协议和隐私政策
        val builder =
            Spanner().append(getString(R.string.i_agree)).append(
                getString(R.string.user_agreement),
                Spans.custom(AppClickSpanBuilder(this@RegisterActivity, {
                    ULog.d("user agree")
                    val bundle = Bundle()
                    bundle.putString(
                        "extra_web_url",
                        ApiConfig.getH5Url(this@RegisterActivity, ApiConfig.AGREEMENT_REL_URL)
                    )
                    bundle.putString("extra_web_title", getString(R.string.user_agreement))
                    // Both agreement links open the same web screen route and differ only in the
                    // relative URL and the title placed in the bundle.
                    ArouterHelper.getInstance().build(
                        this@RegisterActivity,
                        "/cynoRoHost/BaseWebViewActivity",
                        bundle
                    )
                })),
            ).append(getString(R.string.and)).append(
                getString(R.string.privacy_policy),
                Spans.custom(AppClickSpanBuilder(this@RegisterActivity, {
                    ULog.d("privacy ")
                    val bundle = Bundle()
                    bundle.putString(
                        "extra_web_url",
                        ApiConfig.getH5Url(this@RegisterActivity, ApiConfig.PRIVACY_REl_URL)
                    )
                    bundle.putString("extra_web_title", getString(R.string.privacy_policy))
                    ArouterHelper.getInstance().build(
                        this@RegisterActivity,
                        "/cynoRoHost/BaseWebViewActivity",
                        bundle
                    )
                })),
            )
        findViewById<TextView>(R.id.tv_register_agree).text = builder
        findViewById<TextView>(R.id.tv_register_agree).movementMethod =
            LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.btn_register_get_captcha).setOnClickListener(this@RegisterActivity)
        findViewById<ClearEditText>(R.id.et_register_account).addTextChangedListener(object :
            SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                updateGetCaptchaBtnStatus()
            }
        })

        findViewById<AppCompatCheckBox>(R.id.cb_register_agree).setOnCheckedChangeListener { _, _ ->
            updateGetCaptchaBtnStatus()
        }

        // This listener replaces the one set above on the same button, so only this handler runs.
        // The password-reset flow skips the agreement check because its agreement section is
        // hidden.
        findViewById<TextView>(R.id.btn_register_get_captcha)
            .setOnClickListener {
                if (CaptchaType.ForgetPwd.getType() == captchaType) {
                    getCaptcha()
                } else {
                    if (findViewById<AppCompatCheckBox>(R.id.cb_register_agree).isChecked) {
                        getCaptcha()
                    } else {
                        ToastUtils.showCenterLong(this@RegisterActivity, getString(R.string.allow_privicy))
                    }
                }
            }

        findViewById<LinearLayout>(R.id.ll_login_country).setOnClickListener {
            goSelectCountry()
        }

        // WeChat login only sends the request here. The resulting code arrives later through
        // onCodeCallback, and the actual login call happens there.
        findViewById<ImageView>(R.id.iv_login_by_wechat_register).setOnClickListener {
            if (findViewById<AppCompatCheckBox>(R.id.cb_register_agree).isChecked) {
                LoginHelper.sendWechatRequest(this)
            } else {
                ToastUtils.showCenterLong(this@RegisterActivity, getString(R.string.allow_privicy))
            }
        }

        findViewById<ImageView>(R.id.iv_login_by_facebook_register).setOnClickListener {
            loginPresenter?.loginByThirdPlatform(
                Facebook.Name,
                LoginThirdPlatformType.Facebook.type,
                selectedCountry?.code ?: ""
            )
        }

        findViewById<ImageView>(R.id.iv_login_by_twitter_register).setOnClickListener {
            loginPresenter?.loginByThirdPlatform(
                Twitter.Name,
                LoginThirdPlatformType.Twitter.type,
                selectedCountry?.code ?: ""
            )
        }

        // These calls run after all listeners are set, so the country label and the button state
        // are correct before the user interacts.
        updateCountryInfo()
        updateGetCaptchaBtnStatus()
        // In ForgetPwd mode the agreement box is hidden, so it must not gate anything.
        // updateGetCaptchaBtnStatus and the click handler both leave it out for the same reason.
        if (CaptchaType.ForgetPwd.getType() == captchaType) {
            findViewById<TextView>(R.id.tv_register_title).text = getString(R.string.forget_pwd)
            findViewById<LinearLayout>(R.id.ll_privacy_agreement).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_third_platform).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_register_title).text = getString(R.string.register)
            findViewById<LinearLayout>(R.id.ll_privacy_agreement).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_third_platform).visibility = View.VISIBLE
        }

        // A non-empty title from the caller overrides whichever default title the branch above
        // set.
        if (!TextUtils.isEmpty(extraTitle)) {
            findViewById<TextView>(R.id.tv_register_title).text = extraTitle
        }
    }

    private fun goSelectCountry() {
        startForResult.launch(Intent(this@RegisterActivity, CountrySelectActivity::class.java))
    }

    private var selectedCountry: CountryInfo? = null

    /**
     * A null selectedCountry leaves the label empty.
     */
    private fun updateCountryInfo() {
        findViewById<TextView>(R.id.tv_register_country).text = selectedCountry?.countryRegion
    }

    /**
     * Recomputed on every account edit and every checkbox toggle. Example: a valid email with the
     * box unchecked enables the button in ForgetPwd mode but disables it in registration mode.
     */
    private fun updateGetCaptchaBtnStatus() {
        val account = findViewById<ClearEditText>(R.id.et_register_account).text?.trim().toString()
        val registerBtnVisible = ValidateUtils.isValidPhone(account) || ValidateUtils.isValidEmail(account)
        if (CaptchaType.ForgetPwd.getType() == captchaType) {
            findViewById<TextView>(R.id.btn_register_get_captcha).isEnabled = registerBtnVisible
        } else {
            findViewById<TextView>(R.id.btn_register_get_captcha).isEnabled = registerBtnVisible && findViewById<AppCompatCheckBox>(R.id.cb_register_agree).isChecked
        }
    }

    override fun createPresenter() = CaptchaPresenter()

    private fun getCaptcha() {
        // Trims the account so surrounding spaces, which the validity check also ignores, are not
        // sent to the presenter.
        val account = findViewById<ClearEditText>(R.id.et_register_account).text.toString().trim()
        mPresenter.getCaptcha(account, captchaType)
    }

    /**
     * Passes along the captcha type the presenter reports, not the field, so the next screen gets
     * the type the code was actually requested for.
     */
    override fun onGetCaptchaSuccess(username: String, captchaType: Int) {
        CaptchaInputActivity.start(
            this@RegisterActivity,
            username,
            captchaType,
            selectedCountry?.code ?: ""
        )
    }

    override fun onGetCaptchaFailed(e: String?) {
        // A null error message shows no toast.
        e?.let { showToast(this@RegisterActivity, it) }
    }

    override fun onResume() {
        super.onResume()
        // Closes any loading dialog still showing when the activity returns to the foreground.
        DialogHelper.dismissLoadingDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only loginPresenter is detached here because this activity attached it itself in
        // initData.
        loginPresenter?.detachView()
    }

    override fun onClick(v: View?) {

    }

    override fun onLoginSuccess() {
        // NEW_TASK together with CLEAR_TASK removes the whole existing task, so Back from the main
        // screen cannot return to this registration screen.
        ArouterHelper.getInstance().buildWithFlag(
            this@RegisterActivity,
            "/cynoRoHost/MainActivity",
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
    }

    override fun onLoginFailed(err: String?) {
        err?.let { showToast(this@RegisterActivity, it) }
    }

    override fun onCheckCaptchaSuccess(captcha: String, captchaType: Int) {

    }

    override fun onCheckCaptchaFailed(e: String?) {
    }

    /**
     * Delivered on the main thread because the handler starts a login whose callbacks update this
     * activity's UI.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCodeCallback(event: JsCodeEvent) {
        // Ignores an empty code, and ignores events that arrive after the activity is destroyed,
        // when loginPresenter has already been detached.
        if (TextUtils.isEmpty(event.code).not() && !isDestroyed) {
            loginPresenter?.loginByWechat(
                selectedCountry?.code ?: "",
                LoginThirdPlatformType.Wechat.type,
                event.code
            )
        }
    }
}
