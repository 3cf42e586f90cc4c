/*
 * Fetches the received share list as ReceivedShareFamily entries and passes either the list or the
 * error message to the ReceivedShareDeviceContract view.
 */
package cn.com.cynoro.ui.config.net.presenter

import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.network.interceptor.Transformer
import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.tool.component.base.mvp.BasePresenter
import cn.com.cynoro.tool.utils.CustomCommonObserver
import cn.com.cynoro.ui.config.net.api.ConfigNetApiService
import cn.com.cynoro.ui.config.net.contract.ReceivedShareDeviceContract
import cn.com.cynoro.ui.config.net.entity.ReceivedShareFamily

class ReceivedShareDevicePresenter : BasePresenter<ReceivedShareDeviceContract.View>(),
    ReceivedShareDeviceContract.Presenter {
    override fun getShareDeviceList() {
        CynoroNetClient.createApi(ConfigNetApiService::class.java)
            .getReceivedShareDeviceList()
            .compose(view?.bindToLife())
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<List<ReceivedShareFamily>>>(true) {
                override fun onSuccess(data: BaseResponse<List<ReceivedShareFamily>>?) {
                    // The list is null when either the response or its data field is null, and the
                    // view gets it unchanged.
                    getView()?.onGetShareDeviceListSuccess(data?.data)
                }

                override fun onError(errorMsg: String?) {
                    // Unlike some presenters in this package, this one still forwards a null error
                    // message to the view.
                    getView()?.onGetShareDeviceListFailed(errorMsg)
                }

            })
    }
}
