/*
 * Defines the MVP pair for signing in. Password login and third-party platform login both report
 * their result through the same view callbacks: success, or failure with a nullable error.
 */
package cn.com.cynoro.ui.login.contract

import cn.com.cynoro.tool.component.base.mvp.IPresenter
import cn.com.cynoro.tool.component.base.mvp.IView

/**
 * @description 登录、注册模块
 */
interface LoginContract {
    interface View : IView {
        fun onLoginSuccess()
        fun onLoginFailed(err: String?)
    }

    interface Presenter : IPresenter<View> {
        fun login(userName: String, pwd: String, countryId: String)
        fun loginByThirdPlatform(platform: String, loginType: String, countryCode: String)
    }
}
