/*
 * Connects the home screen's view to its data sources: most methods start one HTTP request through
 * HomeApiService, executeSmartManualTask calls a scene service looked up through ArouterHelper,
 * and subscribeDeviceStatus sends websocket messages through DeviceStatusManger. Each HTTP call is
 * composed with the view's bindToLife and Transformer.switchSchedulers before it subscribes, and
 * results are passed on through getView()?, so nothing is delivered when no view is attached. The
 * only state shared between calls is mSubscribeId, which lets each subscribeDeviceStatus call
 * cancel the subscription sent by the call before it.
 */
package cn.com.cynoro.ui.home.presenter

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.util.Log

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.business.websocket.DeviceStatusManger
import cn.com.cynoro.log.ULog
import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.network.interceptor.Transformer
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.tool.component.base.mvp.BasePresenter
import cn.com.cynoro.tool.utils.CustomCommonObserver
import cn.com.cynoro.ui.home.api.HomeApiService
import cn.com.cynoro.ui.home.contract.HomeContract
import cn.com.cynoro.ui.home.entity.FamilyInfo
import cn.com.cynoro.ui.home.entity.HomeDevice
import cn.com.cynoro.ui.home.entity.RecommendSceneInfo
import cn.com.cynoro.ui.home.entity.SceneLinkInfo
import cn.com.cynoro.ui.home.entity.WeatherInfo
import cn.com.cynoro.ui.home.manager.GetOwnDeviceListManager

import org.json.JSONObject

class HomePresenter : BasePresenter<HomeContract.View>(), HomeContract.Presenter {

    /**
     * Id of the last device-status subscription sent; it is null until the first subscription, and
     * the next subscribeDeviceStatus call sends an "unsub" message with it.
     */
    var mSubscribeId: String?= null

    override fun getFamilyList() {
        CynoroNetClient.createApi(HomeApiService::class.java)
            .getFamilyList()
            .compose(getView()?.bindToLife())
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<MutableList<FamilyInfo>>>(true){
                override fun onSuccess(data: BaseResponse<MutableList<FamilyInfo>>?) {
                    // The inner data may be null and is passed to the view unchanged.
                    getView()?.onGetFamilyListSuccess(data?.data)
                }

                override fun onError(errorMsg: String) {
                    getView()?.onGetFamilyListFailed(errorMsg)
                }

            })
    }

    override fun getWeatherInfo(city: String, latitude: String, longitude: String) {
        CynoroNetClient.createApi(HomeApiService::class.java)
            .getWeatherByLocation(city,latitude,longitude)
            .compose(getView()?.bindToLife())
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<WeatherInfo>>(true){
                override fun onSuccess(data: BaseResponse<WeatherInfo>?) {
                    // The coordinates passed to the view are the caller's arguments, not values
                    // taken from the response.
                    getView()?.onGetWeatherInfoSuccess(data?.data,latitude,longitude)
                }

                // On failure the view receives no callback.
                override fun onError(errorMsg: String) {
                }

            })
    }

    override fun setFamilyAddress(familyAddress: String, familyId: String, familyCity: String,latitude: String,longitude: String) {
        CynoroNetClient.createApi(HomeApiService::class.java)
            .setFamilyAddress(familyAddress,familyId,familyCity,latitude,longitude)
            .compose(getView()?.bindToLife())
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<Any>>(true){
                override fun onSuccess(data: BaseResponse<Any>?) {
                    // Success echoes the request arguments to the view; the response body is not
                    // read.
                    getView()?.onSetFamilyAddressSuccess(familyAddress,familyId,familyCity,latitude,longitude)
                }

                override fun onError(errorMsg: String) {
                }

            })
    }

    /**
     * isAddDevice is not sent with the request; it is only carried back to the view on success.
     */
    override fun getOwnDeviceList(familyId: String, isAddDevice: Boolean) {
        GetOwnDeviceListManager.getOwnDeviceList(familyId,
            object : GetOwnDeviceListManager.GetOwnDeviceListCallback{
                override fun onError(errorMsg: String) {
                    getView()?.onGetOwnDeviceListFailed(errorMsg)
                }

                override fun onSuccess(recommendSceneInfo: RecommendSceneInfo?) {
                    getView()?.onGetOwnDeviceListSuccess(familyId, recommendSceneInfo,isAddDevice)
                }
            })
    }

    override fun executeSmartManualTask(id: String,familyId:String) {
        (ArouterHelper.getInstance().buildService(context!!,"/cynoRoScene/SceneService") as ICynoRoService)
            .executeSmartManualTask(
                id, object : ResultReceiver(Handler()) {
                    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                        super.onReceiveResult(resultCode, resultData)
                        // Result code -1 means failure, with the message read from the
                        // "extra_error_msg" extra; any other code counts as success.
                        when (resultCode) {
                            -1 -> {
                                getView()?.onExecuteSmartManualTaskFailed(id, resultData?.getString("extra_error_msg"))
                            }
                            else ->{
                                getView()?.onExecuteSmartManualTaskSuccess(id,familyId)
                            }
                        }
                    }
                }
            )
    }


    override fun queryGatewayDevice(familyId: String?,childrenNetworkType: String, roomId: String?) {
        val map = mutableMapOf<String, Any>()
        // familyId must be non-null or this line throws; a null roomId is sent as an empty string.
        map["familyId"] = familyId!!
        map["childrenNetworkType"] = childrenNetworkType
        map["roomId"] = roomId ?: ""
        CynoroNetClient.createApi(HomeApiService::class.java)
            .queryGatewayDevice(map)
            .compose(getView()?.bindToLife())
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<MutableList<HomeDevice>>>(true) {
                override fun onError(errorMsg: String) {
                    // Failure is only logged; the view is not told.
                    ULog.d(javaClass.name, "查询网关列表失败了.............")
                }

                override fun onSuccess(data: BaseResponse<MutableList<HomeDevice>>?) {
                    getView()?.onqueryGatewayDeviceSuccess(data?.data)
                }

            })
    }

    override fun subscribeDeviceStatus(data: RecommendSceneInfo?) {
        ULog.d("设备列表订阅subscribeDeviceStatus.........")
        // Cancels the previous subscription first, so only one subscription per presenter is meant
        // to be active.
        if (!mSubscribeId.isNullOrEmpty()) {
            ULog.d("DeviceStatusManger","先取消订阅........")
            val wsSendData = mutableMapOf<String, Any?>()
            wsSendData["type"] = "unsub"
            wsSendData["id"] = mSubscribeId
            DeviceStatusManger.getInstance().sendData(GsonUtils.formatString(wsSendData))
        }
        // Own devices come first, then shared ones; the order decides the order of the ids in the
        // topic.
        var allDeviceData = mutableListOf<HomeDevice>()
        if (!data?.deviceVoList.isNullOrEmpty()) {
            allDeviceData.addAll(data?.deviceVoList!!)
        }
        if (!data?.deviceShareVoList.isNullOrEmpty()) {
            allDeviceData.addAll(data?.deviceShareVoList!!)
        }
        // With no devices nothing is subscribed; any earlier subscription has already been
        // cancelled, but mSubscribeId still holds its id.
        if (allDeviceData.isEmpty()) {
            return
        }
        val time: Long = System.currentTimeMillis()
        val productId = StringBuilder()
        val Ids = StringBuilder()
        val subJson = JSONObject()
        subJson.put("type","sub")

        allDeviceData.forEach {
            if (productId.isEmpty()) {
                productId.append(it.productId)
            } else {
                productId.append(",").append(it.productId)
            }
            if (Ids.isEmpty()) {
                Ids.append(it.deviceId)
            } else {
                Ids.append(",").append(it.deviceId)
            }
        }
        // Locks the presenter so that setting mSubscribeId and sending the message stay together
        // when calls overlap.
        synchronized(this) {
            // The new id is the millisecond time times 1000 as a string, e.g. 1234 gives
            // "1234000".
            mSubscribeId = "${time * 1000}"
            var topic = "/device/${productId}/${Ids}/**"

            subJson.put("topic", topic)
            val parameter = JSONObject()
            parameter.put("deviceId", Ids)
            parameter.put("timestamp", time)
            // The same id is used as the messageId and as the message id, so a later "unsub"
            // refers to this subscription.
            parameter.put("messageId", mSubscribeId)
            subJson.put("parameter", parameter)
            subJson.put("id", mSubscribeId)
            val headers = JSONObject()
            headers.put("async", true)
            subJson.put("headers", headers)
            Log.d("leee",subJson.toString())
            DeviceStatusManger.getInstance().sendData(subJson.toString())
        }

    }

    override fun addNotRecommendScene(familyId: String, recommendSceneList: MutableList<SceneLinkInfo>) {
        val map =  mutableMapOf<String, Any>()
        map["familyId"] = familyId
        val recommendSceneIdList  = mutableListOf<String>()
        recommendSceneList.forEach {
            // Every scene must have a non-null recommendSceneId or this line throws.
            recommendSceneIdList.add(it.recommendSceneId!!)
        }
        // The id list is sent as a single JSON-formatted string inside the map, not as a list
        // value.
        map["recommendSceneIdList"] = GsonUtils.formatString(recommendSceneIdList)
        CynoroNetClient.createApi(HomeApiService::class.java)
            .addNotRecommendScene(map)
            .compose(getView()?.bindToLife())
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<Any?>>(true) {
                // Both outcomes are only logged; the view is not told.
                override fun onError(errorMsg: String) {
                    ULog.d(javaClass.name, "忽略推荐场景弹窗失败....." + errorMsg)
                }

                override fun onSuccess(data: BaseResponse<Any?>?) {
                    ULog.d(javaClass.name, "忽略推荐场景弹窗成功.....")
                }

            })
    }

}
