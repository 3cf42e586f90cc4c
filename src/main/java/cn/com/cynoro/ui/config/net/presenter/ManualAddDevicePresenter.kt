/*
 * Loads the device category list from ConfigNetApiService for the manual-add screen. A successful
 * non-null list is stored through TPUtils under the key device_category_list, and the list or the
 * failure message is then handed to the ManualAddDeviceContract view.
 */
package cn.com.cynoro.ui.config.net.presenter

import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.network.interceptor.Transformer
import cn.com.cynoro.tool.component.AppHolder
import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.tool.component.base.mvp.BasePresenter
import cn.com.cynoro.tool.utils.CustomCommonObserver
import cn.com.cynoro.ui.config.net.api.ConfigNetApiService
import cn.com.cynoro.ui.config.net.contract.ManualAddDeviceContract
import cn.com.cynoro.ui.config.net.entity.DeviceCategory

class ManualAddDevicePresenter : BasePresenter<ManualAddDeviceContract.View>(),
    ManualAddDeviceContract.Presenter {
    override fun getDeviceCategoryList() {
        var hasCache = false
        CynoroNetClient.createApi(ConfigNetApiService::class.java)
            .getDeviceCategoryList()
            .compose(view?.bindToLife())
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<List<DeviceCategory>>>(true) {
                override fun onError(errorMsg: String?) {
                    if (!hasCache) {
                        getView()?.onDeviceCategoryListFailed(errorMsg)
                    }
                }

                override fun onSuccess(data: BaseResponse<List<DeviceCategory>>?) {
                    data?.let {
                        val array = it.data
                        // A null list is not written to storage, but the view still receives the
                        // null data below.
                        if (array != null) {
                            // The list is written with the application context under the fixed key
                            // device_category_list.
                            TPUtils.putList(AppHolder.getAppContext(), "device_category_list", array)
                        }
                    }
                    if (!hasCache) {
                        getView()?.onDeviceCategoryList(data?.data)
                    }
                }
            })
    }
}
