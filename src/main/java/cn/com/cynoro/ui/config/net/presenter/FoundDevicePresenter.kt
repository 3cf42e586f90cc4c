/*
 * Requests a device connection token for a family and passes it to the FoundDeviceContract view.
 * The request goes through ConfigNetApiService with the view's bindToLife transformer and
 * Transformer.switchSchedulers applied, and the result comes back through the view.
 */
package cn.com.cynoro.ui.config.net.presenter

import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.network.interceptor.Transformer
import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.tool.component.base.mvp.BasePresenter
import cn.com.cynoro.tool.utils.CustomCommonObserver
import cn.com.cynoro.ui.config.net.api.ConfigNetApiService
import cn.com.cynoro.ui.config.net.contract.FoundDeviceContract

class FoundDevicePresenter: BasePresenter<FoundDeviceContract.View>(),FoundDeviceContract.Presenter {
    override fun getDeviceConnectToken(familyId: String) {
        CynoroNetClient.createApi(ConfigNetApiService::class.java)
            .getDeviceConnectToken(familyId)
            .compose(view?.bindToLife())
            .compose(Transformer.switchSchedulers())
            .subscribe(object :CustomCommonObserver<BaseResponse<String>>(true){
                override fun onSuccess(data: BaseResponse<String>?) {
                    // A missing token in a successful response is passed on as an empty string, so
                    // the view never receives null here.
                    getView()?.onDeviceConnectTokenSuccess(data?.data ?: "")
                }

                override fun onError(errorMsg: String?) {
                    // The error message is forwarded even when it is null.
                    getView()?.onDeviceConnectTokenFailed(errorMsg)
                }
            })
    }
}
