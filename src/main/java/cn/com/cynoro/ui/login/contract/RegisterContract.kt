/*
 * Defines the MVP pair for password reset. Its view extends LoginContract.View, so one view gets
 * both the reset callbacks and the login callbacks. Unlike LoginContract, the credentials here are
 * nullable.
 */
package cn.com.cynoro.ui.login.contract

import cn.com.cynoro.tool.component.base.mvp.IPresenter

/**
 * @description 注册模块
 */
interface RegisterContract {
    interface View : LoginContract.View {
        fun onResetPwdSuccess(username: String, password: String)
        fun onResetPwdFailed(err: String?)
    }

    interface Presenter : IPresenter<View> {
        fun login(userName: String?, pwd: String?, countryId: String)
        fun resetPwd(username: String?, password: String?, code: String?, captchaType: Int, countryId: String)
    }
}
