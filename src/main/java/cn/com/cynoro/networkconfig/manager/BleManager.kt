/*
 * Manages Bluetooth LE links to devices by MAC address through one shared BluetoothClient, and
 * runs a firmware transfer over a separate pair of characteristics. Connection status arrives
 * through one shared status listener. Notifications go to every IOTACallback under every tag, and
 * callEventListeners passes events on to AppBleEventListener objects whose mac matches. For a
 * firmware update the caller sets the OTA flag, calls openOTANotify, and then calls
 * queryOTAVersion and setBleFirmwareUpdate. The device's replies then drive the transfer: a
 * permission reply sets maxPackageCount and sends the first batch of frames, progress replies send
 * later frames, and full progress sends the finishing command. mFileBytes, mOtaFile,
 * maxPackageCount, mMsgId, frameLength and isOTA are shared by all of these steps, and
 * resetOtaData clears only the counters.
 */
package cn.com.cynoro.networkconfig.manager

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import cn.com.cynoro.log.ULog
import cn.com.cynoro.networkconfig.activator.CynoroSmartActivator
import cn.com.cynoro.networkconfig.callbacks.IDeviceObserver
import cn.com.cynoro.networkconfig.callbacks.IOTACallback
import cn.com.cynoro.networkconfig.utils.ByteUtils
import cn.com.cynoro.tool.utils.HexUtils
import cn.com.cynoro.networkconfig.utils.OtaCmdUtl
import com.inuker.bluetooth.library.BluetoothClient
import com.inuker.bluetooth.library.Constants.REQUEST_SUCCESS
import com.inuker.bluetooth.library.Constants.STATUS_DEVICE_CONNECTED
import com.inuker.bluetooth.library.Constants.STATUS_DEVICE_CONNECTING
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse
import java.io.File
import java.util.HashMap
import java.util.HashSet
import java.util.UUID
import kotlin.jvm.internal.Ref

/**
 * Singleton built only through getInstance, so every caller shares one client, one listener list
 * and one set of OTA state.
 */
class BleManager private constructor(context : Context?) {


    companion object {

        private val TAG = "BleManager"

        /**
         * Event codes passed to callEventListeners, which maps each one to a single
         * BleEventListener method.
         */
        const val EVENT_TYPE_CONNECTED = 1
        const val EVENT_TYPE_CONNECT_FAILED = 2
        const val EVENT_TYPE_DISCONNECTED = 3
        const val EVENT_TYPE_OPEN_NOTIFY_SUCCESS = 4
        const val EVENT_TYPE_RECEIVED_NOTIFY_DATA = 5

        const val WRITE_RESULT_SUCCESS = 1
        const val WRITE_RESULT_FAILED = 2
        const val WRITE_RESULT_TIMEOUT = 3

        const val BLE_AUTH_UUID = "0000FFB3-0000-1000-8000-00805f9b34fb"
        /**
         * Service that holds every characteristic used below, both the normal ones and the OTA
         * ones.
         */
        const val BLE_SERVICE_UUID = "0000FFB0-0000-1000-8000-00805f9b34fb"
        const val BLE_WRITE_UUID = "0000FFB1-0000-1000-8000-00805f9b34fb"
        const val BLE_NOTIFY_UUID = "0000FFB2-0000-1000-8000-00805f9b34fb"

        //OTA文件传输使用与普通通信不同的writeUUID
        const val BLE_OTA_WRITE_UUID = "0000FFB4-0000-1000-8000-00805f9b34fb"
        /**
         * Subscribed by openOTANotify and released by unNotify.
         */
        const val BLE_OTA_NOTIFY_UUID = "0000FFB5-0000-1000-8000-00805f9b34fb"

        /**
         * Volatile so the unlocked first read in getInstance sees an instance published by another
         * thread.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: BleManager? = null
        internal const val MTU = 131
        const val MAX_ERROR_TIMES = -1

        /**
         * Must run before any other getInstance call, because the context passed on the first call
         * is the one the BluetoothClient is built with. Later calls only replace mContext.
         */
        fun init(context: Context) {
            getInstance(context).mContext = context
            CynoroSmartActivator.getInstance(context)
        }

        /**
         * Double-checked locking creates the instance once. The context argument matters only on
         * that first creation and is ignored afterwards.
         */
        fun getInstance(context: Context? = null) =
            instance ?: synchronized(this) {
                instance ?: BleManager(context).also { instance = it }
            }
    }

    private var mContext: Context? = null
    internal lateinit var mBleClient: BluetoothClient
    private val mBleEventListener = mutableListOf<AppBleEventListener>()
    /**
     * MACs closed through disconnectBleDevice. connectBleDevice clears the entry, so
     * hasManualDisconnectDevice reports true only until the next connect.
     */
    internal var mManualDisconnectDevices = HashSet<String>()
    internal var mConnectErrorCount = HashMap<String, Int>()
    /**
     * Main-looper handler that runs the 10-second timeout posted for each writeNoResp.
     */
    internal var mHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * OTA callbacks grouped by tag. Every dispatch walks all tags and all lists, so a callback is
     * not tied to a particular MAC.
     */
    var mIOTACallbacks = mutableMapOf<String, MutableList<IOTACallback>>()

    /**
     * Reads and writes go through DeviceIdObservable, which receives this manager.
     */
    var deviceId : String by DeviceIdObservable("",this)
    var productId : String by ProductIdObservable("",this)

    init {
        mBleClient = BluetoothClient(context)
    }

    /**
     * One instance is registered for every MAC, and it is unregistered by this same reference in
     * disconnectBleDevice.
     */
    private val mBleConnectStatusListener: BleConnectStatusListener = BleManagerConnectStatusListener(this)

    /**
     * Bytes per firmware frame. The progress reply turns a byte count into a frame number with it,
     * for example 6000 / 120 = frame 50.
     */
    var frameLength = 120
    /**
     * Whole firmware image loaded by setOTAFile. It must be set before a "24" reply arrives,
     * because its size is the divisor for progress.
     */
    var mFileBytes: ByteArray? = null
    /**
     * Highest frame offset in one batch, as sent by the device in reply "23". It may be lowered
     * near the end of the file and keeps that lower value afterwards.
     */
    var maxPackageCount = 0
    var mOtaFile: File? = null
    /**
     * Message counter that cycles through 0..15 on each OTA notification and is put into the 0x22
     * and 0x25 commands.
     */
    var mMsgId = 0
    internal var deviceObserver : IDeviceObserver? = null
    /**
     * Selects the OTA write characteristic in writeNoResp and turns on reply parsing in
     * openOTANotify.
     */
    private var isOTA = false


    /**
     * The argument is used as the firmware file path. apply returns this manager so calls can be
     * chained.
     */
    fun setOTAFile(externalFilesDir: String) = apply {
        mOtaFile = File(externalFilesDir)
        mFileBytes = ByteUtils.file2byte(mOtaFile)
    }

    fun setOTAFlag(isOTA: Boolean) {
        this.isOTA = isOTA

    }


    /**
     * A missing or empty list is replaced by a new one-element list; otherwise the listener is
     * appended. Duplicates are not filtered, so a listener added twice is called twice.
     */
    fun addIOTACallback(tag: String, listener: IOTACallback) {
        mIOTACallbacks[tag].let {
            if (null == it || it.isEmpty()) {
                val list = mutableListOf<IOTACallback>()
                list.add(listener)
                this.mIOTACallbacks[tag] = list
            } else {
                it.add(listener)
                mIOTACallbacks[tag] = it
            }
        }
    }

    fun getBluetoothClient(): BluetoothClient {
        return mBleClient
    }

    /**
     * The manual flag is cleared first, so later drops count as unexpected. The status listener is
     * registered before connect so that it sees the status changes the connect attempt causes.
     */
    fun connectBleDevice(mac : String) {
        mManualDisconnectDevices.remove(mac)
        mBleClient.registerConnectStatusListener(mac,this.mBleConnectStatusListener)
        mBleClient.connect(mac, ConnectBleDeviceResponse(mac))
    }

    /**
     * Unregisters the status listener before disconnecting, then tells every OTA callback under
     * every tag onDisconnected(mac, true). An exception from any step ends the method without
     * reaching the caller.
     */
    fun disconnectBleDevice(mac : String) {
        try {
            if (TextUtils.isEmpty(mac)) {
                return
            }
            mBleClient.unregisterConnectStatusListener(mac,this.mBleConnectStatusListener)
            this.mManualDisconnectDevices.add(mac)
            this.mBleClient.disconnect(mac)
            val iterator = mIOTACallbacks.entries.iterator()

            while (iterator.hasNext()) {

                val entry = iterator.next()

                val value = entry.value
                for (iotaCallback in value) {
                    iotaCallback.onDisconnected(mac,true)
                }
            }

        } catch (e: Exception) {
        }
    }

    fun hasManualDisconnectDevice(mac : String) = this.mManualDisconnectDevices.contains(mac)

    fun isConnected(mac: String) = STATUS_DEVICE_CONNECTED == mBleClient.getConnectStatus(mac)

    /**
     * Also true while a connect is still in progress, so callers can avoid starting a second
     * connect.
     */
    fun isConnectedOrConnecting(mac : String) =
        mBleClient.getConnectStatus(mac).let {
            STATUS_DEVICE_CONNECTED == it || STATUS_DEVICE_CONNECTING == it
        }

    /**
     * Membership uses equals, so an equal listener is never added twice.
     */
    fun registerBleEventListener(listener : AppBleEventListener) {
        if (listener !in this.mBleEventListener) this.mBleEventListener.add(listener)
    }

    /**
     * One BooleanRef, starting false, is passed to both the timeout task posted on the main looper
     * for 10000 ms and the write response, so the two share one flag. The characteristic is picked
     * from isOTA at the moment of the call.
     */
    fun writeNoResp(mac : String, value : ByteArray, callback: WriteBleCallback? = null) {
        ULog.d("开始发送数据: mac: $mac, value: ${HexUtils.byte2hex(value, true)}")
        val excuted = Ref.BooleanRef().apply {
            this.element = false
        }
        this.mHandler.postDelayed(WriteNoRespTimeout(excuted , mac , value , callback) , 10000)
        val writeUUID = if (isOTA) {
            UUID.fromString(BLE_OTA_WRITE_UUID)
        } else {
            UUID.fromString(BLE_WRITE_UUID)
        }
        mBleClient.writeNoRsp(mac, UUID.fromString(BLE_SERVICE_UUID), writeUUID, value,
            WriteNoRespResponse(excuted , callback)
        )

    }

    fun unregisterBleEventListener(listener : AppBleEventListener) {
        this.mBleEventListener.remove(listener)
    }


    /**
     * Sends one firmware frame. OtaCmdUtl builds it from mFileBytes, frameLength, the frame
     * position and seq, with a sequence field derived from maxPackageCount and currentSeq. Callers
     * pass a frame number, not a byte offset, as currentByteIndex.
     */
    fun otaFirmwareUpgrade(path: String, mac: String, frameLength: Int, currentByteIndex: Int, currentSeq: Int) {
        val bytes = OtaCmdUtl.get0x2FCmd(path, ByteUtils.getCircularlyTransportableBytes(maxPackageCount, currentSeq), frameLength, currentByteIndex, currentSeq, mFileBytes)
        writeNoResp(mac, bytes)
    }

    /**
     * Returns at once. A background thread writes each item through the single-value overload,
     * with no callback, and sleeps 200 ms between items but not after the last, so three commands
     * spend about 400 ms sleeping.
     */
    fun writeNoResp(mac : String , values : List<ByteArray>) {
        Thread {
            for ((i, v) in values.withIndex()) {
                writeNoResp(mac , v)
                //每写一条指令延迟200ms
                if (i < values.size - 1) {
                    try {
                        Thread.sleep(200)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }.start()

    }

    /**
     * Leaves mFileBytes, mOtaFile and isOTA in place.
     */
    fun resetOtaData() {
        this.maxPackageCount = 0
        this.mMsgId = 0
    }

    /**
     * Subscribes to the normal notify characteristic. Each notification reaches all OTA callbacks
     * first and then the event listeners for this MAC.
     */
    internal fun openNotify(mac : String) {
        mBleClient.notify(mac, UUID.fromString(BLE_SERVICE_UUID), UUID.fromString(BLE_NOTIFY_UUID), object : BleNotifyResponse {
            override fun onNotify(service: UUID, character: UUID, value: ByteArray) {

                ULog.d("BleNotifyResponse: $mac, ${String(value)}")

                val iterator = mIOTACallbacks.entries.iterator()
                while (iterator.hasNext()) {
                    for (iOTACallback in iterator.next().value) {
                        iOTACallback.onNotify(mac, service, character, value)
                    }
                }
                callEventListeners(mac, EVENT_TYPE_RECEIVED_NOTIFY_DATA, value)
            }

            override fun onResponse(code: Int) {
                if (code == REQUEST_SUCCESS) {
                    ULog.d("$mac, 开启通知成功")
                    callEventListeners(mac, EVENT_TYPE_OPEN_NOTIFY_SUCCESS)
                } else {
                    ULog.d("$mac, 开启通知失败")
                }
            }

        })
    }

    /**
     * Replies are parsed only while isOTA is true. In every case the raw value still reaches the
     * event listeners at the end.
     */
    fun openOTANotify(mac: String) {

        mBleClient.notify(mac, UUID.fromString(BLE_SERVICE_UUID), UUID.fromString(BLE_OTA_NOTIFY_UUID), object : BleNotifyResponse {
            override fun onNotify(service: UUID, character: UUID, value: ByteArray) {
                ULog.d("BleNotifyResponse: $mac, ${String(value)}")
                if(isOTA) {
                    // Counts 0, 1, …, 15 and then wraps back to 0.
                    if (this@BleManager.mMsgId < 15) {
                        this@BleManager.mMsgId++
                    } else {
                        this@BleManager.mMsgId = 0
                    }
                    // Replies hold the command in byte 1 and the payload from byte 4 on, so every
                    // reply must be at least four bytes long for these slices.
                    val fristByte = value.copyOfRange(0, 1)
                    //收到的命令
                    val secondByte = value.copyOfRange(1, 2)
                    val thirdByte = value.copyOfRange(2, 3)
                    val fourthByte = value.copyOfRange(3, 4)
                    val cmdFrame = value.copyOfRange(4, value.size)

                    val firstByteHex = HexUtils.byte2hex(fristByte)
                    val secondByteHex = HexUtils.byte2hex(secondByte)
                    val thirdByteHex = HexUtils.byte2hex(thirdByte)
                    val fourthByteHex = HexUtils.byte2hex(fourthByte)

                    // Commands with no branch here are skipped, but they are still forwarded at
                    // the end.
                    when (secondByteHex) {
                        "21" -> {
                            //固件版本信息
                            if (HexUtils.byte2hex(cmdFrame.copyOfRange(0, 1)) == "FF") {
                                val iterator = mIOTACallbacks.entries.iterator()
                                while (iterator.hasNext()) {
                                    for (iOTACallback in iterator.next().value) {
                                        iOTACallback.firmwareNotSupported(mac)
                                    }
                                }
                            } else {
                                val firmware = HexUtils.byte2hex(cmdFrame.copyOfRange(1, cmdFrame.size))
                                val version = ByteUtils.getVersion(firmware)
                                val iterator = mIOTACallbacks.entries.iterator()
                                while (iterator.hasNext()) {
                                    for (iOTACallback in iterator.next().value) {
                                        iOTACallback.resultVersion(mac, version)
                                    }
                                }
                            }


                        }
                        "23" -> {
                            //能否升级回复
                            val upgradeAllowedByte = cmdFrame.copyOfRange(0, 1)
                            // The payload byte is read as base 16, and only the value 1 counts as
                            // allowed. All callbacks hear the answer before any frame is sent.
                            val upgradeAllowed = HexUtils.byte2hex(upgradeAllowedByte).toInt(16)
                            val iterator = mIOTACallbacks.entries.iterator()
                            while (iterator.hasNext()) {
                                for (iOTACallback in iterator.next().value) {
                                    iOTACallback.setAllowUpgrade(mac, upgradeAllowed == 1)
                                }
                            }
                            if (upgradeAllowed == 1) {
                                //允许升级
                                val reservedBytes = cmdFrame.copyOfRange(1, 4)
                                val onePackageByteSizeByte = cmdFrame.copyOfRange(2, 3)
                                // All payload bytes from offset 4 on, read as one base-16 number,
                                // give the size of each batch.
                                val maxPackageCountByte = cmdFrame.copyOfRange(4, cmdFrame.size)
                                maxPackageCount = HexUtils.byte2hex(maxPackageCountByte, false).toInt(16)
                                if (maxPackageCount >= 0) {

                                    // Sends frames 0 through maxPackageCount inclusive, with the
                                    // frame number also used as seq, so a value of 3 sends four
                                    // frames. The frames go out one after another on this
                                    // notification callback.
                                    run {
                                        var i = 0
                                        while (true) {
                                            //写数据
                                            otaFirmwareUpgrade(mOtaFile!!.path, mac, frameLength, i, i)
                                            if (i == maxPackageCount) {
                                                break
                                            }
                                            i++
                                        }
                                    }
                                }
                            } else {
                                Log.d(TAG, "onNotify: 不支持固件升级>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>")
                                //不允许升级

                            }
                        }
                        "24" -> {
                            //对应 [0x2F0] 的回复
                            val statusCodeBytes = cmdFrame.copyOfRange(0, 1)
                            // The device reports how many bytes it holds. Integer percent: 6000 of
                            // 24000 bytes gives 25, and 23999 of 24000 gives 99, so 100 needs the
                            // full size.
                            val otaFileByteSize = ByteUtils.getOTAFileByteSize(cmdFrame.copyOfRange(1, cmdFrame.size))
                            val seq = ByteUtils.getSeq(HexUtils.byte2hex(statusCodeBytes))
                            val totalFrame = ByteUtils.getTotalFrame(HexUtils.byte2hex(statusCodeBytes))
                            val progress = otaFileByteSize * 100 / mFileBytes!!.size
                            val currentTotalFrame = otaFileByteSize / frameLength
                            val iterator = mIOTACallbacks.entries.iterator()
                            //传输进度
                            while (iterator.hasNext()) {
                                for (iOTACallback in iterator.next().value) {
                                    iOTACallback.setOTAProgress(mac, progress, progress == 100)
                                }
                            }

                            if (progress == 100) {
                                //所有数据传输完毕
                                //通知设备发送固件升级结果 [0x2F5]
                                val bytes = OtaCmdUtl.get0x25Cmd(mFileBytes!!.size, mMsgId);
                                writeNoResp(mac, bytes)

                            } else {
                                //分包数据传输
                                //当前包的seq小于总包数
                                if (seq < totalFrame) {
                                    // Within a batch, only the next frame is sent. Its seq is one
                                    // higher than the reported seq, or 0 when the device holds no
                                    // bytes yet.
                                    val currentSeq = if (otaFileByteSize != 0) {
                                        seq + 1
                                    } else {
                                        0
                                    }
                                    otaFirmwareUpgrade(mOtaFile?.path!!, mac, frameLength, currentTotalFrame, currentSeq)

                                } else {
                                    //当前包的seq等于总包数
                                    if (otaFileByteSize < mFileBytes!!.size) {
                                        // Lowers maxPackageCount so the batch stops at the end of
                                        // the file. With a size of 1000, a frame length of 120, a
                                        // current frame of 6 and a maxPackageCount of 5: 720, 840
                                        // and 960 fit, but 1080 is past the end at i = 3, so the
                                        // value becomes 2.
                                        var i = 0
                                        if (maxPackageCount >= i) {
                                            while (true) {
                                                if ((currentTotalFrame + i) * frameLength > mFileBytes!!.size) {
                                                    maxPackageCount = i - 1
                                                    break
                                                }
                                                if (i == maxPackageCount) {
                                                    break
                                                }
                                                i++
                                            }
                                        }

                                        // Sends the new batch, continuing from the current frame
                                        // with seq starting again at 0. The example above sends
                                        // frames 6, 7 and 8 with seq 0, 1 and 2.
                                        var j = 0
                                        if (maxPackageCount >= j) {
                                            while (true) {
                                                if ((currentTotalFrame + j) * frameLength > mFileBytes!!.size) {
                                                    break
                                                }
                                                otaFirmwareUpgrade(mOtaFile!!.path, mac, frameLength, currentTotalFrame + j, j)
                                                if (j == maxPackageCount) {
                                                    break
                                                }
                                                j++
                                            }
                                        }


                                    }
                                }
                            }
                        }
                        "26" -> {
                            Log.d(TAG, "onNotify: 升级结果：" + HexUtils.byte2hex(cmdFrame))
                            //设备收到 [0x2F5] 后发送固件升级结果
                            val upgradeResult = HexUtils.byte2hex(cmdFrame).toInt(16)
                            val iterator = mIOTACallbacks.entries.iterator()

                            while (iterator.hasNext()) {
                                for (iOTACallback in iterator.next().value) {
                                    iOTACallback.firmwareUpdateResult(mac, upgradeResult == 1)
                                }
                            }
                        }
                    }
                }

                // Runs for every notification, whatever the command or the isOTA value.
                callEventListeners(mac, EVENT_TYPE_RECEIVED_NOTIFY_DATA, value)
            }

            override fun onResponse(code: Int) {
                if (code == REQUEST_SUCCESS) {
                    ULog.d("$mac, ota开启通知成功")
                } else {
                    ULog.d("$mac, ota开启通知失败")
                }
            }

        })
    }

    /**
     * Returns the stored list itself, so changes to it affect later dispatch.
     */
    fun getIOTACallback(tag:String) = this.mIOTACallbacks[tag]

    fun removeIOTACallback(
            tag: String,
            listener: IOTACallback
    ) {
        // An emptied list stays in the map, and addIOTACallback replaces it on the next add.
        val list = mIOTACallbacks[tag]
        list?.remove(listener)
    }

    fun removeIOTCallback(tag: String) {
        mIOTACallbacks.remove(tag)
    }

    fun refreshCache(mac: String) {
        mBleClient.refreshCache(mac)
    }


    /**
     * Expands a four-digit short id into the standard base UUID, so "FFB1" gives the same value as
     * BLE_WRITE_UUID.
     */
    private fun formatBleUUId(featuresUUID: String) = UUID.fromString("0000$featuresUUID-0000-1000-8000-00805f9b34fb")

    /**
     * The reply comes back as command "21", which openOTANotify handles only while isOTA is set.
     */
    fun queryOTAVersion(mac: String){
        val bytes = OtaCmdUtl.get0x20Cmd(0)
        writeNoResp(mac, bytes)
    }

    fun setBleFirmwareUpdate(mac: String, otaVersion : String, firmwarePath: String, upgradeIdentification: Int) {
        //准备升级
        //更新文件 [0x221]
        val bytes = OtaCmdUtl.get0x22Cmd(this.mMsgId, otaVersion, firmwarePath, upgradeIdentification)
        this.setOTAFile(firmwarePath)
        this.writeNoResp(mac, bytes)
    }

    fun unNotify(mac : String) {
        // Releases only the OTA notify characteristic. A subscription made by openNotify stays
        // active.
        mBleClient.unnotify(mac, UUID.fromString(BLE_SERVICE_UUID), UUID.fromString(BLE_OTA_NOTIFY_UUID), UnNotifyResponse(mac))
    }

    /**
     * Only listeners with a non-empty mac equal to this MAC are called. Null data becomes an empty
     * array, and unknown event codes do nothing.
     */
    internal fun callEventListeners(mac : String, eventType: Int, data: ByteArray? = null) {

        for (listener in this.mBleEventListener) {
            if (!TextUtils.isEmpty(listener.mac) && listener.mac == mac) {
                when (eventType) {
                    EVENT_TYPE_CONNECTED -> listener.onBleConnected(mac)
                    EVENT_TYPE_CONNECT_FAILED -> listener.onBleConnectFailed(mac)
                    EVENT_TYPE_DISCONNECTED -> listener.onBleDisconnected(mac)
                    EVENT_TYPE_OPEN_NOTIFY_SUCCESS -> listener.onBleOpenNotifySuccess(mac)
                    EVENT_TYPE_RECEIVED_NOTIFY_DATA -> listener.onBleNotifyData(mac , data?:ByteArray(0))
                }
            }
        }
    }

    fun setDeviceObserver(observer : IDeviceObserver) {
        this.deviceObserver = observer
    }

    fun removeObserver() {
        this.deviceObserver = null
    }

    /**
     * Receives the outcome of one writeNoResp call as an integer code.
     */
    interface WriteBleCallback {
        fun onWriteResult(code: Int)
    }

    /**
     * No-op defaults, so subclasses override only the events they need. mac is mutable and is
     * matched on each dispatch.
     */
    open class AppBleEventListener(var mac : String) : BleEventListener {

        override fun onBleConnected(deviceMac : String) {}

        override fun onBleDisconnected(deviceMac : String) {}

        override fun onBleOpenNotifySuccess(deviceMac : String) {}

        override fun onBleConnectFailed(deviceMac : String) {}

        override fun onBleNotifyData(deviceMac : String, data: ByteArray) {}

    }

    interface BleEventListener {

        fun onBleConnected(deviceMac : String)

        fun onBleDisconnected(deviceMac : String)

        fun onBleOpenNotifySuccess(deviceMac : String)

        fun onBleConnectFailed(deviceMac: String)

        fun onBleNotifyData(deviceMac : String, data: ByteArray)

    }

}
