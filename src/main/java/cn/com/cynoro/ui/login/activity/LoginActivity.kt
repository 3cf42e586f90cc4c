/*
 * Drives the account login screen. It wires the account and password fields, a country picker, a
 * password-visibility toggle and the third-party login buttons, then hands credentials to
 * LoginPresenter and reacts through the LoginContract.View callbacks. The selected country is
 * shared state: the picker result replaces it, updateCountryInfo shows it in the label and the
 * account hint, and every login call sends its code. Any text change re-runs the button and
 * error-tip check, so the login button is enabled only while both fields hold non-blank text.
 * WeChat login runs in two steps: the button sends the request, and the resulting code arrives
 * later as a JsCodeEvent on the main thread.
 */
package cn.com.cynoro.ui.login.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.log.ULog
import cn.com.cynoro.tool.component.AppHolder
import cn.com.cynoro.tool.component.base.eventbus.BindEventBus
import cn.com.cynoro.tool.component.base.mvp.BaseMVPActivity
import cn.com.cynoro.tool.widget.ClearEditText
import cn.com.cynoro.tool.widget.SimpleTextWatcher
import cn.com.cynoro.ui.login.R
import cn.com.cynoro.ui.login.constants.CaptchaType
import cn.com.cynoro.ui.login.contract.LoginContract
import cn.com.cynoro.ui.login.entity.CountryInfo
import cn.com.cynoro.ui.login.entity.LoginThirdPlatformType
import cn.com.cynoro.ui.login.event.JsCodeEvent
import cn.com.cynoro.ui.login.presenter.LoginPresenter
import cn.com.cynoro.ui.login.utils.LoginHelper
import cn.jiguang.share.facebook.Facebook
import cn.jiguang.share.twitter.Twitter

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 描述: 登录页
 */
@BindEventBus
class LoginActivity : BaseMVPActivity<LoginContract.View, LoginPresenter>(), LoginContract.View,
    View.OnClickListener {
    /**
     * Starts as code "CN", so the account hint and the login calls have a country before the user
     * picks one. The display name is null if AppHolder has no context.
     */
    private var selectedCountry: CountryInfo? = CountryInfo(
        AppHolder.getAppContext()?.getString(R.string.default_country), "CN"
    )

    override fun getLayoutResId(): Int {
        return R.layout.login_activity_login
    }

    /**
     * Both text watchers call the same check. The call at the end of this method sets the initial
     * button state before any typing happens.
     */
    override fun initView() {
        findViewById<ImageView>(R.id.iv_login_pwd_eye).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_login).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_forget_pwd).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_login_by_wechat).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_login_by_facebook).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_login_by_twitter).setOnClickListener(this)
        findViewById<ClearEditText>(R.id.et_login_account)
            .addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    updateLoginBtnStatusAndErrorTips()
                }
            })
        findViewById<ClearEditText>(R.id.et_login_pwd)
            .addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    updateLoginBtnStatusAndErrorTips()
                }
            })
        LoginHelper.setPasswordInputLimit(findViewById<ClearEditText>(R.id.et_login_pwd))
        findViewById<LinearLayout>(R.id.ll_login_country).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                goSelectCountry()
            }
        })
        updateCountryInfo()
        updateLoginBtnStatusAndErrorTips()
    }

    /**
     * This is registered as a property initializer, so it exists before the activity is started,
     * as the Activity Result API requires. A non-OK result or missing data leaves the current
     * country unchanged.
     */
    private val startForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                if (null != data) {
                    selectedCountry = data.getSerializableExtra("extra_select_country") as CountryInfo
                    updateCountryInfo()
                }
            }
        }

    private fun goSelectCountry() {
        startForResult.launch(Intent(this, CountrySelectActivity::class.java))
    }

    /**
     * Only code "CN" gets the China account hint. Any other code, or a null selection, falls
     * through to the foreign hint.
     */
    private fun updateCountryInfo() {
        findViewById<TextView>(R.id.tv_login_country).setText(selectedCountry?.countryRegion)
        if ("CN" == selectedCountry?.code) {
            findViewById<ClearEditText>(R.id.et_login_account).hint =
                getString(R.string.login_china_account_input_hint)
        } else {
            findViewById<ClearEditText>(R.id.et_login_account).hint =
                getString(R.string.login_foreign_account_input_hint)
        }
    }

    /**
     * 初始化或者更新登陆按钮状态和错误提示
     */
    private fun updateLoginBtnStatusAndErrorTips() {
        // Hiding the tip first means an error shown by onLoginFailed disappears as soon as either
        // field is edited. The fields are trimmed only for this check, so "  " counts as empty and
        // keeps the button disabled.
        findViewById<TextView>(R.id.tv_login_error_tips).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.btn_login).isEnabled =
            !TextUtils.isEmpty(findViewById<ClearEditText>(
                R.id.et_login_account
            ).text?.trim()) && !TextUtils.isEmpty(
                findViewById<ClearEditText>(
                    R.id.et_login_pwd
                ).text?.trim()
            )
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // A selected eye shows the password as plain text, and an unselected eye masks it
            // again.
            R.id.iv_login_pwd_eye -> {
                findViewById<ImageView>(R.id.iv_login_pwd_eye).isSelected =
                    !findViewById<ImageView>(R.id.iv_login_pwd_eye).isSelected
                if (findViewById<ImageView>(R.id.iv_login_pwd_eye).isSelected) {
                    findViewById<ClearEditText>(R.id.et_login_pwd).transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                } else {
                    findViewById<ClearEditText>(R.id.et_login_pwd).transformationMethod =
                        PasswordTransformationMethod.getInstance()
                }
                // Puts the cursor after the last character once the transformation changes, using
                // 0 when the text is null.
                findViewById<ClearEditText>(R.id.et_login_pwd)
                    .setSelection(findViewById<ClearEditText>(
                        R.id.et_login_pwd
                    ).text?.length ?: 0)
            }

            // Account and password are sent as typed, without the trimming used for the button
            // state. A null country sends an empty code.
            R.id.btn_login -> mPresenter.login(findViewById<ClearEditText>(
                R.id.et_login_account
            ).text.toString(),
                findViewById<ClearEditText>(
                    R.id.et_login_pwd
                ).text.toString(), selectedCountry?.code ?: "")

            // Password recovery reuses the registration screen, and the captcha type tells it
            // which flow to run.
            R.id.tv_forget_pwd -> RegisterActivity.start(this, CaptchaType.ForgetPwd.type)

            // This only sends the request. The login continues in onCodeCallback when the code
            // comes back.
            R.id.iv_login_by_wechat -> LoginHelper.sendWechatRequest(this)

            // Facebook and Twitter login go through the presenter, passing the platform name, the
            // platform type and the country code.
            R.id.iv_login_by_facebook -> mPresenter.loginByThirdPlatform(Facebook.Name,
                LoginThirdPlatformType.Facebook.type,
                selectedCountry?.code ?: "")

            R.id.iv_login_by_twitter -> mPresenter.loginByThirdPlatform(Twitter.Name,
                LoginThirdPlatformType.Twitter.type,
                selectedCountry?.code ?: "")
        }
    }

    /**
     * Runs on every return to the foreground, so the update check repeats each time this screen
     * resumes. onDestroy pairs with it by releasing the download.
     */
    override fun onResume() {
        super.onResume()
        (ArouterHelper.getInstance().buildService(this, "/cynoRoHost/CynoRoHostService") as ICynoRoService).checkAppUpdateInfo()
    }

    override fun createPresenter(): LoginPresenter {
        return LoginPresenter()
    }

    /**
     * NEW_TASK combined with CLEAR_TASK starts the main screen in a fresh task, which removes this
     * login screen and everything under it from the back stack.
     */
    override fun onLoginSuccess() {
        ArouterHelper.getInstance()
            .buildWithFlag(this, "/cynoRoHost/MainActivity", Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        findViewById<TextView>(R.id.tv_login_error_tips).visibility = View.INVISIBLE
        // A non-empty redirect_uri marks a login that started from an external authorization
        // request. Its extras are copied into a bundle with login_to_alexa_authorization set to
        // true and passed on to the link result screen.
        val redirectUri = intent.getStringExtra("redirect_uri")
        if (!TextUtils.isEmpty(redirectUri)) {
            ULog.d("登录成功,Alexa进入APP授权验证...")
            //Alexa进入APP授权页面
            val bundle = Bundle()
            bundle.putBoolean("login_to_alexa_authorization", true)
            bundle.putString("appType", intent.getStringExtra("appType"))
            bundle.putString("client_id", intent.getStringExtra("client_id"))
            bundle.putString(
                "redirect_uri", redirectUri
            )
            bundle.putString("response_type", intent.getStringExtra("response_type"))
            bundle.putString("state", intent.getStringExtra("state"))
            ArouterHelper.getInstance().build(
                this,
                "/cynoRoAlexa/AlexaLinkResultActivity",
                bundle
            )

        }
    }

    /**
     * A null err leaves the tip empty but still makes it visible.
     */
    override fun onLoginFailed(err: String?) {
        findViewById<TextView>(R.id.tv_login_error_tips)?.text = err
        findViewById<TextView>(R.id.tv_login_error_tips).visibility = View.VISIBLE
    }

    /**
     * Releases the APK download held by the host service when this screen goes away.
     */
    override fun onDestroy() {
        super.onDestroy()
        (ArouterHelper.getInstance().buildService(this, "/cynoRoHost/CynoRoHostService") as ICynoRoService).releaseApkDownload()
    }

    /**
     * 微信登录回调拿到的code
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCodeCallback(event: JsCodeEvent) {
        // Empty codes are ignored, and so are events that arrive after the activity is destroyed,
        // so a late callback starts no login on a dead screen.
        if (!TextUtils.isEmpty(event.code) && !isDestroyed) {
            mPresenter.loginByWechat(
                selectedCountry?.code ?: "",
                LoginThirdPlatformType.Wechat.type,
                event.code
            )
        }
    }

    override fun hideKeyboardWhenTouchOutOfEditText(): Boolean {
        return false
    }
}
