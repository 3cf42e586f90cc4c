package cn.com.cynoro.ui.config.net.serviceImpl

import android.content.Context
import android.text.TextUtils
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.ui.config.net.ble.AppBleDevicesManager
import cn.com.cynoro.ui.config.net.ble.BleConnectHelper
import cn.com.cynoro.ui.config.net.entity.HomeDevice
import cn.com.cynoro.ui.config.net.event.WifiChangedEvent
import cn.com.cynoro.ui.config.net.event.WifiStateChangedEvent
import cn.com.cynoro.ui.config.net.manager.ConfigNetDataManager
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.EventBus

class ConfigNetService : ICynoRoService {
    var mContext: Context? = null
    override fun init(context: Context?) {
        mContext = context
        ConfigNetDataManager.instance.mContext = mContext
        AppBleDevicesManager.instance.setBleListener(context)
    }

    override fun disConnectDevice() {
        BleConnectHelper.disConnectDevice(AppBleDevicesManager.instance.currentDevice)
    }

    override fun connectDevice() {
        BleConnectHelper.connectDevice(AppBleDevicesManager.instance.currentDevice)
    }

    override fun getCurrentDevice(): String? {
        return AppBleDevicesManager.instance.currentDevice
    }

    override fun putOwnDevices(familyId: String?, json: String?) {
        if (!TextUtils.isEmpty(json)) {
            val type = object : TypeToken<List<HomeDevice>>() {}.type
            val devices = GsonUtils.getArrayList(json, type)
            ConfigNetDataManager.instance.putOwnDevices(familyId, devices)
        } else {
            ConfigNetDataManager.instance.putOwnDevices(familyId, null)
        }
    }

    override fun getDeviceStatusInfo(): String {
        val info = AppBleDevicesManager.instance.getDeviceStatusInfo(AppBleDevicesManager.instance.currentDevice)
        info?.onlinestate = 1
        return GsonUtils.formatString(info)
    }

    /**
     * 控制设备
     */
    override fun controlDevice(context: Context?, json: String?) {
        json?.let {
            ConfigNetDataManager.instance.uploadDevice(it)
        }
        if (context != null && json != null) {
            BleConnectHelper.controlDevice(context, json)
        }
    }

    override fun setCurrentDevice(mac: String) {
        AppBleDevicesManager.instance.currentDevice = mac
    }

    override fun wifiChangedEvent() {
        EventBus.getDefault().post(WifiChangedEvent())
    }

    override fun onWifiStateChanged(state: Int) {
        EventBus.getDefault().post(WifiStateChangedEvent(state))
    }

}
