/*
 * Fetches the reset-device guide for a product and a device connect token for a family from the
 * config-net API, and hands each result to the attached view. Both calls build the API through
 * CynoroNetClient, tie the stream to the view's lifecycle with bindToLife, switch schedulers with
 * Transformer, and route success or error to the matching pair of view callbacks. Every callback
 * uses a safe call, so nothing is delivered while no view is attached.
 */
package cn.com.cynoro.ui.config.net.presenter

import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.network.interceptor.Transformer
import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.tool.component.base.mvp.BasePresenter
import cn.com.cynoro.tool.utils.CustomCommonObserver
import cn.com.cynoro.ui.config.net.api.ConfigNetApiService
import cn.com.cynoro.ui.config.net.contract.ResetDeviceTipsContact
import cn.com.cynoro.ui.config.net.entity.DeviceResetWayInfo

class ResetDeviceTipsPresenter : BasePresenter<ResetDeviceTipsContact.View>(), ResetDeviceTipsContact.Presenter {
    override fun getResetDeviceTips(productId: String) {
        CynoroNetClient
            .createApi(ConfigNetApiService::class.java)
            .getNetworkStepList(productId)
            .compose(view?.bindToLife())
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<MutableList<DeviceResetWayInfo>>>(true) {
                override fun onError(errorMsg: String?) {
                    view?.onResetDeviceTipsFailed(errorMsg)
                }

                override fun onSuccess(data: BaseResponse<MutableList<DeviceResetWayInfo>>?) {
                    // Passes the unwrapped list, which is null when either the response or its
                    // data field is null.
                    view?.onResetDeviceTipsSuccess(data?.data)
                }
            })
    }

    override fun getDeviceConnectToken(familyId: String) {
        CynoroNetClient
            .createApi(ConfigNetApiService::class.java)
            .getDeviceConnectToken(familyId)
            .compose(view?.bindToLife())
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<String>>(true) {
                override fun onError(errorMsg: String?) {
                    view?.onDeviceConnectTokenFailed(errorMsg)
                }

                override fun onSuccess(data: BaseResponse<String>?) {
                    // Null data becomes an empty string, so the view's success callback always
                    // receives a non-null token.
                    view?.onDeviceConnectTokenSuccess(data?.data ?: "")
                }
            })
    }
}
