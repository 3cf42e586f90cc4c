/*
 * Keeps one WebSocket link open for device status messages and turns each incoming message into an
 * app event. init stores the endpoints and keys, and connectSocketByToken either reuses a cached
 * token or fetches a new one over a signed HTTP call before it opens the socket. A cached token is
 * reused only if it is under 24 hours old and was saved for the current open URL. Incoming non-LOG
 * messages are posted to the main thread as UEventCenter events keyed by message type. Failures
 * close the client and, while the network is up, start one guarded retry loop; sendData reconnects
 * instead of sending when the link is down.
 */
package cn.com.cynoro.business.websocket

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.util.Log

import cn.com.cynoro.communication.CynoroSocketListener
import cn.com.cynoro.communication.CynoroWebSocketClient
import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.distribution.event.UEventCenter
import cn.com.cynoro.log.ULog
import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.network.observer.CommonObserver
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.tool.component.AppHolder
import cn.com.cynoro.tool.utils.ConfigUtil
import cn.com.cynoro.tool.utils.NetworkUtils
import cn.com.cynoro.tool.utils.ResponseBodyUtil
import cn.com.cynoro.tool.utils.sign.SignatureHelper

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.net.URI
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody

import org.json.JSONObject

/**
 * 监听设备在线状态
 * */
class DeviceStatusManger {

    /**
     * Filled by init: getToken needs mOpenUrl and mClientId, connectWebSocket builds its URL from
     * mBaseWsUrl, and getSign appends mSecurityId.
     */
    var mClientId: String? = null

    var mOpenUrl: String? = null

    var mBaseWsUrl: String? = null

    var mSecurityId: String? = null

    /**
     * Raw text of the last message handled, used only to drop an exact repeat of the previous
     * frame.
     */
    var mTempSocketDataJson: String? = null

    companion object {

        @Volatile
        private var sInstance: DeviceStatusManger? = null
        val instance: DeviceStatusManger @JvmName("instance") get() = getInstance()

        /**
         * 24 * 60 * 60 * 1000 = 86,400,000 ms, sent to the server as the requested token lifetime.
         */
        private const val EXPIRE_TIME = 24 * 60 * 60 * 1000

        private val TAG = javaClass.simpleName

        fun getInstance(): DeviceStatusManger =
            sInstance ?: synchronized(this) {
                sInstance ?: DeviceStatusManger().also { sInstance = it }
            }

        /**
         * Main-thread handler, so callbacks and event dispatch run on the UI thread even though
         * socket and HTTP callbacks arrive elsewhere.
         */
        val mHandler = Handler(Looper.getMainLooper())
    }

    /**
     * Must run before connecting: getToken quietly does nothing while the open URL or client id is
     * null.
     */
    fun init(clientId: String, openUrl: String, baseWsUrl: String, securityId: String) {
        mClientId = clientId
        mOpenUrl = openUrl
        mBaseWsUrl = baseWsUrl
        mSecurityId = securityId
    }

    /**
     * 获取token
     */
    fun connectSocketByToken(callBack: SocketMessageCallback?) {
        // The callback is stored before connecting so the listener callbacks created in
        // connectWebSocket report to it.
        mCallback = callBack
        connectWithToken()
    }


    /**
     * token未超时则用本地token连接，否则重新获取token
     */
    private fun connectWithToken() {
        if (!isTokenTimeOut()) {
            //重新连接
            val tokenBean = GsonUtils.getObject(TPUtils.get(AppHolder.getAppContext(), "socket_token", ""), TokenBean::class.java)
            // This branch runs only when isTokenTimeOut found a non-null token in the same stored
            // JSON, which is why the !! holds.
            connectWebSocket(tokenBean.token!!, false)
        } else {
            getToken(true)
        }
    }


    /**
     * token是否超时
     */
    private fun isTokenTimeOut(): Boolean {
        val savedInfo = TPUtils.get(AppHolder.getAppContext(), "socket_token", "")
        ULog.d(TAG, "当前socket连接token信息：${if (savedInfo.isNullOrEmpty()) "empty" else "saved"}")
        val tokenBean = GsonUtils.getObject(savedInfo, TokenBean::class.java)
        var isExpir = true
        tokenBean?.run {
            // The token counts only if it was saved for the current open URL, so switching server
            // forces a fresh token.
            if (saveTime != null && tokenBean.host.equals(ConfigUtil.getOpenUrl())) {
                ULog.d(TAG, "当前保存的时间戳信息：${tokenBean.saveTime}======当前时间戳：${System.currentTimeMillis()}")
                ULog.d(TAG, "当前间隔小时：${DateUtil.dateDiffHourByLong(saveTime!!,System.currentTimeMillis(),DateUtil.YYYY_MM_DD_HH_MM_SS)}")
                // For example, an hour difference of 23 keeps the token, while 24 or more marks it
                // expired.
                if (saveTime?.let { DateUtil.dateDiffHourByLong(it,System.currentTimeMillis(),DateUtil.YYYY_MM_DD_HH_MM_SS) }!! < 24 ) {
                    if (tokenBean.token != null) {
                        isExpir = false
                    }
                }
            }
        }
        // Side effect: an expired token also disconnects and drops the current client, so a later
        // connect starts clean.
        if (isExpir) {
            ULog.d(TAG,"socket连接token超时...................")
            ULog.d(TAG,"socket连接token超时，断开连接重连...................")
            mWebSocketClient?.disConnect()
            mWebSocketClient = null
        }
        return isExpir
    }


    /**
     * 创建socket服务
     */
    private fun getToken(isNeedConnect: Boolean) {
        val mRequestBody = JSONObject()
        val ts = System.currentTimeMillis()
        mRequestBody.put("expires", EXPIRE_TIME)
        /**
         * 签名sign（用MD5生成）
         * MD5 (RequestBody+timestamp+securityId)
         */
        val sign = getSign(ts.toString(), mRequestBody.toString())
        val openUrl = mOpenUrl
        val clientId = mClientId
        val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody =
            mRequestBody.toString().toRequestBody(mediaType)
        // If any of these is missing, no request is made and no callback fires.
        if (null != openUrl && null != clientId && null != sign) {
            CynoroNetClient.createApi(BusinessWebSocketServiceApi::class.java)
                .getWSToken(openUrl, sign, ts, clientId, requestBody)
                .subscribeOn(Schedulers.io())
                .subscribe(object : CommonObserver<ResponseBody>() {
                    override fun onSuccess(responseBody: ResponseBody?) {
                        try {
                            val res =
                                responseBody?.run { ResponseBodyUtil.getString(this) }
                            val jsonObject = JSONObject(res)
                            // The response's "result" value is the token; it is cached with the
                            // current time and open URL so isTokenTimeOut can judge it later.
                            val tokenObj = jsonObject.get("result")
                            val tokenBean = TokenBean(System.currentTimeMillis(), tokenObj, ConfigUtil.getOpenUrl())
                            TPUtils.put(AppHolder.getAppContext(), "socket_token", GsonUtils.formatString(tokenBean))

                            connectWebSocket(tokenObj, isNeedConnect)

                        } catch (e: Exception) {
                            e.printStackTrace()
                            // Any parse or storage failure reaches the caller as onFailure on the
                            // main thread; onError below only logs.
                            mHandler.post { mCallback?.onFailure() }
                        }
                    }

                    override fun onError(msg: String?) {
                        ULog.d("leee", "getDeviceStatus:$msg")
                    }
                })
        }
    }

    internal fun connectWebSocket(token: Any, isNeedConnect: Boolean) {
        // The token's string form appears twice: base B and token T give "B/T?:X_Access_Token=T".
        val wsPath = "$mBaseWsUrl/$token?:X_Access_Token=$token"
        val uri = URI(wsPath)
        ULog.i(TAG, "wsPath:$mBaseWsUrl")
        // A live connection is kept as is, so repeated connect calls do not replace it.
        if (mWebSocketClient != null && mWebSocketClient!!.isConnect) {
            ULog.i(TAG, "socket已经连接............")
            return
        }
        ULog.i(TAG, "socket开始连接............")
        // The shared client gets the URL, a 10-second ping and this listener before connect is
        // called.
        mWebSocketClient = CynoroWebSocketClient.getInstance()
            .setWsUrl(uri.toString())
            .setPingInterval(10, TimeUnit.SECONDS)
            .setCynoroSocketListener(object : CynoroSocketListener {
                override fun onOpen(response: Response?) {
                    ULog.d(TAG, "onOpen===============$mCallback")
                    mHandler.post {
                        mCallback?.onOpen()
                    }
                }

                override fun onMessage(message: String) {
                    // Only the immediately preceding message is compared, so A, A is reduced to A
                    // but A, B, A passes all three.
                    if (!mTempSocketDataJson.isNullOrEmpty() && mTempSocketDataJson.equals(message)) {
                        return
                    }
                    mTempSocketDataJson = message
                    val payloadInfo = GsonUtils.getObject(message, PayloadInfo::class.java)
                    val deviceId = payloadInfo?.payload?.deviceId
                    val msgType = payloadInfo?.payload?.messageType
                    // LOG messages are dropped; all other types become an event named after the
                    // message type, carrying the device id, the type as status, and the raw
                    // message.
                    if ("LOG" != msgType) {
                        ULog.d(TAG, "onMessage===============$message")
                        ReentrantLock().run {
                            lock()
                            try {
                                val jsonObject = JSONObject().apply {
                                    put("deviceID", deviceId)
                                    put("status", msgType)
                                    put("socket_message_result", message)
                                }
                                mHandler.post {
                                    UEventCenter.dispatchEvent(msgType,0,jsonObject)
                                }
                            } catch (e: Exception) {
                                ULog.d(TAG, e)
                            } finally {
                                unlock()
                            }
                        }

                    }
                }

                // Unlike the other callbacks, onFailure is invoked on the socket's thread rather
                // than posted; the client is then closed, and retrying starts only if the device
                // reports network connectivity.
                override fun onFailure(t: Throwable, response: Response?) {
                    t.printStackTrace()
                    ULog.d(TAG,t)
                    val isNetConnect =
                        NetworkUtils.isNetworkConnected(AppHolder.getAppContext()!!)
                    ULog.d(TAG, "当前网络是否可用：$isNetConnect")
                    ULog.d(TAG, "onFailure........${t.message}")
                    mCallback?.onFailure()
                    closeSocketConnect()
                    if (isNetConnect) {
                        retrySocketNet()
                    }
                }

                // The client reference is cleared before the callback, so sendData called from
                // onClosed takes the reconnect path.
                override fun onClosed(code: Int, reason: String) {
                    closeSocketConnect()
                    mHandler.post {
                        mCallback?.onClosed()
                    }
                    ULog.d(TAG, "onClose===============reason:$reason")
                }
            })
        Log.d(TAG, "connectWebSocket connect>>>>>>>>>>>>>>>>>>: ")
        mWebSocketClient?.connect()
    }

    /**
     * Attempts since the last success; reset to 0 when a retry finds the socket connected or the
     * loop completes.
     */
    var mRetryCount = 0
    var hasReTrying = false//是否已经重置_防止多次循环

    /**
     * 重试连接socket
     */
    internal fun retrySocketNet() {
        // Only one retry loop runs at a time; later failures return here while the flag is set.
        if (hasReTrying) return
        Observable
            .just(Any())
            .subscribeOn(Schedulers.io())
            .flatMap {
                hasReTrying = true

                // Each resubscription by retryWhen reruns this block, so the count rises once per
                // attempt.
                ++mRetryCount;

                // On the tenth attempt the cached token is wiped, so the next connectWithToken
                // call must fetch a new one.
                if (mRetryCount == 10) {
                    ULog.d(TAG, "已经重置了10次...本地token清空，重新去获取token")
                    TPUtils.put(AppHolder.getAppContext(), "socket_token", "")
                }

                if (mWebSocketClient != null && mWebSocketClient!!.isConnect) {
                    ULog.d(TAG, "重置已经连接上socket...")
                    hasReTrying = false
                    mRetryCount = 0;
                    Observable.just(Any())
                } else {
                    ULog.d(TAG, "重置socket失败...")
                    // The error is what retryWhen receives; SocketRetryConnectWithTime decides
                    // whether and when the check above runs again.
                    Observable.error<SocketReTryConnectException>(SocketReTryConnectException())
                }
            }
            .retryWhen(SocketRetryConnectWithTime(mCallback))
            .subscribe(object : Observer<Any> {

                @SuppressLint("CheckResult")
                override fun onError(e: Throwable) {
                    ULog.d(
                        TAG, "重试请求失败"
                    )
                }

                @SuppressLint("CheckResult")
                override fun onSubscribe(d: Disposable) {
                }

                @SuppressLint("CheckResult")
                override fun onNext(value: Any) {
                    ULog.d(TAG, "Socket连接成功,重试次数：$mRetryCount")
                }

                // Reached after the connected branch emits its single value, which ends the loop
                // and clears the guard.
                @SuppressLint("CheckResult")
                override fun onComplete() {
                    hasReTrying = false
                    mRetryCount = 0;
                    ULog.d(TAG, "重试请求结束")
                }
            })
    }


    /**
     * Open and close are posted to the main thread; failure from the socket is called directly.
     */
    var mCallback: SocketMessageCallback? = null

    /**
     * socket连接回调接口
     * */
    interface SocketMessageCallback {

        /**
         * Default empty bodies let implementers override only the events they need.
         */
        fun onClosed() {}

        fun onOpen() {}

        fun onFailure() {}
    }


    /**
     * Null whenever there is no connection: set in connectWebSocket, cleared by closeSocketConnect
     * and by isTokenTimeOut on expiry.
     */
    var mWebSocketClient: CynoroWebSocketClient? = null


    /**
     * websocket发送消息
     * */
    fun sendData(data: String) {
        // The token check runs last, only for a connected client; if it finds expiry it
        // disconnects, and the else branch then reconnects. The data itself is not sent or queued
        // on that path.
        if (mWebSocketClient != null && mWebSocketClient!!.isConnect && !isTokenTimeOut()
        ) {
            ULog.d(TAG, "send data :$data")
            mWebSocketClient?.setSend(data)
        } else {
            ULog.d(TAG, "连接已关闭无法发送数据............")
            ULog.d(TAG, "重新连接............")
            connectSocketByToken(mCallback)
        }
    }

    /**
     * Used both by callers and by the listener's failure and close callbacks.
     */
    fun closeSocketConnect() {
        ULog.d(TAG,"外部调用socket关闭............")
        mWebSocketClient?.disConnect()
        mWebSocketClient = null
    }


    /**
     * 创建签名
     * MD5 (RequestBody+timestamp+securityId)
     */
    private fun getSign(stamp: String, body: String): String {
        // For example, with body {"expires":86400000} and stamp "123", the MD5 input is
        // {"expires":86400000}123 followed by the security id.
        return SignatureHelper.md5Encode(body + stamp + mSecurityId)
    }

}
