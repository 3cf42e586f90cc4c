/*
 * Implements the routed config-net service that other modules call to drive the current BLE
 * device, feed device lists and Wi-Fi events into this module, and add a virtual device from a
 * scanned code. Most methods delegate to the AppBleDevicesManager and ConfigNetDataManager
 * singletons and look up the current device on each call rather than caching it. init must run
 * first, because it stores the context that addVirtualDevice needs and wires the data manager and
 * the BLE listener. Wi-Fi changes are rebroadcast as EventBus events for subscribers in this
 * module.
 */
package cn.com.cynoro.ui.config.net.serviceImpl

import android.content.Context
import android.text.TextUtils
import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.IConfigNetService
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.network.interceptor.Transformer
import cn.com.cynoro.network.observer.CommonObserver
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.tool.utils.ToastUtils
import cn.com.cynoro.ui.config.net.api.ConfigNetApiService
import cn.com.cynoro.ui.config.net.ble.AppBleDevicesManager
import cn.com.cynoro.ui.config.net.ble.BleConnectHelper
import cn.com.cynoro.ui.config.net.constants.DeviceStatus
import cn.com.cynoro.ui.config.net.entity.HomeDevice
import cn.com.cynoro.ui.config.net.event.WifiChangedEvent
import cn.com.cynoro.ui.config.net.event.WifiStateChangedEvent
import cn.com.cynoro.ui.config.net.manager.ConfigNetDataManager
import cn.com.cynoro.ui.config.net.utils.ConfigNetHelper
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class ConfigNetService : IConfigNetService {
    /**
     * Set only by init; addVirtualDevice returns early while it is still null.
     */
    var mContext: Context? = null
    override fun init(context: Context?) {
        mContext = context
        ConfigNetDataManager.getInstance().mContext = mContext
        AppBleDevicesManager.getInstance().setBleListener(context)
    }

    override fun disConnectDevice() {
        BleConnectHelper.disConnectDevice(AppBleDevicesManager.getInstance().getCurrentDevice())
    }

    override fun connectDevice() {
        BleConnectHelper.connectDevice(AppBleDevicesManager.getInstance().getCurrentDevice())
    }

    override fun getCurrentDevice(): String? {
        return AppBleDevicesManager.getInstance().getCurrentDevice()
    }

    override fun putOwnDevices(familyId: String?, json: String?) {
        // An empty or null json stores null for the family instead of parsing; otherwise the
        // TypeToken keeps the generic List<HomeDevice> type so Gson builds typed elements.
        if (!TextUtils.isEmpty(json)) {
            val type = object : TypeToken<List<HomeDevice>>() {}.type
            val devices = GsonUtils.getArrayList<HomeDevice>(json, type)
            ConfigNetDataManager.getInstance().putOwnDevices(familyId, devices)
        } else {
            ConfigNetDataManager.getInstance().putOwnDevices(familyId, null)
        }
    }

    override fun getDeviceStatusInfo(): String {
        val info = AppBleDevicesManager.getInstance().getDeviceStatusInfo(AppBleDevicesManager.getInstance().getCurrentDevice())
        // The state is forced to online before serialising, whatever the manager reported; a null
        // info skips this and is passed on to formatString as null.
        info?.onlinestate = DeviceStatus.Online.status
        return GsonUtils.formatString(info)
    }

    /**
     * 控制设备
     */
    override fun controlDevice(context: Context?, json: String?) {
        // The JSON goes to the data manager whenever it is non-null, even without a context, while
        // the BLE command below needs both values.
        json?.let {
            ConfigNetDataManager.getInstance().uploadDevice(it)
        }
        if (context != null && json != null) {
            BleConnectHelper.controlDevice(context, json)
        }
    }

    override fun setCurrentDevice(mac: String) {
        AppBleDevicesManager.getInstance().setCurrentDevice(mac)
    }

    override fun wifiChangedEvent() {
        EventBus.getDefault().post(WifiChangedEvent())
    }

    override fun onWifiStateChanged(state: Int) {
        EventBus.getDefault().post(WifiStateChangedEvent(state))
    }

    /**
     * 当前蓝牙设备的产品ID
     */
    override fun getProductId(): String? {
        return AppBleDevicesManager.getInstance().productId
    }

    /**
     * 扫码添加控制面板虚拟设备：按二维码里的产品ID在当前家庭添加一个虚拟设备，成功后打开其控制面板
     */
    override fun addVirtualDevice(scanResult: String?) {
        val context = mContext ?: return
        // Null or malformed scan text yields an empty productId instead of throwing, and the check
        // below then rejects it.
        val productId = try {
            JSONObject(scanResult ?: "").optString("productId")
        } catch (e: Exception) {
            ""
        }
        val familyId = ConfigNetDataManager.getInstance().getFamilyInfo(context)?.id
        // Both a product id and a stored family id are required; without either, nothing is sent
        // and no message is shown.
        if (TextUtils.isEmpty(productId) || familyId == null) {
            return
        }
        // Example: productId p1 at millis 123 gives virtual_p1_123, so scanning one code twice
        // creates two distinct device ids.
        val deviceId = "virtual_${productId}_${System.currentTimeMillis()}"
        CynoroNetClient.createApi(ConfigNetApiService::class.java)
            .addDevice(deviceId, familyId, productId, "Virtual", "")
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CommonObserver<BaseResponse<HomeDevice?>>() {
                override fun onSuccess(data: BaseResponse<HomeDevice?>?) {
                    // A null payload ends here silently; otherwise the new device's ids build a
                    // control-panel bundle with list type "0", and the same bundle goes to two
                    // routed services.
                    val device = data?.data ?: return
                    val bundle = ConfigNetHelper.getControlPanelBundle(device.deviceId, device.id, device.productId, "0")
                    (ArouterHelper.getInstance().buildService(context, "/cynoRoRN/RnUsacentService") as ICynoRoService).onBindDeviceSuccessEvent(bundle)
                    (ArouterHelper.getInstance().buildService(context, "/cynoRoHome/HomeService") as ICynoRoService).onBindDeviceSuccessEvent(bundle)
                }

                override fun onError(errorMsg: String?) {
                    // Errors only show a short toast, and only when a message is present.
                    errorMsg?.let { ToastUtils.showShort(context, it) }
                }
            })
    }
}
