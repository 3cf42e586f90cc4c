/*
 * Sends changes to a family's device list to the server and reports the outcome to the view.
 * reorderDeviceList posts a new order, and deleteDeviceList removes several devices in one
 * request. Each call is bound to the view's lifecycle, runs through Transformer.switchSchedulers,
 * and maps success or failure to a matching view callback.
 */
package cn.com.cynoro.ui.config.net.presenter

import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.network.interceptor.Transformer
import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.tool.component.base.mvp.BasePresenter
import cn.com.cynoro.tool.utils.CustomCommonObserver
import cn.com.cynoro.ui.config.net.api.ConfigNetApiService
import cn.com.cynoro.ui.config.net.contract.DeviceManageContract

class DeviceManagePresenter: BasePresenter<DeviceManageContract.View>(), DeviceManageContract.Presenter {

    /**
     * isNeedFinished is not sent to the server; it is only handed back to the view on success. ids
     * is passed on exactly as given.
     */
    override fun reorderDeviceList(familyId: String, ids: String, isNeedFinished: Boolean) {
        CynoroNetClient.createApi(ConfigNetApiService::class.java)
            .reorderDeviceList(familyId, ids)
            .compose(view?.bindToLife())
            .compose(Transformer.switchSchedulers())
            .subscribe(
                object : CustomCommonObserver<BaseResponse<Any?>>(true) {
                    override fun onSuccess(data: BaseResponse<Any?>?) {
                        view?.onReorderDeviceListSuccess(isNeedFinished)
                    }
                    override fun onError(errorMsg: String?) {
                        view?.onReorderDeviceListFailed(errorMsg)
                    }
                })
    }

    /**
     * The ids are joined with commas, so ["a", "b"] becomes "a,b". On success the view gets back
     * the same list it passed in, not data from the response.
     */
    override fun deleteDeviceList(familyId: String, ids: MutableList<String>) {
        CynoroNetClient.createApi(ConfigNetApiService::class.java)
            .deleteDeviceList(familyId, ids.joinToString(","))
            .compose(view?.bindToLife())
            .compose(Transformer.switchSchedulers())
            .subscribe(
                object : CustomCommonObserver<BaseResponse<Any>>(true) {
                    override fun onSuccess(data: BaseResponse<Any>?) {
                        view?.onDeleteDeviceList(ids)
                    }
                    override fun onError(errorMsg: String?) {
                        view?.onDeleteDeviceListFailed(errorMsg)
                    }
                })
    }
}
