/*
 * Drives the ZigBee gateway screen: it sends a switch command for a device and a child-device
 * query through ConfigNetApiService, and it subscribes to the gateway's live message topic over
 * the DeviceStatusManger socket. Results and errors go back through the contract view returned by
 * getView(). subscribeZigbeeDevicesStatus stores the message id in mZigBeeSubscribeId, and
 * cancelSubscribeZigbeeDevicesStatu sends the unsubscribe for that same id, so a subscribe must
 * come before a cancel. getZigBeeState parses incoming status JSON and asks the view to show the
 * timeout dialog when the gateway reports status 0.
 */
package cn.com.cynoro.ui.config.net.presenter

import android.text.TextUtils
import android.util.Log

import cn.com.cynoro.business.websocket.DeviceStatusManger
import cn.com.cynoro.log.ULog
import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.network.interceptor.Transformer
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.tool.component.base.mvp.BasePresenter
import cn.com.cynoro.tool.utils.CustomCommonObserver
import cn.com.cynoro.ui.config.net.api.ConfigNetApiService
import cn.com.cynoro.ui.config.net.contract.FindZigBeeDevicesContract
import cn.com.cynoro.ui.config.net.entity.ZigBeePropertiesInfo

import org.json.JSONObject

/**
 * ZigBee设备列表
 */

class FindZigBeeDevicesPresenter : BasePresenter<FindZigBeeDevicesContract.View>(), FindZigBeeDevicesContract.Presenter {
    /**
     * Id of the most recent subscription, null until the first subscribe. Each subscribe call
     * overwrites it, so only the latest subscription can be cancelled.
     */
    var mZigBeeSubscribeId: String? = null
    /**
     * Posts deviceId, familyId, onOff and productId as one request map. On success, the view
     * receives the response data together with the onOff value that was requested.
     */
    override fun zigbeeSwitch(deviceId: String, familyId: String, onOff: Int, productId: String) {
        val map: MutableMap<String, Any> = HashMap()
        map["deviceId"] = deviceId
        map["familyId"] = familyId
        map["onOff"] = onOff
        map["productId"] = productId
        CynoroNetClient.createApi(ConfigNetApiService::class.java)
            .zigbeeSwitch(map)
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<Any>>(true) {
                override fun onSuccess(data: BaseResponse<Any>?) {
                    getView()?.onSuccess(data?.data, onOff)
                }

                // A null error message is dropped, and the view is not notified.
                override fun onError(errorMsg: String?) {
                    errorMsg?.let {
                        getView()?.onFailed(errorMsg,deviceId,errorMsg)
                    }
                }
            })
    }

    /**
     * The JSONObject constructor throws JSONException when statusData isn't valid JSON, and
     * messages without a properties key are ignored. For example,
     * {"properties":{"gatewayStatus":0}} shows the timeout dialog, while a gatewayStatus of 1 or a
     * missing gatewayStatus does nothing.
     */
    override fun getZigBeeState(statusData: String) {
        val jsonObject = JSONObject(statusData)
        //判断是否包含属性
        if (jsonObject.has("properties")) {
            // The properties value is read back as a string so that Gson can map it onto
            // ZigBeePropertiesInfo.
            val properties = jsonObject.getString("properties")
            val zigBeePropertiesInfo = GsonUtils.getObject(properties, ZigBeePropertiesInfo::class.java)
            zigBeePropertiesInfo.gatewayStatus?.run {
                //网关状态为0时显示连接超时弹窗
                if (this==0) {
                    getView()?.showConnectZigbeeTimeOut()
                }
            }
        }
    }

    /**
     * 订阅zigbee子设备实时上报的状态
     *
     * @param parentDeviceId 父设备（网关）的deviceId
     */
    override fun subscribeZigbeeDevicesStatus(parentDeviceId: String,parentProductId: String) {
        // The message id is the millisecond timestamp times 1000, as a string, so a timestamp of
        // 1234 gives "1234000". The parameter block carries the raw timestamp and uses the same id
        // as messageId.
        val timestamp = System.currentTimeMillis()
        val jsonObject = JSONObject()
        jsonObject.put("type", "sub")
        // Holding the lock while the id is assigned and written into the message keeps two
        // concurrent subscribes from sending one id while storing another.
        synchronized(this) {
            mZigBeeSubscribeId = (timestamp * 1000).toString()
            // The topic has the form /zigbee/<parentProductId>/<parentDeviceId>/message.
            jsonObject.put("topic", "/zigbee/" + parentProductId + "/" + parentDeviceId + "/message")
            val parameter = JSONObject()
            parameter.put("deviceId", parentDeviceId)
            parameter.put("timestamp", timestamp)
            parameter.put("messageId", mZigBeeSubscribeId)
            jsonObject.put("parameter", parameter)
            jsonObject.put("id", mZigBeeSubscribeId)
            val headers = JSONObject()
            headers.put("async", true)
            jsonObject.put("headers", headers)
            Log.d("leee",jsonObject.toString())
            DeviceStatusManger.getInstance().sendData(jsonObject.toString())
        }
    }

    override fun cancelSubscribeZigbeeDevicesStatu() {
        ULog.d("退出ZigBee设备订阅id:" + mZigBeeSubscribeId)
        // Nothing is sent while the id is null or empty. The id is not cleared afterwards, so a
        // repeated call sends the same unsub message again.
        if (!TextUtils.isEmpty(mZigBeeSubscribeId)) {
            val jsonMap = mapOf("type" to "unsub", "id" to mZigBeeSubscribeId)
            DeviceStatusManger.getInstance().sendData(GsonUtils.formatString(jsonMap))
        }
    }

    override fun queryZigbeeFindChildrenDevice(
        mParentProductId: String?,
        mParentDeviceId: String?
    ) {
        val map: MutableMap<String, Any> = HashMap()
        // A null parent device id is sent as an empty string.
        map["deviceId"] = mParentDeviceId ?: ""
        CynoroNetClient.createApi(ConfigNetApiService::class.java)
            .queryZigbeeFindChildrenDevice(map)
            .compose(view?.bindToLife())
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<List<ZigBeePropertiesInfo>>>(true) {
                override fun onSuccess(data: BaseResponse<List<ZigBeePropertiesInfo>>?) {
                    getView()?.setZigBeeDeviceList(data?.data)
                }

                // Failures reach the view with an empty string in place of a device id, and null
                // messages are dropped.
                override fun onError(errorMsg: String?) {
                    errorMsg?.let {
                        getView()?.onFailed(errorMsg,"",errorMsg)
                    }
                }
            })
    }
}
