/*
 * Final registration step: takes the new password, checks it, and sends it through the presenter
 * together with the username, captcha, captcha type and country id that were passed in. The
 * presenter reports back through the RegisterContract.View callbacks, and a successful reset
 * triggers a login with the same credentials. A successful login opens the main screen. The finish
 * button's click handler uses the fields that initIntentData fills from the launch extras, and
 * start writes those extras under the same keys.
 */
package cn.com.cynoro.ui.login.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.tool.component.base.mvp.BaseMVPActivity
import cn.com.cynoro.tool.utils.ValidateUtils
import cn.com.cynoro.tool.widget.SimpleTextWatcher
import cn.com.cynoro.ui.login.R
import cn.com.cynoro.ui.login.constants.CaptchaType
import cn.com.cynoro.ui.login.contract.RegisterContract
import cn.com.cynoro.ui.login.presenter.RegisterPresenter
import cn.com.cynoro.ui.login.utils.LoginHelper
import kotlinx.android.synthetic.main.activity_register_set_passwrod.*

/**
  *@describe 注册设置密码
 */
class RegisterSetPasswordActivity :
    BaseMVPActivity<RegisterContract.View, RegisterPresenter>(),
    RegisterContract.View {
    // Filled from the launch extras in initIntentData; a missing extra becomes an empty string, so
    // these are never left uninitialised once that method runs.
    private lateinit var username: String
    private lateinit var captcha: String
    private var captchaType: Int = CaptchaType.Register.getType()
    private var countryId: String? = null

    companion object {
        /**
         * The extra keys written here must match the ones read in initIntentData; captchaType
         * falls back to the register type when the caller omits it.
         */
        fun start(
            context: Context,
            username: String,
            captcha: String,
            captchaType: Int = CaptchaType.Register.getType(),
            countryId: String
        ) {
            val intent = Intent(context, RegisterSetPasswordActivity::class.java)
            intent.putExtra("extra_username", username)
            intent.putExtra("extra_captcha", captcha)
            intent.putExtra("extra_captcha_type", captchaType)
            intent.putExtra("extra_country_id", countryId)
            context.startActivity(intent)
        }
    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_register_set_passwrod
    }


    override fun initIntentData() {
        super.initIntentData()
        this.username = intent.getStringExtra("extra_username") ?: ""
        this.captcha = intent.getStringExtra("extra_captcha") ?: ""
        // Falls back to the register type when the extra is absent.
        this.captchaType = intent.getIntExtra("extra_captcha_type", CaptchaType.Register.getType())
        this.countryId = intent.getStringExtra("extra_country_id") ?: ""
    }


    override fun initView() {
        et_set_pwd.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                updateInputStatus()
            }
        })
        LoginHelper.setPasswordInputLimit(et_set_pwd)
        // Selected eye means plain text and unselected means masked; each tap flips the state.
        iv_set_pwd_eye.setOnClickListener {
            iv_set_pwd_eye.isSelected = !iv_set_pwd_eye.isSelected
            if (iv_set_pwd_eye.isSelected) {
                et_set_pwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                et_set_pwd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Keeps the cursor at the end of the text after the transformation method is swapped.
            et_set_pwd.setSelection(et_set_pwd.text?.length ?: 0)
        }
        btn_register_finish.setOnClickListener {
            // The button is enabled only while updateInputStatus accepts the password, so this
            // sends a password that met the rule; the result arrives in onResetPwdSuccess or
            // onResetPwdFailed.
            mPresenter.resetPwd(username, et_set_pwd.text.toString(), captcha, captchaType, countryId!!)
        }
        et_set_pwd.requestFocus()
        // Runs once at start so an empty field leaves the button disabled and the tip showing.
        updateInputStatus()
    }


    private fun updateInputStatus() {
        //密码规则为6-20数字+字母
        val lengthRule = (6..20).contains(et_set_pwd.text?.length ?: 0)
        val hasLetterAndDigit = ValidateUtils.hasLetterAndDigit(et_set_pwd.text.toString())
        val isInputOK = lengthRule && hasLetterAndDigit
        if (isInputOK) {
            // INVISIBLE rather than GONE keeps the tip's space, so the layout doesn't shift while
            // typing.
            tv_set_pwd_error_tips.visibility = View.INVISIBLE
        } else {
            tv_set_pwd_error_tips.visibility = View.VISIBLE
        }
        btn_register_finish.isEnabled = isInputOK
    }


    override fun createPresenter(): RegisterPresenter {
        return RegisterPresenter()
    }


    override fun onResetPwdSuccess(username: String, password: String) {
        // Chains straight into login with the credentials the presenter handed back, so the user
        // is signed in without a separate login screen.
        mPresenter.login(username, password, countryId!!)
    }


    override fun onResetPwdFailed(err: String?) {
        // A null error message shows nothing.
        if (null == err) {
            return
        }
        showToast(this, err)
    }


    override fun onLoginSuccess() {
        // NEW_TASK together with CLEAR_TASK clears the existing back stack, so Back cannot return
        // to the registration screens.
        ArouterHelper.getInstance().buildWithFlag(this, "/cynoRoHost/MainActivity", Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }


    override fun onLoginFailed(err: String?) {
        if (null == err) {
            return
        }
        showToast(this, err)
    }

}
