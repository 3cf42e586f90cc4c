/*
 * MVP contract for third-party account linking. The Presenter covers the user's OAuth consent,
 * linking with an authorization code, and codes returned from the other app. It reports to the
 * View through the success, failure and app-authorisation callbacks. The View receives numeric
 * result codes, while the Presenter receives authorization codes as strings.
 */
package cn.com.cynoro.ui.alexa.contract

import cn.com.cynoro.tool.component.base.mvp.IPresenter
import cn.com.cynoro.tool.component.base.mvp.IView

/**
 * @description Alexa 账号关联
 */
interface AlexaContract {
    interface View : IView {
        /**
         * 关联成功，code 0
         */
        fun onAlexaLinkSuccess(code: Int)

        fun onAlexaLinkFailed(error: String?)

        /**
         * Alexa APP 授权结果，0 成功，其它失败
         */
        fun onAlexaAppAuthResult(code: Int)
    }

    interface Presenter : IPresenter<View> {
        /**
         * 用户同意第三方（Alexa）授权，拿到授权码后跳回 redirectUri
         */
        fun oauthAuthByUser(appType: String?, clientId: String?, redirectUri: String?, responseType: String?, state: String?)

        /**
         * 用 LWA 授权码关联当前用户
         */
        fun doAlexaLink(code: String)

        /**
         * 从 Alexa APP 跳回（app-to-app）带回的授权码
         */
        fun oauthUserAlexaAuth(code: String, state: String)
    }
}
