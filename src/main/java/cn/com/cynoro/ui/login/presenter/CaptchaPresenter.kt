/*
 * Requests a verification code for a user name and checks a code the user entered, both through
 * the login service API, and reports each result to the attached view. Each call builds the API,
 * ties the request to the view's lifecycle through bindToLife, switches schedulers through
 * Transformer and handles the outcome in a CustomCommonObserver. No state is kept between the two
 * calls.
 */
package cn.com.cynoro.ui.login.presenter

import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.network.interceptor.Transformer
import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.tool.component.base.mvp.BasePresenter
import cn.com.cynoro.tool.utils.CustomCommonObserver
import cn.com.cynoro.tool.utils.ToastUtils
import cn.com.cynoro.ui.login.api.LoginServiceApi
import cn.com.cynoro.ui.login.contract.CaptchaContract

class CaptchaPresenter : BasePresenter<CaptchaContract.View>(), CaptchaContract.Presenter {

    override fun getCaptcha(userName: String, type: Int) {
        CynoroNetClient.createApi(LoginServiceApi::class.java)
            .getCaptcha(userName, type)
            .compose(getView()?.bindToLife())
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<Any>>(true) {
                override fun onSuccess(t: BaseResponse<Any>?) {
                    // A response code of 0 counts as success; any other code shows the server's
                    // message as a centered toast, and the view gets no callback.
                    if (t?.code == 0) {
                        getView()?.onGetCaptchaSuccess(userName, type)
                    } else {
                        ToastUtils.showCenterLong(context!!, t?.message!!)
                    }
                }

                override fun onError(errorMsg: String?) {
                    getView()?.onGetCaptchaFailed(errorMsg)
                }
            })
    }

    override fun checkCaptcha(userName: String, code: String, type: Int) {
        CynoroNetClient.createApi(LoginServiceApi::class.java)
            .checkCaptcha(userName, code, type)
            .compose(getView()?.bindToLife())
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<Any>>(true) {
                override fun onSuccess(t: BaseResponse<Any>?) {
                    // The view gets back the same code and type that were sent, and the response
                    // body is not read.
                    getView()?.onCheckCaptchaSuccess(code, type)
                }

                override fun onError(errorMsg: String?) {
                    getView()?.onCheckCaptchaFailed(errorMsg)
                }
            })
    }

}
