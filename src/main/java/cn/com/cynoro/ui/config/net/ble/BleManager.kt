/*
 * Manages one BluetoothClient that connects to BLE devices, writes command packets without waiting
 * for a response and turns notifications into listener callbacks and deviceId/productId updates.
 * connectBleDevice registers the shared status listener and connects. Its result fans out through
 * callEventListeners and updates AppBleDevicesManager's current device. openNotify subscribes to
 * the notify characteristic; once it succeeds, it requests device status. Each notification is
 * parsed with BleDataUtils, stored in AppBleDevicesManager and forwarded to listeners. The
 * listener list, manual-disconnect set, main-thread handler and device observer are shared state.
 * The only way to get an instance is getInstance.
 */
package cn.com.cynoro.ui.config.net.ble

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import cn.com.cynoro.log.ULog
import cn.com.cynoro.tool.component.AppHolder
import cn.com.cynoro.tool.utils.HexUtils
import cn.com.cynoro.ui.config.net.constants.BleLightModelAttr
import cn.com.cynoro.ui.config.net.constants.BleOperationType
import com.inuker.bluetooth.library.BluetoothClient
import com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS
import com.inuker.bluetooth.library.Constants.STATUS_DEVICE_CONNECTED
import com.inuker.bluetooth.library.Constants.STATUS_DEVICE_CONNECTING
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference
import kotlin.properties.Delegates

/**
 * @desc: Ble管理类
 */
class BleManager {

    /**
     * Application context picked in the constructor; used to build packages in openNotify and in
     * DeviceIdNotifyRunnable.
     */
    internal var mContext: Context? = null

    internal lateinit var mBleClient: BluetoothClient
    /**
     * One listener object, built with this manager, is registered for every mac passed to
     * connectBleDevice.
     */
    private val mBleConnectStatusListener: BleConnectStatusListener
    private val mBleEventListener = ArrayList<AppBleEventListener>()
    /**
     * Macs disconnected through disconnectBleDevice; connectBleDevice removes a mac again.
     */
    internal var mManualDisconnectDevices = HashSet<String>()
    internal var mConnectErrorCount = HashMap<String, Int>()
    /**
     * Bound to the main looper, so write timeouts run on the main thread even when the list
     * overload writes from its worker thread.
     */
    internal var mHandler = Handler(Looper.getMainLooper())

    /**
     * Delegates.observable runs on every assignment, including one that repeats the current value,
     * so the observer hears each DeviceId notification; with no observer, the value is only
     * stored.
     */
    var deviceId: String by Delegates.observable("") { property, oldDeviceId, newDeviceId ->
        Log.d("leee","deviceId returned: $oldDeviceId ----$newDeviceId")
        deviceObserver?.deviceReceive(newDeviceId)
    }

    var productId: String by Delegates.observable("") { property, oldProductId, newProductId ->
        Log.d("leee","(productId) returned: $oldProductId ----$newProductId")
        deviceObserver?.productReceive(newProductId)
    }

    internal var deviceObserver: IDeviceObserver? = null



    companion object {
        const val BLE_SERVICE_UUID = "0000FFB0-0000-1000-8000-00805f9b34fb"
        const val BLE_WRITE_UUID = "0000FFB1-0000-1000-8000-00805f9b34fb"
        const val BLE_NOTIFY_UUID = "0000FFB2-0000-1000-8000-00805f9b34fb"
        const val BLE_AUTH_UUID = "0000FFB3-0000-1000-8000-00805f9b34fb"
        const val BLE_OTA_UUID = "0000FFB4-0000-1000-8000-00805f9b34fb"

        const val EVENT_TYPE_CONNECTED = 1
        const val EVENT_TYPE_CONNECT_FAILED = 2
        const val EVENT_TYPE_DISCONNECTED = 3
        const val EVENT_TYPE_OPEN_NOTIFY_SUCCESS = 4
        const val EVENT_TYPE_RECEIVED_NOTIFY_DATA = 5

        const val WRITE_RESULT_SUCCESS = 1
        const val WRITE_RESULT_FAILED = 2
        const val WRITE_RESULT_TIMEOUT = 3
        const val MAX_ERROR_TIMES = -1
        internal const val MTU = 131

        // 双重校验锁
        @Volatile
        private var instance: BleManager? = null

        /**
         * The context counts only on the call that creates the instance; later calls ignore it.
         * The volatile field and the second null check inside the lock stop two threads from
         * building two managers.
         */
        fun getInstance(context: Context? = null): BleManager {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = BleManager(context)
                    }
                }
            }
            return instance!!
        }


    }

    private constructor(context: Context?) {
        // Using applicationContext keeps the singleton from holding an Activity; a null argument
        // falls back to AppHolder.
        mContext = if (context == null) AppHolder.getAppContext() else context.applicationContext
        mBleConnectStatusListener = BleManagerConnectStatusListener(this)
        mBleClient = BluetoothClient(mContext)
    }

    /**
     * 获取蓝牙客户端
     */
    fun getBluetoothClient(): BluetoothClient {
        return mBleClient
    }

    /**
     * 连接设备
     */
    fun connectBleDevice(mac: String) {
        mManualDisconnectDevices.remove(mac)
        // Registered again on every call, before connecting, so state changes during the attempt
        // already reach the listener.
        mBleClient.registerConnectStatusListener(mac, mBleConnectStatusListener)
        mBleClient.connect(mac) { code, data ->
            ULog.d("connectBluetooth $mac, $code")
            // On success, listeners get EVENT_TYPE_CONNECTED and the mac becomes the current
            // device; any other code fires EVENT_TYPE_CONNECT_FAILED and sets the current device
            // to an empty string.
            if (code == REQUEST_SUCCESS) {
                ULog.d("连接蓝牙成功 $mac, $code")
                callEventListeners(mac, EVENT_TYPE_CONNECTED)
                AppBleDevicesManager.getInstance().setCurrentDevice(mac)
            } else {
                ULog.d("连接蓝牙失败 $mac, $code")
                callEventListeners(mac, EVENT_TYPE_CONNECT_FAILED)
                AppBleDevicesManager.getInstance().setCurrentDevice("")
            }
        }
    }

    /**
     * 断开
     */
    fun disconnectBleDevice(mac: String) {
        try {
            // An empty mac returns before anything is recorded or sent.
            if (TextUtils.isEmpty(mac)) {
                return
            }
            mManualDisconnectDevices.add(mac)
            mBleClient.disconnect(mac)
        } catch (e: Exception) {
        }
    }

    /**
     * 是否已连接
     */
    fun isConnected(mac: String): Boolean {
        return STATUS_DEVICE_CONNECTED == mBleClient.getConnectStatus(mac)
    }

    /**
     * 是否已连接或正在连接
     */
    fun isConnectedOrConnecting(mac: String): Boolean {
        val connectStatus = mBleClient.getConnectStatus(mac)
        return STATUS_DEVICE_CONNECTED == connectStatus || STATUS_DEVICE_CONNECTING == connectStatus
    }

    /**
     * 注册自定义事件监听器
     */
    fun registerBleEventListener(listener: AppBleEventListener) {
        mBleEventListener.add(listener)
    }

    /**
     * 移除某个事件监听
     */
    fun unregisterBleEventListener(listener: AppBleEventListener) {
        mBleEventListener.remove(listener)
    }

    /**
     * No-op defaults let subclasses override only the callbacks they need. The mac is a filter in
     * callEventListeners: an empty mac gets events for every device.
     */
    open class AppBleEventListener(var mac: String) : BleEventListener {

        override fun onBleConnected(deviceMac: String) {}

        override fun onBleConnectFailed(deviceMac: String) {}

        override fun onBleDisconnected(deviceMac: String) {}

        override fun onBleOpenNotifySuccess(deviceMac: String) {}

        override fun onBleNotifyData(deviceMac: String, data: ByteArray) {}
    }

    interface BleEventListener {

        /**
         * 连接成功
         *
         * @param deviceMac
         */
        fun onBleConnected(deviceMac: String)

        /**
         * 开启ble通知成功
         *
         * @param deviceMac
         */
        fun onBleOpenNotifySuccess(deviceMac: String)

        /**
         * 连接失败
         *
         * @param deviceMac
         */
        fun onBleConnectFailed(deviceMac: String)

        /**
         * ble断开连接
         *
         * @param deviceMac
         */
        fun onBleDisconnected(deviceMac: String)

        /**
         * ble收到设备命令通知
         *
         * @param deviceMac
         * @param data
         */
        fun onBleNotifyData(deviceMac: String, data: ByteArray)
    }

    interface WriteBleCallback {
        fun onWriteResult(code: Int)
    }

    /**
     * Logs the payload as hex and schedules a 10-second timeout on the main handler, then writes
     * to the write characteristic without waiting for a GATT response.
     */
    fun writeNoResp(mac: String, value: ByteArray, callback: WriteBleCallback? = null) {
        ULog.d("开始发送数据: mac: $mac, value: ${HexUtils.byte2hex(value, true)}")
        // The same reference goes to both the delayed WriteNoRespTimeout and the
        // WriteNoRespResponse, so the two share state for this one write; it starts as false.
        val lastType = AtomicReference<Boolean?>(false)
        mHandler.postDelayed(WriteNoRespTimeout(lastType, mac, value, callback) , 10 * 1000)

        mBleClient.writeNoRsp(mac, UUID.fromString(BLE_SERVICE_UUID),
            UUID.fromString(BLE_WRITE_UUID),
            value, WriteNoRespResponse(lastType, callback)
        )
    }

    /**
     * Sends packets in order on a new thread, with 200 ms between consecutive packets and none
     * after the last, so three packets take two pauses (about 400 ms). Each packet gets its own
     * timeout and no callback.
     */
    fun writeNoResp(mac: String, values: List<ByteArray>) {
        Thread(Runnable {
            for (index in values.indices) {
                writeNoResp(mac, values[index])
                // 写入较为频繁，加延时减轻一点压力
                if (index < values.size - 1) {
                    try {
                        Thread.sleep(200)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }).start()
    }

    internal fun openNotify(mac: String) {
        mBleClient.notify(mac, UUID.fromString(BLE_SERVICE_UUID),
            UUID.fromString(BLE_NOTIFY_UUID),
            object : BleNotifyResponse {
                override fun onNotify(service: UUID, character: UUID, value: ByteArray) {
                    ULog.d("BleNotifyResponse: $mac, ${String(value, Charsets.UTF_8)}")
                    val parseAttrResult = BleDataUtils.parseAttrResult(value, false)

                    // When parsing gives null, attribute handling and the status update are
                    // skipped, but listeners still get the raw bytes below.
                    if (parseAttrResult != null) {
                        when(parseAttrResult.attr) {
                            BleLightModelAttr.DeviceId -> {
                                // Decoded as UTF-8 and reversed character by character, so bytes
                                // reading "321" become "123"; the assignment fires the deviceId
                                // observer.
                                deviceId = String(parseAttrResult.value, Charsets.UTF_8).reversed().toString()
                                Log.d("leee","onNotify() deviceId: ${String(parseAttrResult.value, Charsets.UTF_8).reversed().toString()}")
                            }
                            BleLightModelAttr.ProductId -> {
                                productId = String(parseAttrResult.value, Charsets.UTF_8).reversed().toString()
                                Log.d("leee","onNotify() productID: ${String(parseAttrResult.value, Charsets.UTF_8).reversed().toString()}")
                            }
                            else -> {
                            }
                        }
                        Log.d("leee","onNotify() returned:  ${String(value, Charsets.UTF_8)}")
                        AppBleDevicesManager.getInstance().updateDeviceStatusInfo(mac, parseAttrResult)
                    }
                    callEventListeners(mac, EVENT_TYPE_RECEIVED_NOTIFY_DATA, value)
                }

                override fun onResponse(code: Int) {
                    // Listeners are told first; then a GetStatusAction read package is written,
                    // and its reply comes back through onNotify.
                    if (code == REQUEST_SUCCESS) {
                        ULog.d("$mac, 开启通知成功")
                        callEventListeners(mac, EVENT_TYPE_OPEN_NOTIFY_SUCCESS)
                        val statusPackage = mContext?.let {
                            BleDataUtils.getMsgPackage(it,
                                BleLightModelAttr.GetStatusAction, BleOperationType.Read, null, true)
                        }
                        writeNoResp(mac, HexUtils.hex2Bytes(statusPackage?.hexStr))
                    } else {
                        ULog.d("$mac, 开启通知失败")
                    }
                }
            })
    }

    /**
     * 取消通知
     *
     * @param mac
     */
    private fun unNotify(mac: String) {
        mBleClient.unnotify(mac, UUID.fromString(BLE_SERVICE_UUID), UUID.fromString(BLE_NOTIFY_UUID),
            UnNotifyResponse(mac)
        )
    }

    /**
     * Calls each registered listener whose mac is empty or equal to mac, in registration order. An
     * eventType outside the five EVENT_TYPE constants calls nothing, and missing data reaches
     * onBleNotifyData as an empty array.
     */
    internal fun callEventListeners(mac: String, eventType: Int, data: ByteArray? = null) {
        for (listener in mBleEventListener) {
            if (TextUtils.isEmpty(listener.mac) || listener.mac == mac) {
                when (eventType) {
                    EVENT_TYPE_CONNECTED -> listener.onBleConnected(mac)
                    EVENT_TYPE_CONNECT_FAILED -> listener.onBleConnectFailed(mac)
                    EVENT_TYPE_DISCONNECTED -> listener.onBleDisconnected(mac)
                    EVENT_TYPE_OPEN_NOTIFY_SUCCESS -> listener.onBleOpenNotifySuccess(mac)
                    EVENT_TYPE_RECEIVED_NOTIFY_DATA -> listener.onBleNotifyData(mac, data ?: ByteArray(0))
                }
            }
        }
    }

    /**
     * Only one observer is kept; a new one replaces the old, and removeObserver stops the deviceId
     * and productId reports.
     */
    fun setDeviceObserver(observer: IDeviceObserver) {
        deviceObserver = observer
    }

    fun removeObserver() {
        deviceObserver = null
    }


}
