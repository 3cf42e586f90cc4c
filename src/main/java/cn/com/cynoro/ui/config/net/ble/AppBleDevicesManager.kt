/*
 * Keeps an in-memory registry of BLE light devices keyed by MAC address, together with the latest
 * attribute values each device has reported and which device is current. The list is created on
 * first access; `updateDevice` and `removeDevice` replace it with a fresh copy, while the
 * connect-state and name updates change entries in place. Once `setBleListener` registers the
 * singleton with `BleManager`, connect and disconnect events flip the online state. Notifications
 * either store device and product IDs on `BleManager` or are folded into `deviceStatusMap`. A
 * connect also schedules a read of those IDs one second later.
 */
package cn.com.cynoro.ui.config.net.ble

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log

import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.networkconfig.callbacks.IOTACallback
import cn.com.cynoro.networkconfig.manager.BleManager
import cn.com.cynoro.tool.component.AppHolder
import cn.com.cynoro.tool.utils.HexUtils
import cn.com.cynoro.ui.config.net.ble.bean.AppBleDevice
import cn.com.cynoro.ui.config.net.ble.bean.DeviceAttrStatusInfo
import cn.com.cynoro.ui.config.net.ble.bean.DeviceReportResult
import cn.com.cynoro.ui.config.net.constants.BleLightModelAttr
import cn.com.cynoro.ui.config.net.constants.BleOperationType
import cn.com.cynoro.ui.config.net.constants.DeviceStatus

import com.google.gson.reflect.TypeToken

import java.math.BigInteger
import java.util.UUID

class AppBleDevicesManager: IOTACallback {
    private val TAG = javaClass.name

    var deviceId: String = ""
    var productId: String = ""

    /**
     * Both null and "" read back as an empty string through `getCurrentDevice`, so callers cannot
     * tell them apart.
     */
    private var currentDeviceMac: String? = null
    /**
     * Holds one status object per MAC, filled only by `updateDeviceStatusInfo` from parsed
     * notifications.
     */
    private val deviceStatusMap: MutableMap<String, DeviceAttrStatusInfo> = linkedMapOf()
    /**
     * Replaced as a whole by `updateDevice` and `removeDevice`, so a list reference obtained
     * earlier from `getDeviceList` no longer reflects later changes.
     */
    private var deviceList: MutableList<AppBleDevice>? = null

    fun getCurrentDevice(): String = currentDeviceMac.orEmpty()

    fun setCurrentDevice(mac: String) {
        currentDeviceMac = mac
    }

    /**
     * Linear scan that stops at the first matching MAC; an empty list gives false.
     */
    fun containsDevice(mac: String): Boolean {
        getDeviceList().forEach {
            if (mac == it.macAddress){
                return true
            }
        }
        return false
    }

    /**
     * Never returns null: the first call installs an empty `ArrayList`, and later calls return the
     * same instance until the list is replaced.
     */
    fun getDeviceList(): MutableList<AppBleDevice> {
        if (deviceList == null) {
            val type = object : TypeToken<MutableList<AppBleDevice>>() {}.type
        }

        if (deviceList == null) {
            deviceList = ArrayList()
        }

        return deviceList!!
    }

    fun getDevice(mac: String): AppBleDevice? {
        getDeviceList().forEach {
            if (mac == it.macAddress) {
                return it
            }
        }

        return null
    }

    fun isDeviceOnline(mac: String): Boolean {
        // For an unknown MAC the left side is null, so the result depends only on the device's
        // stored `onLineState`.
        return getDevice(mac)?.onLineState == DeviceStatus.Online.status
    }

    fun isCurDeviceOnline(): Boolean {
        return isDeviceOnline(getCurrentDevice())
    }

    fun getDeviceStatusInfo(mac: String): DeviceAttrStatusInfo? {
        if (!deviceStatusMap.containsKey(mac)) {
            return null
        }

        Log.d("leee", "获取到设备了")

        return deviceStatusMap[mac]
    }

    fun updateDeviceStatusInfo(mac: String, reportResult: DeviceReportResult) {
        Log.d("leee", "updateDeviceStatusInfo() before: ${GsonUtils.formatString(reportResult)}")

        // An existing entry is mutated in place, so fields this report doesn't carry keep their
        // earlier values.
        val deviceStatusInfo = getDeviceStatusInfo(mac) ?: DeviceAttrStatusInfo()

        // Numeric attributes are read as big-endian two's-complement bytes, then truncated to the
        // low 32 bits: [0x01, 0x2C] gives 300, [0xFF] gives -1. An empty value array makes
        // `BigInteger` throw.
        when(reportResult.attr) {
            BleLightModelAttr.Power -> {
                deviceStatusInfo.powerstate = BigInteger(reportResult.value).toInt()
            }

            BleLightModelAttr.Brightness -> {
                deviceStatusInfo.bright = BigInteger(reportResult.value).toInt()
            }

            BleLightModelAttr.SceneMode -> {
                deviceStatusInfo.scene = BigInteger(reportResult.value).toInt()
            }

            BleLightModelAttr.RgbColor -> {
                // The raw bytes become hex text, are passed through `patchHexString` with width 6
                // and get a "#" prefix.
                deviceStatusInfo.sceneClolor = "#" + HexUtils.patchHexString(HexUtils.byte2hex(reportResult.value), 6)
            }

            else -> {}
        }

        Log.d("leee", "updateDeviceStatusInfo() after: ${GsonUtils.formatString(deviceStatusInfo)}")

        // Needed for the first report from a MAC; for a known MAC it stores the same object again,
        // and the `LinkedHashMap` order is unchanged.
        deviceStatusMap[mac] = deviceStatusInfo
    }

    fun addDevice(device: AppBleDevice) {
        getDeviceList().add(device)
    }

    /**
     * Every entry with a matching MAC is swapped for `device`; if none matches, nothing is added.
     */
    fun updateDevice(device: AppBleDevice) {
        var deviveList = getDeviceList()
        var newList = deviveList.map {
            if (it.macAddress == device.macAddress) device else it
        }
        deviceList = newList.toMutableList()
    }

    /**
     * Changes matching entries in place; a MAC that isn't in the list is silently ignored.
     */
    fun updateDeviceConnectState(mac: String, isOnline: Boolean) {
        getDeviceList().forEach {
            if (it.macAddress == mac) {
                it.onLineState = (if (isOnline) DeviceStatus.Online else DeviceStatus.Offline).status
            }
        }
    }

    fun updateDeviceName(mac: String, name: String) {
        getDeviceList().forEach {
            if (it.macAddress == mac) {
                it.deviceName = name
            }
        }
    }

    /**
     * 移除设备
     *
     * @param mac
     * @param disconnect 是否要断开连接
     */
    fun removeDevice(mac: String, disconnect: Boolean) {
        // An empty MAC returns before any filtering, so no disconnect is issued either.
        if (TextUtils.isEmpty(mac)) {
            return
        }

        var deviceList = getDeviceList()
        var newList = deviceList.filter {
            it.macAddress != mac
        }
        this.deviceList = newList.toMutableList()

        if (disconnect) {
            BleManager.getInstance().disconnectBleDevice(mac)
        }
    }

    fun setBleListener(context: Context?) {
       // No connect, notify or disconnect events reach this manager until this registration under
       // `TAG` has happened.
       BleManager.getInstance(context).addIOTACallback(TAG, this)
    }

    override fun onConnect(mac: String) {
        super.onConnect(mac)

        updateDeviceConnectState(mac, true)
        //连接后延迟1秒读取设备ID、产品ID（同旧版 ble/BleManager）
        Handler(Looper.getMainLooper()).postDelayed({ readDeviceInfo(mac) }, 1000L)
    }

    private fun readDeviceInfo(mac: String) {
        // Without an application context, nothing is sent.
        val context = AppHolder.getAppContext() ?: return
        // Sends two packets in one write without response: a Notify request for `DeviceId` and a
        // Read request for `ProductId`, each converted from hex to bytes.
        BleManager.getInstance().writeNoResp(mac, listOf(
            BleDataUtils.getMsgPackage(context, BleLightModelAttr.DeviceId, BleOperationType.Notify, null, true),
            BleDataUtils.getMsgPackage(context, BleLightModelAttr.ProductId, BleOperationType.Read, null, true)
        ).map { HexUtils.hex2Bytes(it.hexStr) })
    }

    override fun onNotify(mac: String, service: UUID, character: UUID, value: ByteArray) {
        // Values that fail to parse are dropped.
        val result = BleDataUtils.parseAttrResult(value, false) ?: return
        when (result.attr) {
            // The UTF-8 text is stored reversed on `BleManager`, e.g. bytes spelling "A1B2" become
            // "2B1A".
            BleLightModelAttr.DeviceId -> BleManager.getInstance().deviceId = String(result.value, Charsets.UTF_8).reversed()
            BleLightModelAttr.ProductId -> BleManager.getInstance().productId = String(result.value, Charsets.UTF_8).reversed()
            else -> updateDeviceStatusInfo(mac, result)
        }
    }

    override fun onDisconnected(mac: String, isManualDisconnect: Boolean) {
        super.onDisconnected(mac, isManualDisconnect)

        updateDeviceConnectState(mac, false)
    }

    override fun onCurrentDevice(mac: String, isConnectedSuccess: Boolean) {
        // A failed connection clears the current device, so `isCurDeviceOnline` then looks up "".
        setCurrentDevice(if (isConnectedSuccess) mac else "")
    }

    companion object {
        @Volatile private var instance: AppBleDevicesManager? = null

        fun getInstance() =
            instance ?: synchronized(this) {
                instance ?: AppBleDevicesManager().also { instance = it }
            }
    }
}
