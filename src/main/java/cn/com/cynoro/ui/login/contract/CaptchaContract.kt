/*
 * Defines the MVP pair for captchas. The presenter requests or checks a captcha for a user and
 * captcha type, and reports to the view through a success callback or a failure callback with a
 * nullable message.
 */
package cn.com.cynoro.ui.login.contract

import cn.com.cynoro.tool.component.base.mvp.IPresenter
import cn.com.cynoro.tool.component.base.mvp.IView

/**
 * @description 验证码模块
 */
interface CaptchaContract {
    interface View : IView {
        fun onGetCaptchaSuccess(userName: String, captchaType: Int)
        fun onGetCaptchaFailed(e: String?)
        fun onCheckCaptchaSuccess(captcha: String, captchaType: Int)
        fun onCheckCaptchaFailed(e: String?)
    }

    interface Presenter : IPresenter<View> {
        fun getCaptcha(userName: String, type: Int)
        fun checkCaptcha(userName: String, code: String, type: Int)
    }
}
