/*
 * Submits a network-configuration failure report to ConfigNetApiService and tells the
 * NetConfigFeedbackContact view whether it went through. The report is made of the product id,
 * phone model, network type and problem type.
 */
package cn.com.cynoro.ui.config.net.presenter

import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.network.interceptor.Transformer
import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.tool.component.base.mvp.BasePresenter
import cn.com.cynoro.tool.utils.CustomCommonObserver
import cn.com.cynoro.ui.config.net.api.ConfigNetApiService
import cn.com.cynoro.ui.config.net.contract.NetConfigFeedbackContact

/**
 * 入网失败问题反馈
 */

class NetConfigFeedbackPresenter : BasePresenter<NetConfigFeedbackContact.View>(),
    NetConfigFeedbackContact.Presenter {
    override fun submitProblem(
        productId: String,
        phoneModel: String,
        networkType: Int,
        problemType: Int
    ) {
        CynoroNetClient.createApi(ConfigNetApiService::class.java)
            .submitProblem(
                productId,
                phoneModel,
                networkType,
                problemType
            )
            .compose(view?.bindToLife())
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<Any>>(true) {
                override fun onSuccess(data: BaseResponse<Any>?) {
                    // The response body is ignored, and only the fact that the request succeeded
                    // is reported.
                    getView()?.onSubmitProblemSuccess()
                }

                override fun onError(errorMsg: String?) {
                    // A null error message is dropped, so the view gets no failure callback in
                    // that case.
                    errorMsg?.let {
                        getView()?.onSubmitProblemFailed(errorMsg)
                    }
                }

            })
    }
}
