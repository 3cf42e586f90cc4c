/*
 * Fetches the family home page for a family id through HomeApiService and applies
 * Transformer.switchSchedulers(). It then unwraps the BaseResponse so the caller's
 * GetOwnDeviceListCallback receives either the error message or the RecommendSceneInfo payload.
 */
package cn.com.cynoro.ui.home.manager

import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.network.interceptor.Transformer
import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.tool.utils.CustomCommonObserver
import cn.com.cynoro.ui.home.api.HomeApiService
import cn.com.cynoro.ui.home.entity.RecommendSceneInfo

object GetOwnDeviceListManager {

    fun getOwnDeviceList(familyId:String,callback:GetOwnDeviceListCallback){
        CynoroNetClient.createApi(HomeApiService::class.java).familyHomePage(familyId,"")
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<RecommendSceneInfo>>(true){
                override fun onError(errorMsg: String) {
                    callback.onError(errorMsg)
                }

                override fun onSuccess(data: BaseResponse<RecommendSceneInfo>?) {
                    // A null response reaches the callback as null, not as an error, so onSuccess
                    // must handle a null payload.
                    callback.onSuccess(data?.data)
                }
            })
    }

    interface GetOwnDeviceListCallback{
        fun onError(errorMsg:String)
        fun onSuccess(data: RecommendSceneInfo?)
    }
}
