/*
 * Sends a new share remark for the shared entry with the given id and reports the outcome to the
 * ReceivedShareDetailContract view.
 */
package cn.com.cynoro.ui.config.net.presenter

import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.network.interceptor.Transformer
import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.tool.component.base.mvp.BasePresenter
import cn.com.cynoro.tool.utils.CustomCommonObserver
import cn.com.cynoro.ui.config.net.api.ConfigNetApiService
import cn.com.cynoro.ui.config.net.constants.ReceivedShareDetailContract

class ReceivedShareDetailPresenter : BasePresenter<ReceivedShareDetailContract.View>(),
    ReceivedShareDetailContract.Presenter {
    override fun modifyShareRemarks(id: String, shareRemarks: String) {
        CynoroNetClient.createApi(ConfigNetApiService::class.java)
            .modifyShareRemarks(id, shareRemarks)
            .compose(view?.bindToLife())
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<Any>>(true) {
                override fun onSuccess(data: BaseResponse<Any>?) {
                    // On success, the view receives the remark string that was submitted, and the
                    // response body is not read.
                    getView()?.onModifyShareRemarksSuccess(shareRemarks)
                }

                override fun onError(errorMsg: String?) {
                    // Errors are forwarded as they arrive, including a null message.
                    getView()?.onModifyShareRemarksFailed(errorMsg)
                }

            })
    }
}
