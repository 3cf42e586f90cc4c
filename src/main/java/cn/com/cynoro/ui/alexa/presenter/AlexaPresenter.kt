/*
 * Runs the three Alexa account-linking requests for the view. Each is created through
 * CynoroNetClient, moved onto Transformer's schedulers and answered through AlexaContract.View
 * callbacks. oauthAuthByUser posts the OAuth fields and opens the server's answer as a redirect in
 * another app. doAlexaLink posts a code with the signed-in user's id, and oauthUserAlexaAuth posts
 * code and state and reports a numeric result.
 */
package cn.com.cynoro.ui.alexa.presenter

import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import cn.com.cynoro.log.ULog
import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.network.interceptor.Transformer
import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.tool.component.base.mvp.BasePresenter
import cn.com.cynoro.tool.utils.CustomCommonObserver
import cn.com.cynoro.ui.alexa.api.AlexaServiceApi
import cn.com.cynoro.ui.alexa.contract.AlexaContract
import cn.com.cynoro.ui.alexa.utils.AlexaHelper

import java.util.HashMap

class AlexaPresenter : BasePresenter<AlexaContract.View>(), AlexaContract.Presenter {

    override fun oauthAuthByUser(appType: String?, clientId: String?, redirectUri: String?, responseType: String?, state: String?) {
        // 授权完成后页面可能已关闭，用 application context 跳回第三方
        val appContext = getContext()?.applicationContext
        // Null arguments are sent as empty strings, so all five keys are always present in the
        // request.
        val map = HashMap<String, Any>()
        map["appType"] = appType ?: ""
        map["client_id"] = clientId ?: ""
        map["redirect_uri"] = redirectUri ?: ""
        map["response_type"] = responseType ?: ""
        map["state"] = state ?: ""
        // Unlike the other two requests, this one is not composed with bindToLife.
        CynoroNetClient.createApi(AlexaServiceApi::class.java)
            .oauthAuthByUser(map)
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<Any>>(true) {
                override fun onSuccess(data: BaseResponse<Any>?) {
                    // A null response, null data or an empty string all count as failure, and the
                    // server message is passed to the view.
                    val result = data?.data?.toString()
                    if (TextUtils.isEmpty(result)) {
                        getView()?.onAlexaLinkFailed(data?.message)
                        return
                    }
                    // 返回完整跳转地址，或授权码（拼到 redirect_uri 上）
                    val url = if (result!!.startsWith("http")) result else Uri.parse(redirectUri ?: "").buildUpon()
                        .appendQueryParameter("code", result)
                        .appendQueryParameter("state", state ?: "")
                        .build().toString()
                    // Example: result abc with redirect_uri r and state s1 gives
                    // r?code=abc&state=s1, while a result starting with http is opened unchanged.
                    ULog.d("oauthAuthByUser redirect: $url")
                    // No redirect happens if there was no context at call time. NEW_TASK is needed
                    // because the application context is not an activity.
                    if (appContext != null && !TextUtils.isEmpty(url)) {
                        try {
                            appContext.startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        } catch (e: Exception) {
                            // A failed launch, such as no app handling the url, is only logged and
                            // the view gets no callback.
                            ULog.e("oauthAuthByUser 跳转失败", e)
                        }
                    }
                }

                override fun onError(errorMsg: String?) {
                    getView()?.onAlexaLinkFailed(errorMsg)
                }
            })
    }

    /**
     * Returns without a request when the presenter has no context, and a missing user id is sent
     * as an empty string.
     */
    override fun doAlexaLink(code: String) {
        val context = getContext() ?: return
        val userId = AlexaHelper.instance.getUserInfo(context)?.id ?: ""
        CynoroNetClient.createApi(AlexaServiceApi::class.java)
            .alexaLink(code, userId)
            .compose(getView()?.bindToLife())
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<Any>>(true) {
                override fun onSuccess(data: BaseResponse<Any>?) {
                    getView()?.onAlexaLinkSuccess(0)
                }

                override fun onError(errorMsg: String?) {
                    getView()?.onAlexaLinkFailed(errorMsg)
                }
            })
    }

    /**
     * Errors are logged and turned into the result -1 instead of a message. This observer is built
     * with false where the other two pass true.
     */
    override fun oauthUserAlexaAuth(code: String, state: String) {
        CynoroNetClient.createApi(AlexaServiceApi::class.java)
            .alexaAuth(code, state)
            .compose(getView()?.bindToLife())
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<Any>>(false) {
                override fun onSuccess(data: BaseResponse<Any>?) {
                    getView()?.onAlexaAppAuthResult(0)
                }

                override fun onError(errorMsg: String?) {
                    ULog.e("oauthUserAlexaAuth failed: $errorMsg")
                    getView()?.onAlexaAppAuthResult(-1)
                }
            })
    }
}
