/*
 * Handles the H5 page's request to open another device's control panel. The payload is parsed as
 * DeviceInfo, and the home service records the selected product and device IDs. A control panel
 * bundle is built from the IDs and list type, and the RN service loads the panel with it. One
 * second later, a fresh RN service lookup fires the bind-success event with the same bundle.
 */
package cn.com.cynoro.iot.h5

import android.content.Context
import android.os.Bundle

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.iot.entity.DeviceInfo
import cn.com.cynoro.iot.utils.HostHelper
import cn.com.cynoro.log.ULog
import cn.com.cynoro.network.utils.GsonUtils

import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction

internal class OpenWebViewHandler(private val activity: H5ControlPanelActivity) : BridgeHandler {
    override fun handler(data: String?, function: CallBackFunction) {
        ULog.d(activity.TAG, "uagw_openWebViewController $data  ---")
        val deviceInfo = GsonUtils.getObject(data, DeviceInfo::class.java)
        val homeService =
            ArouterHelper.getInstance()
                .buildService(activity, "/cynoRoHome/HomeService") as ICynoRoService
        homeService.setSelectedProductIDAndDeviceID(deviceInfo.productID, deviceInfo.deviceID)
        val bundle = HostHelper
            .getControlPanelBundle(
                deviceInfo.deviceID,
                deviceInfo.deviceListId,
                deviceInfo.productID,
                deviceInfo.deviceListType!!
            )
        val rnService = ArouterHelper.getInstance().buildService(
            activity,
            "/cynoRoRN/RnUsacentService"
        ) as ICynoRoService
        rnService.dowloadPlate(activity, "uagw_control", "UAGWAPPDevice", deviceInfo.productID,
            deviceInfo.deviceID, bundle)
        // The delayed post runs on the activity's handler 1000 ms after dowloadPlate has been
        // requested.
        activity.mHandler.postDelayed({
            val delayedRnService = ArouterHelper.getInstance().buildService(
                activity,
                "/cynoRoRN/RnUsacentService"
            ) as ICynoRoService
            delayedRnService.onBindDeviceSuccessEvent(bundle)
        }, 1000L)
    }

}
