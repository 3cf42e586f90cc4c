/*
 * Completes an Alexa link or third-party authorization from whatever launched the activity: a code
 * extra, a forward from login with plain extras, or a callback URI whose query parameters are
 * parsed. Values read in initData are kept in fields, so the authorize button and handleFailed can
 * use them later. The presenter does the network work and reports back through the
 * AlexaContract.View callbacks. Every outcome is passed to the routed RN service before or while
 * the activity finishes.
 */
package cn.com.cynoro.ui.alexa.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.callback.VoiceAuthorizationBean
import cn.com.cynoro.arouter.callback.VoiceAuthorizationDataBean
import cn.com.cynoro.arouter.callback.VoiceAuthorizationResult
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.log.ULog
import cn.com.cynoro.tool.component.base.mvp.BaseMVPActivity
import cn.com.cynoro.tool.utils.ToastUtils
import cn.com.cynoro.tool.widget.EasyTitleBar
import cn.com.cynoro.ui.alexa.R
import cn.com.cynoro.ui.alexa.contract.AlexaContract
import cn.com.cynoro.ui.alexa.presenter.AlexaPresenter

/**
 * @desc  ALXEA Auth Redirect Page
 */
class AlexaLinkResultActivity : BaseMVPActivity<AlexaContract.View, AlexaPresenter>(), AlexaContract.View {

    companion object {
        /**
         * The code extra is checked first in initData, so this launch skips the login and URI
         * paths completely.
         */
        fun start(context: Context, code: String) {
            val starter = Intent(context, AlexaLinkResultActivity::class.java)
            starter.putExtra("extra_alexa_code", code)
            context.startActivity(starter)
        }
    }

    /**
     * These fields are filled in initData and read later by the authorize button and handleFailed,
     * so they need to be set before any click.
     */
    var alexaCode: String? = null
    var alexaState: String? = null
    var alexaAppType: String? = null

    //第三方
    var clientId: String? = null
    var redirectUri: String? = null
    var responseType: String? = null
    /**
     * This is set only on the callback URI path; on other paths handleFailed reports it as null.
     */
    var errorDescription: String? = null

    override fun getLayoutResId(): Int {
        return R.layout.alexa_activity_login
    }

    override fun initView() {
        // Authorize sends the stored third-party parameters again, and the page closes right away
        // without waiting for the presenter's reply.
        findViewById<Button>(R.id.bt_authorize).setOnClickListener {
            mPresenter.oauthAuthByUser(alexaAppType, clientId, redirectUri, responseType, alexaState)
            finish()
        }
        // Refuse reports -1; onAlexaAppAuthResult counts only 0 as success, so this shows the
        // failure toast.
        findViewById<Button>(R.id.bt_refuse).setOnClickListener {
            onAlexaAppAuthResult(-1)
            finish()
        }
    }

    override fun initData() {
        super.initData()
        // A forward from login carries the third-party parameters as extras, and authorization
        // starts at once with no button tap.
        if (intent.getBooleanExtra("login_to_alexa_authorization", false)) {//登陆跳过来的
            alexaAppType = intent.getStringExtra("appType")
            clientId = intent.getStringExtra("client_id")
            redirectUri = intent.getStringExtra("redirect_uri")
            responseType = intent.getStringExtra("response_type")
            alexaState = intent.getStringExtra("state")
            mPresenter.oauthAuthByUser(alexaAppType, clientId, redirectUri, responseType, alexaState)
        } else {
            // This local value hides the alexaCode property, so the property stays null on this
            // path.
            val alexaCode = intent.getStringExtra("extra_alexa_code")
            if (!TextUtils.isEmpty(alexaCode)) {
                ULog.d("get alexa code from extra: $alexaCode")
                // The !! is safe in the sense that isEmpty returned false, which rules out null.
                mPresenter.doAlexaLink(alexaCode!!)
                // Returning here stops the callback URI from being parsed as well.
                return
            }
            val data = intent.data
            if (data != null) {
                this.alexaCode = data.getQueryParameter("code")
                alexaState = data.getQueryParameter("state")
                //第三方
                alexaAppType = data.getQueryParameter("appType")
                clientId = data.getQueryParameter("client_id")
                redirectUri = data.getQueryParameter("redirect_uri")
                responseType = data.getQueryParameter("response_type")
                errorDescription = data.getQueryParameter("error_description")

                // A redirect_uri marks a third-party request: the authorize/refuse panel is shown,
                // and nothing is sent until a button is tapped.
                if (!TextUtils.isEmpty(redirectUri)) {
                    findViewById<LinearLayout>(R.id.ll_authorize).visibility = View.VISIBLE
                    findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                    findViewById<EasyTitleBar>(R.id.eTitle).setTitle("账号绑定")
                } else if (!TextUtils.isEmpty(this.alexaCode)) {
                    ULog.e("AlexaLinkResult code： "+ this.alexaCode)
                    findViewById<EasyTitleBar>(R.id.eTitle).setTitle("")
                    findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_authorize).visibility = View.GONE
                    // This expects the state parameter to come with code; if the URI has code but
                    // no state, the !! throws here.
                    mPresenter.oauthUserAlexaAuth(this.alexaCode!!, alexaState!!)
                } else {//REDIRECT_URI和code都为空，按授权失败处理
                    ULog.e("AlexaLinkResult code为空")
                    handleFailed(null)
                }
            } else {
                ULog.e("AlexaLinkResult data为null!")
                handleFailed(null)
            }
        }
    }

    override fun createPresenter(): AlexaPresenter {
        return AlexaPresenter()
    }

    /**
     * finish only schedules closing, so the service call after it still runs in this method.
     */
    override fun onAlexaLinkSuccess(code: Int) {
        ULog.d("onAlexaLinkSuccess")
        finish()
        (ArouterHelper.getInstance().buildService(this, "/cynoRoRN/RnUsacentService") as ICynoRoService)
            .onAlexaLinkResult(code)
    }

    override fun onAlexaLinkFailed(error: String?) {
        // The toast appears only for a non-null error, but handleFailed runs in both cases.
        error?.let { showToast(this, it) }
        handleFailed(error)
    }

    override fun onAlexaAppAuthResult(code: Int) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        // Only code 0 counts as success; any other value, such as the refuse button's -1, counts
        // as failure.
        ToastUtils.showCenterLong(this, if (code == 0) "Alexa APP 授权成功" else "Alexa APP 授权失败")
        (ArouterHelper.getInstance().buildService(this, "/cynoRoRN/RnUsacentService") as ICynoRoService)
            .onAlexaLinkResult(code)
        finish()
    }

    /**
     * Nests the error, errorDescription and alexaState into beans tagged "alexa" and "voice"
     * before passing them to the routed service's handleFailed.
     */
    private fun handleFailed(error: String?) {
        finish()
        (ArouterHelper.getInstance().buildService(this, "/cynoRoRN/RnUsacentService") as ICynoRoService)
            .handleFailed(VoiceAuthorizationDataBean(VoiceAuthorizationBean(VoiceAuthorizationResult(error,errorDescription,alexaState),"alexa"),"voice"))
    }
}
