/*
 * Hosts a locally stored H5 device control panel in a bridge web view and exposes native functions
 * to its JavaScript through named bridge handlers. Intent extras supply the page path and the
 * device ids that make up currentInfo. The handlers use currentInfo in several ways: they write
 * properties over the device socket or, for devices with a nonzero deviceType, through a gateway
 * HTTP API; they forward general HTTP requests; and they open other native screens. Socket events
 * from UEventCenter are filtered to the current device or to the devices the page subscribed to,
 * then pushed to the page through "uagw_deviceSocketReceive". onDestroy undoes the event binding
 * and the broadcast receiver registration.
 */
package cn.com.cynoro.iot.h5

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.business.websocket.DeviceStatusManger
import cn.com.cynoro.business.websocket.PayloadInfo
import cn.com.cynoro.distribution.event.IUEventListener
import cn.com.cynoro.distribution.event.UEventCenter
import cn.com.cynoro.iot.MainApplication
import cn.com.cynoro.iot.R
import cn.com.cynoro.iot.base.BaseWebViewActivity
import cn.com.cynoro.iot.entity.DeviceInfo
import cn.com.cynoro.iot.entity.HomeDevice
import cn.com.cynoro.iot.entity.ProductIdAndDeviceIdBean
import cn.com.cynoro.iot.entity.SocketWriteDataBean
import cn.com.cynoro.iot.network.ApiService
import cn.com.cynoro.iot.network.DataTypeAdapter
import cn.com.cynoro.iot.utils.AppUtils
import cn.com.cynoro.iot.utils.HostHelper
import cn.com.cynoro.log.ULog
import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.network.interceptor.Transformer
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.tool.component.base.eventbus.BindEventBus
import cn.com.cynoro.tool.utils.ConfigUtil
import cn.com.cynoro.tool.utils.CustomCommonObserver
import cn.com.cynoro.tool.utils.DoubleClickUtils
import cn.com.cynoro.tool.utils.ResponseBodyUtil
import cn.com.cynoro.tool.utils.sign.SignatureHelper
import cn.com.cynoro.tool.widget.EasyTitleBar
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.observers.DisposableObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Receives device socket events as an IUEventListener. The binding made in initIntentData is
 * removed again in onDestroy.
 */
@BindEventBus
class H5ControlPanelActivity : BaseWebViewActivity(), IUEventListener {

    /**
     * Set to the current time in milliseconds as a string on each subscribe call, and returned to
     * the page as its subscription id.
     */
    var timeId: String? = null
    /**
     * Built in initIntentData. Handlers and onReceiveEvent read it, so none of them may run before
     * initIntentData has assigned it.
     */
    internal lateinit var currentInfo: DeviceInfo
    private var mac: String? = null
    val TAG = this.javaClass.simpleName
    /**
     * Any callbacks or messages queued on this handler are dropped in onDestroy.
     */
    internal val mHandler = Handler()
    /**
     * Created and registered in initData, and unregistered in onDestroy.
     */
    var autoTestReceiver: AutomaticTestSwitchReceiver? = null
    /**
     * Replaced as a whole on each "uagw_addSubscribeDevice" call. onReceiveEvent checks its
     * deviceIds, and while it is empty only messages for the current device reach the page.
     */
    var addSubscribeDevice: List<ProductIdAndDeviceIdBean> = ArrayList()

    /**
     * Forwards the "switch_json_value" extra unchanged to the device socket. A missing or empty
     * extra is ignored.
     */
    inner class AutomaticTestSwitchReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val stringExtra = intent?.getStringExtra("switch_json_value")
            if (!stringExtra.isNullOrEmpty()) {
                DeviceStatusManger.instance.sendData(stringExtra)
            }
        }

    }

    override fun initIntentData() {
        super.initIntentData()
        UEventCenter.onBindEvent(true, this, "*/*")
        url = "file://${intent.getStringExtra("extra_web_url")}"
        val rnLaunchOptions = intent.getBundleExtra("extra_rn_launch_options")
        val deviceID = rnLaunchOptions?.getString("deviceID")
        val productID = rnLaunchOptions?.getString("productID")
        val deviceListId = rnLaunchOptions?.getString("deviceListId")
        val deviceListType = rnLaunchOptions?.getString("deviceListType", "0")
        currentInfo = DeviceInfo(productID, deviceID, deviceListType, deviceListId)
        // Each registration uses ?., so nothing is registered while bridgeWebView is null.
        // initData calls registerHandlers again.
        registerHandlers()
    }

    override fun initData() {
        super.initData()
        // Hides the base layout's title bar.
        findViewById<EasyTitleBar>(R.id.base_web_title_bar).visibility = View.GONE
        registerHandlers()
        registerAutoTestBroacastReceiver()
    }

    /**
     * RECEIVER_NOT_EXPORTED keeps other apps from delivering this action to the receiver.
     */
    private fun registerAutoTestBroacastReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("cn.com.cynoro.automatic.test.switch")
        autoTestReceiver = AutomaticTestSwitchReceiver()
        ContextCompat.registerReceiver(
            this,
            autoTestReceiver,
            intentFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }


    /**
     * Maps each JavaScript call name to native code. Each handler gets the page's JSON text and
     * can answer through CallBackFunction. Handlers that never call onCallBack leave the page's
     * callback unanswered.
     */
    private fun registerHandlers() {
        // Used for messages sent without a handler name. It logs the data and replies with a fixed
        // text.
        bridgeWebView?.setDefaultHandler(object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction) {
                ULog.d(TAG, "DefaultHandler  $data")
                function.onCallBack("安卓返回给 JS 的消息内容")
            }
        })
        //H5订阅设备推送
        bridgeWebView?.registerHandler("uagw_addSubscribeDevice", object : BridgeHandler {
            // Expects data such as {"devices":[{"productId":"p1","deviceId":"d1"}]}. If "devices"
            // is missing, the handler returns without replying. "messageType" defaults to "0" and
            // is otherwise unused.
            override fun handler(data: String, function: CallBackFunction) {
                ULog.d(TAG, "H5订阅设备消息" + data)
                val jsonObject = JSONObject(data)
                try {
                    // The field is updated before the devices are parsed, so a request that
                    // returns early still changes timeId.
                    timeId = System.currentTimeMillis().toString()
                    var devices: JSONArray? = null
                    if (jsonObject.has("devices")) {
                        devices = jsonObject.getJSONArray("devices")
                    }
                    val messageType =
                        if (jsonObject.has("messageType")) jsonObject.getString("messageType") else "0"

                    if (devices == null || messageType == null) {
                        return
                    }
                    // For the example above, this yields one bean, and from then on socket
                    // messages for d1 are forwarded to the page.
                    addSubscribeDevice =
                        GsonUtils.getArrayList(devices.toString() , object : TypeToken<ArrayList<ProductIdAndDeviceIdBean>>() {}.type)

                    function.onCallBack(timeId)

                    ULog.d(TAG, "subscibe id----" + GsonUtils.formatString(timeId))
                } catch (e: Exception) {
                    e.printStackTrace()

                }
            }
        })
        // Only logs. The subscription list stays as it is and no reply is sent.
        bridgeWebView?.registerHandler(
            "uagw_deviceCancelSubscribe",
            object : BridgeHandler {
                override fun handler(data: String, function: CallBackFunction) {
                    ULog.d(TAG, "uagw_deviceCancelSubscribe " + data)
                }
            })
        bridgeWebView?.registerHandler(
            "uagw_sendDeviceParameters",
            object : BridgeHandler {
                // Missing ids default to "". A device found with a non-null, nonzero deviceType is
                // written through the gateway HTTP API. Otherwise, including when no device
                // matches, the page's JSON is wrapped into a socket frame. The local timeId here
                // hides the field and becomes the frame id.
                override fun handler(data: String, function: CallBackFunction) {
                    ULog.d(TAG, "uagw_sendDeviceParameters  $data")
                    val timeId = System.currentTimeMillis().toString()
                    var productId = ""
                    var deviceId = ""
                    val jsonObject = JSONObject(data.toString())
                    if (jsonObject.has("productId")) {
                        productId = jsonObject.getString("productId")
                    }

                    if (jsonObject.has("deviceId")) {
                        deviceId = jsonObject.getString("deviceId")
                    }
                    val device = getDevice(deviceId)

                    if (device?.deviceType != null&&device.deviceType!=0) {
                        zigbeeGroupWriteProperty(deviceId, jsonObject, function)
                    } else {
                        /*socket发送消息*/
                        val headers = SocketWriteDataBean.Headers(true)

                        // For example, productId "p1" and deviceId "d1" give
                        // "/device-message-sender/p1/d1".
                        val topic = "/device-message-sender/${productId}/$deviceId"
                        // The page's JSON object is changed in place: "headers" holds the
                        // serialized headers string, and "messageType" replaces whatever value the
                        // page sent. The result is nested under "parameter" in
                        // {"id","parameter","topic","type":"sub"}.
                        jsonObject.put("headers", GsonUtils.formatString(headers))
                        jsonObject.put("messageType", "WRITE_PROPERTY")
                        val jsonObjectParame = JSONObject()
                        jsonObjectParame.put("id", timeId)
                        jsonObjectParame.put("parameter", jsonObject)
                        jsonObjectParame.put("topic", topic)
                        jsonObjectParame.put("type", "sub")
                        ULog.d(
                            TAG,
                            "uagw_sendDeviceParameters ------" + jsonObjectParame.toString()
                        )
                        // The socket path sends no reply to the page.
                        DeviceStatusManger.instance.sendData(jsonObjectParame.toString())
                    }
                }
            })

        bridgeWebView?.registerHandler("uagw_getDeviceInfo", GetDeviceInfoHandler(this))
        bridgeWebView?.registerHandler(
            "uagw_apiGeneralRequest",
            object : BridgeHandler {
                // A requestType of 0 sends a GET, with param flattened by GsonUtils.objKeyMaps
                // into query parameters. Any other value POSTs param as a JSON body. In both cases
                // path is appended to the base URL. For example, requestType 1, path "/a" and
                // param {"x":1} POST {"x":1} to base+"/a". A missing requestType, path or param
                // makes getInt, getString or getJSONObject throw.
                override fun handler(data: String, function: CallBackFunction) {
                    ULog.d(TAG, "uagw_apiGeneralRequest " + data)
                    val jsonObject = JSONObject(data)
                    val requestType = jsonObject.getInt("requestType")
                    val path = jsonObject.getString("path")
                    val param = jsonObject.getJSONObject("param")
                    val api =
                        CynoroNetClient.createApi(ApiService::class.java)
                    val observable: Observable<ResponseBody> =
                        if (requestType == 0) {

                            val params = GsonUtils.objKeyMaps(param.toString())
                            val getUrl = ConfigUtil.getBaseUrl() + path
                            api.getToNativeCommonApi(getUrl, params)
                        } else {
                            val jsonString = param.toString()
                            val body: RequestBody =
                                jsonString.toRequestBody("application/json;charset=utf-8".toMediaType())
                            api.postToNativeCommonApi(
                                ConfigUtil.getBaseUrl() + path,
                                body
                            )
                        }
                    // realRequest replies with either the response text or the error message.
                    realRequest(observable, function);
                }
            })

        // This handler and "uagw_popToRootViewController" both just finish this activity, without
        // replying.
        bridgeWebView?.registerHandler("uagw_popViewController", object : BridgeHandler {
            override fun handler(data: String, function: CallBackFunction) {
                ULog.d(TAG, "uagw_popViewController " + data)
                finish();
            }
        })
        bridgeWebView?.registerHandler("uagw_popToRootViewController", object : BridgeHandler {
            override fun handler(data: String, function: CallBackFunction) {
                ULog.d(TAG, "uagw_popToRootViewController " + data)
                finish();
            }
        })


        // Repeated fast calls are dropped. Absent fields default to "", except deviceListType,
        // which defaults to "0". The device and product ids come from currentInfo, not from the
        // page. The bundle is handed to the RN service's onBindDeviceSuccessEvent.
        bridgeWebView?.registerHandler("uagw_openReactDeviceSettings", object : BridgeHandler {
            override fun handler(data: String, function: CallBackFunction) {
                ULog.d(TAG, "uagw_openReactDeviceSettings " + data)
                if (DoubleClickUtils.isFastDoubleClick()) return
                val json = JSONObject(data)
                var deviceListId = ""
                var page = ""
                var name = ""
                var deviceListType = "0" /*这里默认为0*/
                if (json.has("deviceListId")) {
                    deviceListId = json.getString("deviceListId");
                }
                if (json.has("page")) {
                    page = json.getString("page");
                }
                if (json.has("name")) {
                    name = json.getString("name");
                }
                if (json.has("deviceListType")) {
                    deviceListType = json.getString("deviceListType");
                }
                val deviceID = currentInfo.deviceID
                val productID = currentInfo.productID
                val bundle = HostHelper.getControlPanelBundle(
                    deviceID,
                    deviceListId,
                    productID, deviceListType
                )
                // Copies the current token from the base headers into the stored user info before
                // that info is serialized into "user". If getUserInfo returns null, nothing is
                // copied.
                MainApplication.getUserInfo()?.apply {
                    token = AppUtils.getBaseHeaders()["token"]
                }
                bundle.putString(
                    "user", GsonUtils.formatString(
                        MainApplication.getUserInfo()
                    )
                )
                bundle.putString("page",page)
                bundle.putString("name",name)
                // These two keys carry fixed marker values equal to their own names.
                bundle.putString("device","device")
                bundle.putString("uagw_app_home_and_settings", "uagw_app_home_and_settings")
                val headers = GsonUtils.formatString(AppUtils.getBaseHeaders())
                // 请求头含有 token，不写入日志
                ULog.d(TAG, "uagw_openReactDeviceSettings---------")
                // The full headers, token included, travel in the bundle as JSON text.
                bundle.putString("requestHeader", headers)

                (ArouterHelper.getInstance().buildService(
                    this@H5ControlPanelActivity,
                    "/cynoRoRN/RnUsacentService"
                ) as ICynoRoService)
                    .onBindDeviceSuccessEvent(bundle)
            }
        })


        bridgeWebView?.registerHandler(
            "uagw_openAddZigbeeSubDeviceViewController",
            object : BridgeHandler {
                // Passes the page's productId and deviceId, or "" when absent, as the parent ids
                // for the ZigBee device search screen. No reply is sent.
                override fun handler(data: String, function: CallBackFunction) {
                    ULog.d(TAG, "uagw_openAddZigbeeSubDeviceViewController " + data)
                    val jsonObject = JSONObject(data)
                    val productId =
                        if (jsonObject.has("productId")) jsonObject.getString("productId") else ""
                    val deviceId =
                        if (jsonObject.has("deviceId")) jsonObject.getString("deviceId") else ""

                    val bundle = Bundle()
                    bundle.putString("parentProductId", productId)
                    bundle.putString("parentDeviceId", deviceId)
                    ArouterHelper.getInstance().build(
                        this@H5ControlPanelActivity,
                        "/cynoRoDevice/FindZigBeeDevicesActivity",
                        bundle
                    )
                }
            })

        bridgeWebView?.registerHandler("uagw_openWebViewController", OpenWebViewHandler(this))
        // Only logs, with no reply.
        bridgeWebView?.registerHandler("uagw_getBridegData",
            object : BridgeHandler {
                override fun handler(data: String, function: CallBackFunction) {
                    ULog.d(TAG, "uagw_getBridegData " + data)
                }
            })

        // Replies with currentInfo serialized as JSON.
        bridgeWebView?.registerHandler("uagw_getDeviceIdInfo",
            object : BridgeHandler {
                override fun handler(data: String, function: CallBackFunction) {
                    ULog.d(
                        TAG,
                        "uagw_getDeviceIdInfo " + GsonUtils.formatString(currentInfo)
                    )
                    function.onCallBack(GsonUtils.formatString(currentInfo))
                }
            })

        // The page's data is not applied. The reply is the unchanged currentInfo.
        bridgeWebView?.registerHandler("uagw_deviceInfoDidChange",
            object : BridgeHandler {
                override fun handler(data: String, function: CallBackFunction) {
                    ULog.d(TAG, "uagw_deviceInfoDidChange $data")
                    function.onCallBack(GsonUtils.formatString(currentInfo))
                }
            })

        // Only logs, with no reply.
        bridgeWebView?.registerHandler("uagw_controlBleDevice",
            object : BridgeHandler {
                override fun handler(data: String, function: CallBackFunction) {
                    ULog.d(TAG, "uagw_controlBleDevice $data")

                }
            })

    }

    /*把设备的 meta 和设备信息回调给 H5*/
    fun sendDataToH5(data: Map<String, String>, function: CallBackFunction) {
        // data["meta"] must hold JSON array text and data["deviceInfo"] JSON object text, or the
        // constructors throw JSONException. The reply has the form
        // {"meta":[...],"deviceInfo":{...}}.
        val mapJson = JSONObject()
        mapJson.put("meta", JSONArray(data["meta"]))
        mapJson.put("deviceInfo", JSONObject(data["deviceInfo"]))
        function.onCallBack(mapJson.toString())
    }

    /**
     * Fetches the current family's device list JSON from the home service and parses it on every
     * call. It returns the first device whose deviceId matches. It returns null for an empty or
     * null id, an empty list, or no match. For example, a list [d1,d2] with id "d2" returns d2.
     */
    internal fun getDevice(deviceId: String?): HomeDevice? {
        if (!TextUtils.isEmpty(deviceId)) {
            val homeService =
                ArouterHelper.getInstance().buildService(this, "/cynoRoHome/HomeService") as ICynoRoService
            val deviceListJson = homeService.currentFamilyDeviceList
            if (!TextUtils.isEmpty(deviceListJson)) {
                val homeDeviceList: ArrayList<HomeDevice> =
                    GsonUtils.getArrayList(deviceListJson, object : TypeToken<ArrayList<HomeDevice>>() {}.type)
                if (homeDeviceList.isNotEmpty()) {
                    val filterList = homeDeviceList.filter { it?.deviceId == deviceId }
                    if (filterList.isNotEmpty()) {
                        return filterList[0]
                    }
                }
            }
        }
        return null
    }

    /*ZigBee 群组设备通过网关读取属性*/
    internal fun zigbeeGroupReadProperty(deviceId: String?, function: CallBackFunction) {
        //获取设备的网关Id
        val device = getDevice(deviceId)
        // A device that is not found or has deviceType 0 gets no request, and the callback never
        // fires.
        if (device != null && device.deviceType != 0) {
            val params: MutableMap<String, Any?> = mutableMapOf()
            params["deviceId"] = deviceId ?: ""
            params["gatewayDeviceId"] = device.gatewayDeviceId ?: ""
            params["gatewayProductId"] = device.gatewayProductId ?: ""

            val api = CynoroNetClient.createApi(ApiService::class.java)
            val mapParam = HashMap<String, String>()
            api.zigbeeGroupReadProperty(params)
                .subscribeOn(Schedulers.io())
                .map { responseBody ->
                    mapParam["meta"] = ResponseBodyUtil.getDataByResultKey(responseBody)
                    responseBody
                }
                .flatMap { api.propertiesModel(params) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableObserver<ResponseBody>() {
                    override fun onNext(t: ResponseBody) {
                        val dataByResultKey = ResponseBodyUtil.getDataByResultKey(t)
                        mapParam["deviceInfo"] = dataByResultKey
                    }

                    // A failure in either request replies with the error message and skips
                    // sendDataToH5.
                    override fun onError(throwable: Throwable) {
                        Log.d("${this@H5ControlPanelActivity.TAG}", "zigbeeGroupReadProperty->onError")
                        function.onCallBack(throwable.message)
                    }

                    // Runs after both requests have finished, so mapParam holds both "meta" and
                    // "deviceInfo" by then.
                    override fun onComplete() {
                        sendDataToH5(mapParam,function)
                    }
                })

        }
    }

    /**
     * When no device matches, nothing is sent and no reply is given. The deviceId is sent as
     * appGroupId together with the device's gateway ids.
     */
    private fun zigbeeGroupWriteProperty(
        deviceId: String?,
        jsonObject: JSONObject,
        function: CallBackFunction
    ) {
        val device = getDevice(deviceId)

        if (device != null) {
            val params: MutableMap<String, Any?> = mutableMapOf()
            params["gatewayDeviceId"] = device.gatewayDeviceId ?: ""
            params["gatewayProductId"] = device.gatewayProductId ?: ""
            params["appGroupId"] = deviceId ?: ""
            // optJSONObject yields null when "properties" is missing or not an object. In that
            // case the request carries no "properties" key.
            val paramsJson: JSONObject? = jsonObject.optJSONObject("properties")
            if (paramsJson != null) {
                val gson = GsonBuilder()
                    .registerTypeAdapter(object : TypeToken<MutableMap<String?, Any>>() {}.type, DataTypeAdapter())
                    .create()
                val value: MutableMap<String?, Any> =
                    gson.fromJson(paramsJson.toString(), object : TypeToken<MutableMap<String?, Any>>() {}.type)
                params["properties"] = value
            }
            val api =
                CynoroNetClient.createApi(ApiService::class.java)
            api.zigbeeGroupWriteProperty(params)
                .compose(Transformer.switchSchedulers())
                .subscribe(object :
                    CustomCommonObserver<BaseResponse<Any>>() {
                    // On success, no reply is sent. Instead, a REPORT_PROPERTY frame is pushed as
                    // if the device had reported it.
                    override fun onSuccess(data: BaseResponse<Any>?) {
                        // Produces
                        // {"payload":{"deviceId":...,"messageType":"REPORT_PROPERTY","properties":{...}}},
                        // using the page's original properties object rather than the converted
                        // map.
                        val mapPro = JSONObject();
                        mapPro.put("deviceId", deviceId)
                        mapPro.put("messageType", "REPORT_PROPERTY")
                        mapPro.put("properties", paramsJson)
                        val uagwPushDeviceProperty = JSONObject();
                        uagwPushDeviceProperty.put("payload", mapPro)
                        sendSocketMessageToH5(uagwPushDeviceProperty.toString())
                        Log.d(this@H5ControlPanelActivity.TAG, "调用接口zigbeeGroupWriteProperty onSuccess${uagwPushDeviceProperty}")
                    }
                    override fun onError(errorMsg: String?) {
                        function.onCallBack(errorMsg)
                    }
                })

        }

    }

    /*H5调用安卓的接口后，来处理自己http请求的封装*/
    private fun realRequest(
        observable: Observable<ResponseBody>,
        callback: CallBackFunction
    ) {
        // The request runs on a new thread and its results are handled on the main thread. The
        // page gets one reply per emitted body with the body text, or the error's message, which
        // may be null. onComplete only logs.
        observable
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<ResponseBody?>() {

                override fun onError(e: Throwable) {
                    callback.onCallBack(e.message)
                }

                override fun onComplete() {
                    ULog.d(TAG, "onComplete: ");
                }

                override fun onNext(t: ResponseBody?) {
                    Log.d("leeee", "onNext() returned: ${t?.let { ResponseBodyUtil.getString(it) }}")
                    callback.onCallBack(t?.let { ResponseBodyUtil.getString(it) })
                }
            })
    }

    private fun unSubscribe(array: JSONArray) {
        for (i in 0 until array.length()) {
            val map = mutableMapOf<String, Any>()
            val topic = array.get(i)
            map["type"] = "unsub"
            map["id"] = topic
            ULog.d(TAG, "____" + GsonUtils.formatString(map))
        }
    }

    /**
     * Hashes the concatenation in the order body, stamp, security id. For example, body "{}" and
     * stamp "123" give md5 of "{}123" followed by the id.
     */
    internal fun getSign(stamp: String, body: String): String {
        return SignatureHelper.md5Encode(body + stamp + ConfigUtil.getSecurityId())
    }

    /**
     * Reverses initIntentData's event binding and initData's receiver registration, and drops any
     * pending handler work.
     */
    override fun onDestroy() {
        super.onDestroy()
        UEventCenter.onBindEvent(false, this, "*/*")
        mHandler.removeCallbacksAndMessages(null)
        unregisterReceiver(autoTestReceiver)
    }


    /**
     * Calls the page's "uagw_deviceSocketReceive" handler. The page's reply is ignored.
     */
    fun sendSocketMessageToH5(data: String?) {
        //把设备 socket 消息推送给 H5
        bridgeWebView?.callHandler("uagw_deviceSocketReceive", data, CallBackFunction { })
    }

    /**
     * Messages that arrive while the activity is not RESUMED are dropped, not queued. getString
     * throws if "socket_message_result" is missing.
     */
    override fun onReceiveEvent(topic: String?, resultCode: Int?, jsonObject: JSONObject?) {
        // 当页面不是在最顶部的时候，不接收数据
        val currentState = lifecycle.currentState
        if (currentState != Lifecycle.State.RESUMED){
            Log.d("lifecycle", "lifecycle:${currentState}")
            return
        }
        val json = jsonObject?.getString("socket_message_result")
        val payloadInfo: PayloadInfo? =
            GsonUtils.getObject(
                json,
                PayloadInfo::class.java
            )

        // A message passes when its deviceId is the current device or any subscribed device. For
        // example, with subscribed [d1] and current d2, messages for d1 and d2 pass and a message
        // for d3 is dropped. An unparsable payload gives a null deviceId.
        val isUnsubscribedDevice = addSubscribeDevice.find { it.deviceId == payloadInfo?.payload?.deviceId } == null
        val isCurrentDevice = currentInfo.deviceID == payloadInfo?.payload?.deviceId
        if (isUnsubscribedDevice && !isCurrentDevice) {
            ULog.d(TAG, "-----onReceiveEvent-----未找到对应的订阅设备，消息忽略>>>>>>>>>>")
            return
        }
        // Forwards the original message text, not the parsed PayloadInfo.
        sendSocketMessageToH5(jsonObject?.getString("socket_message_result"))

    }
}
