/*
 * Handles registration and password reset through the login API's resetPwd. On success it hands
 * the submitted username and password back to the view, which can then call login. Login is
 * delegated to an inner LoginPresenter that shares this presenter's view, so attachView and
 * detachView are forwarded to it.
 */
package cn.com.cynoro.ui.login.presenter

import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.network.interceptor.Transformer
import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.tool.component.base.mvp.BasePresenter
import cn.com.cynoro.tool.utils.CustomCommonObserver
import cn.com.cynoro.ui.login.api.LoginServiceApi
import cn.com.cynoro.ui.login.contract.RegisterContract

/**
 * 注册 / 忘记密码：验证码校验通过后设置密码，成功后用新密码登录
 */
class RegisterPresenter : BasePresenter<RegisterContract.View>(), RegisterContract.Presenter {

    // 登录流程与登录页一致
    private val loginPresenter = LoginPresenter()

    override fun attachView(view: RegisterContract.View) {
        super.attachView(view)
        // Attached to the same view so that its login callbacks reach this screen; detachView
        // mirrors this.
        loginPresenter.attachView(view)
    }

    override fun detachView() {
        super.detachView()
        loginPresenter.detachView()
    }

    override fun login(userName: String?, pwd: String?, countryId: String) {
        // Null credentials are passed on as empty strings.
        loginPresenter.login(userName ?: "", pwd ?: "", countryId)
    }

    /**
     * 设置密码：captchaType 为注册时创建账号（CaptchaType.Register），为忘记密码时重置密码（CaptchaType.ForgetPwd）
     */
    override fun resetPwd(username: String?, password: String?, code: String?, captchaType: Int, countryId: String) {
        CynoroNetClient.createApi(LoginServiceApi::class.java)
            .resetPwd(username, password, code, captchaType, countryId)
            .compose(getView()?.bindToLife())
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<Any>>(true) {
                override fun onSuccess(data: BaseResponse<Any>?) {
                    // Success echoes the submitted credentials, with nulls as empty strings,
                    // rather than anything from the response.
                    getView()?.onResetPwdSuccess(username ?: "", password ?: "")
                }

                override fun onError(errorMsg: String?) {
                    getView()?.onResetPwdFailed(errorMsg)
                }
            })
    }
}
