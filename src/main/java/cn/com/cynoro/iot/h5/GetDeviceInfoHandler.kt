/*
 * Answers the H5 page's device-info bridge call for the activity's current device. When the device
 * is missing, has no type or has type 0, it chains two signed requests on a new thread: first the
 * latest properties, then the device detail. Both results go into one map, which is sent to the
 * page on the main thread once the chain completes. Type 2 devices are handed to the activity's
 * zigbee group read instead.
 */
package cn.com.cynoro.iot.h5

import android.util.Log

import cn.com.cynoro.iot.network.ApiService
import cn.com.cynoro.log.ULog
import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.tool.utils.ConfigUtil
import cn.com.cynoro.tool.utils.ResponseBodyUtil

import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.observers.DisposableObserver
import io.reactivex.rxjava3.schedulers.Schedulers

import okhttp3.ResponseBody

internal class GetDeviceInfoHandler(private val activity: H5ControlPanelActivity) : BridgeHandler {

    override fun handler(data: String?, function: CallBackFunction) {
        ULog.d(activity.TAG, "uagw_getDeviceInfo $data")
        val metaUrl =
            ConfigUtil.getRnOpenUrl() + "device/" + activity.currentInfo.deviceID + "/properties/_latest"
        val detailUrl =
            ConfigUtil.getRnOpenUrl() + "device/" + activity.currentInfo.deviceID + "/_detail"
        // One timestamp is used for the signature and for both requests, so they all carry the
        // same sign and time pair.
        val time = System.currentTimeMillis()
        val sign = activity.getSign(time.toString(), "")
        val api = CynoroNetClient.createApi(ApiService::class.java)
        val device = activity.getDevice(activity.currentInfo.deviceID)
        if (device?.deviceType == null ||
            device.deviceType == 0
        ) {
            // The map step fills "meta" and onNext fills "deviceInfo". The map is read only in
            // onComplete, which Rx calls after both steps have run.
            val mapParam: MutableMap<String, String> = HashMap()
            api.propertiest(metaUrl, sign, time.toString(), ConfigUtil.getClientId())
                .subscribeOn(Schedulers.newThread())
                .map { t ->
                    mapParam["meta"] = ResponseBodyUtil.getArrayData(t)
                    t
                }
                .flatMap {
                    api.propertiest(
                        detailUrl,
                        sign,
                        time.toString(),
                        ConfigUtil.getClientId()
                    )
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableObserver<ResponseBody?>() {
                    override fun onNext(t: ResponseBody?) {
                        mapParam["deviceInfo"] = ResponseBodyUtil.getData(t!!)
                    }

                    // A failure in either request replies with the error message, and the partly
                    // filled map is never sent.
                    override fun onError(t: Throwable) {
                        t?.printStackTrace()
                        function.onCallBack(t?.message)
                    }

                    override fun onComplete() {
                        Log.d(
                            activity.TAG,
                            "onComplete>>>>>>>>>>>>>>"
                        )
                        activity.sendDataToH5(mapParam, function)
                    }
                })
            // Returning here keeps this path away from the type-2 check below; past this point
            // device is smart-cast to non-null.
            return
        }
        //zigbee分组设备获取grouproperties
        if (device.deviceType == 2) {
            activity.zigbeeGroupReadProperty(activity.currentInfo.deviceID, function)
        }
    }
}
