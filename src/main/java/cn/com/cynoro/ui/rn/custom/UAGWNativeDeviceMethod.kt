/*
 * Bridges React Native to device control: JavaScript calls the @ReactMethod functions, and they
 * turn their maps into JSON frames sent through the DeviceStatusManger socket or into signed HTTP
 * calls. A subscribe call stores a timestamp in timeId, and a later cancel call reuses that value
 * as the unsubscribe id, so cancel only matches the most recent subscribe. uagw_getDeviceInfo
 * fetches a device's latest properties and its detail together and returns both bodies, in that
 * order, through one callback. Socket data sent to sendDeviceSocketReceive reaches JavaScript as
 * the "uagw_deviceSocketReceive" event.
 */
package cn.com.cynoro.ui.rn.custom

import android.annotation.SuppressLint
import android.util.Log

import cn.com.cynoro.business.websocket.DeviceStatusManger
import cn.com.cynoro.log.ULog
import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.tool.utils.ConfigUtil
import cn.com.cynoro.tool.utils.ResponseBodyUtil
import cn.com.cynoro.tool.utils.sign.SignatureHelper
import cn.com.cynoro.ui.rn.api.RnServiceApi
import cn.com.cynoro.ui.rn.entity.DeviceAttrStatusInfo
import cn.com.cynoro.ui.rn.entity.SocketDataBean
import cn.com.cynoro.ui.rn.entity.SocketWriteDataBean

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.observers.DisposableObserver

import okhttp3.ResponseBody

import org.json.JSONObject

class UAGWNativeDeviceMethod(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule() {
    private val mContext: ReactContext
    /**
     * Stays null until the first subscribe, so a cancel sent before any subscribe carries a null
     * id.
     */
    var timeId: String? = null
    val TAG = "UAGWNativeDeviceMethod"
    /**
     * JavaScript finds this module by the returned TAG value.
     */
    override fun getName(): String {
        return TAG
    }

    /*订阅设备*/
    @SuppressLint("LogNotTimber")
    @ReactMethod
    fun uagw_addSubscribeDevice(message: ReadableMap) {
        try {
            Log.d(TAG, "uagw_getDeviceInfo onOpen........")
            // Each subscribe overwrites the previous id, so an earlier subscription can no longer
            // be cancelled through this module.
            timeId = System.currentTimeMillis().toString()
            val result = message.toHashMap()
            val arr = result["devices"] as ArrayList<*>?
            val type = result["messageType"] as String
            val productIds = StringBuilder()
            val deviceIds = StringBuilder()
            for (i in 0 until arr!!.size) {
                // Each element's toString text must parse as a JSON object, or the catch below
                // ends the call.
                val jsonObj = JSONObject(arr[i].toString())
                if (i == 0) {
                    if (jsonObj.has("productId")) productIds.append(jsonObj["productId"])
                    if (jsonObj.has("deviceId")) deviceIds.append(jsonObj["deviceId"])
                } else {
                    if (jsonObj.has("productId")) {
                        productIds.append(",")
                        productIds.append(jsonObj["productId"])
                    }
                    if (jsonObj.has("deviceId")) {
                        deviceIds.append(",")
                        deviceIds.append(jsonObj["deviceId"])
                    }
                }
            }
            val productId = productIds.toString()
            val deviceId = deviceIds.toString()
            val headers = SocketDataBean.Parameter.Headers(true)
            var parameter: SocketDataBean.Parameter? = null
            if (timeId != null) {
                parameter =
                    SocketDataBean.Parameter(deviceId, headers, timeId!!, timeId!!)
            }
            // The trailing "**" subscribes to every subtopic under these products and devices.
            val topic = "/device/$productId/$deviceId/**"
            val socketData =
                SocketDataBean(timeId, parameter, topic, "sub")
            ULog.d(TAG, "rn_uagw_addSubscribeDevice -====$topic  ----" + GsonUtils.formatString(socketData))
            //socket分发对应数据
            DeviceStatusManger.getInstance()
                .sendData(GsonUtils.formatString(socketData))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("LogNotTimber")
    @ReactMethod
    fun uagw_deviceCancelSubscribe(parameters: ReadableMap) {
        Log.d(TAG, "uagw_deviceCancelSubscribe")
        // Sends an "unsub" frame whose id matches the one the last subscribe used as its frame id.
        val maps = mapOf("type" to "unsub", "id" to timeId)
        //socket分发对应数据
        DeviceStatusManger.getInstance().sendData(GsonUtils.formatString(maps))
    }

    @SuppressLint("LogNotTimber")
    @ReactMethod
    fun uagw_sendDeviceParameters(parameters: ReadableMap) {
        Log.d(TAG, "uagw_sendDeviceParameters")
        Log.d("DeviceStatusManger2", "rn返回:" + GsonUtils.formatString(parameters.toHashMap()))
        // Each write gets its own timestamp id and leaves timeId unchanged.
        val id = System.currentTimeMillis().toString()
        val objMap: MutableMap<String, Any?> = parameters.toHashMap()
        // This is not caught here, so a missing or non-string productId throws out of the method.
        val productId = objMap["productId"] as String
        val deviceId = objMap["deviceId"]
        // The properties value is turned into text with toString, and Gson reads that text into
        // the attribute bean.
        val deviceAttr = GsonUtils.getObject(
            objMap["properties"].toString(),
            DeviceAttrStatusInfo::class.java
        )
        val topic = "/device-message-sender/$productId/$deviceId"
        val headers: SocketWriteDataBean.Headers = SocketWriteDataBean.Headers(true)
        val parameter: SocketWriteDataBean.Parameter =
            SocketWriteDataBean.Parameter(
                productId,
                deviceId as String?, (deviceAttr), headers, "WRITE_PROPERTY"
            )
        val socketData = SocketWriteDataBean("sub", topic, id, parameter)
        //socket分发对应数据
        DeviceStatusManger.getInstance().sendData(GsonUtils.formatString(socketData))
    }

    @SuppressLint("CheckResult")
    @ReactMethod
    fun uagw_getDeviceInfo(parameters: ReadableMap, infoCallback: Callback) {
        val hashMap = parameters.toHashMap()
        var deviceId = ""
        if (hashMap.containsKey("deviceId")) {
            deviceId = hashMap["deviceId"] as String
        }
        // When deviceId is absent, both URLs are built with an empty id segment.
        val deviceDetailUrl = ConfigUtil.getRnOpenUrl() + "device/" + deviceId + "/properties/_latest"
        val deviceDesUrl = ConfigUtil.getRnOpenUrl() + "device/" + deviceId + "/_detail"
        val tsString =
            System.currentTimeMillis().toString()
        // Both requests share one timestamp and one signature, signed over an empty body.
        val sign = getSign(tsString, "")
        val server =
            CynoroNetClient.createApi(
                RnServiceApi::class.java
            )
        val deviceDetailObservable = server.propertiest(
            deviceDetailUrl,
            sign,
            tsString, ConfigUtil.getClientId()
        )
        val deviceDesObservable = server.propertiest(
            deviceDesUrl,
            sign,
            tsString, ConfigUtil.getClientId()
        )
        val dataList: MutableList<String?> = ArrayList()
        // concatArrayEager subscribes to both requests at once but emits results in argument
        // order, so dataList[0] holds the properties and dataList[1] holds the detail.
        Observable.concatArrayEager(deviceDetailObservable, deviceDesObservable) //并发，按请求顺序回调
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<ResponseBody>() {
                override fun onNext(o: ResponseBody) {
                    val data = ResponseBodyUtil.getString(o)
                    ULog.d("onComplete", "data:$data")
                    dataList.add(data)
                }

                // After onError, onComplete does not run, so the callback gets only the error
                // message, once.
                override fun onError(e: Throwable) {
                    infoCallback.invoke(e.message)
                }

                override fun onComplete() {
                    ULog.d(
                        "onComplete",
                        "dataList[0]:" + dataList.getOrNull(0) + "=======dataList[1]:" + dataList.getOrNull(1)
                    )
                    // The callback receives (properties, detail, null), and null fills any body
                    // that did not arrive.
                    infoCallback.invoke(
                        if (dataList.size >= 1) dataList[0] else null,
                        if (dataList.size >= 2) dataList[1] else null, null
                    )
                }
            })
        Log.d(TAG, "uagw_getDeviceInfo")
    }

    /**
     * MD5 of body, stamp and security id joined in that order; for example, stamp "123" with body
     * "" hashes "123" followed by the security id.
     */
    fun getSign(stamp: String, body: String): String {
        return SignatureHelper.md5Encode(body + stamp + ConfigUtil.getSecurityId())
    }

    /**
     * This is not a ReactMethod: Kotlin code calls it to push incoming socket text to JavaScript
     * listeners.
     */
    fun sendDeviceSocketReceive(data: String) {
        ULog.d(TAG, "device_native_sendDeviceSocketReceive:$data")
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit("uagw_deviceSocketReceive", data)
    }

    /**
     * The context is kept in mContext because the superclass is built without it.
     */
    init {
        mContext = reactContext
    }
}
