/*
 * Builds the data the config-net screens show and pass on: the bundle that opens a device control
 * panel, an intent to this app's system settings page, margin updates, and the reset-guide models
 * for each pairing method. getDeviceConfigWayList maps numeric method codes from DeviceConfigWay
 * to DeviceResetWayInfo objects assembled here from string and image resources, each with three
 * steps and a caption. Text is read through AppHolder's application context; the step builders
 * yield null text without it, while getControlPanelBundle and getRestDeviceWayName throw through
 * !!.
 */
package cn.com.cynoro.ui.config.net.utils

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import cn.com.cynoro.tool.component.AppHolder
import cn.com.cynoro.tool.utils.ConfigUtil
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.constants.DeviceConfigWay
import cn.com.cynoro.ui.config.net.entity.DeviceResetStepInfo
import cn.com.cynoro.ui.config.net.entity.DeviceResetWayInfo
import cn.com.cynoro.ui.config.net.entity.HomeDevice
import cn.com.cynoro.ui.config.net.manager.ConfigNetDataManager
import java.util.ArrayList
import java.util.HashMap

class ConfigNetHelper {
    companion object {
        /**
         *绑定设备跳转至控制面板的参数
         */
        fun getControlPanelBundle(
            deviceId: String?,
            id: String?,
            productId: String?,
            deviceListType: String,
        ): Bundle {
            val bundle = Bundle()
            // Bundle lookups match keys exactly, so renaming any key here changes what a receiver
            // finds.
            bundle.putString("clientID", ConfigUtil.getClientId())
            bundle.putString("deviceID", deviceId)
            bundle.putString("productID", productId)
            bundle.putString("securityKey", ConfigUtil.getSecurityId())
            bundle.putString("deviceListId", id)
            bundle.putString(
                "roleId",
                ConfigNetDataManager.getInstance().getFamilyInfo(AppHolder.getAppContext()!!)?.roleId
            )
            bundle.putString("deviceListType", deviceListType)
            return bundle
        }

        /**
         * Opens this app's details page in system settings through the given launcher, so the
         * caller's result callback runs when the user comes back from that page.
         */
        fun gotoAppDetailForResult(locPermission: ActivityResultLauncher<Intent>) {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The URI takes the form package:<name> to select this app; the name is null if the
            // app context is missing.
            val uri = Uri.fromParts(
                "package",
                AppHolder.getAppContext()?.packageName, null
            )
            intent.data = uri
            locPermission.launch(intent)
        }

        /**
         * 设置布局Margin属性
         */
        fun setMargins(view: View, left: Int?, top: Int?, right: Int?, bottom: Int?) {
            // If the view's params are not margin params the cast yields null and nothing changes;
            // a null argument leaves that side's margin as it was.
            val params = view.layoutParams as? ViewGroup.MarginLayoutParams
            if (left != null) {
                params?.leftMargin = left
            }
            if (right != null) {
                params?.rightMargin = right
            }

            if (top != null) {
                params?.topMargin = top
            }
            if (bottom != null) {
                params?.bottomMargin = bottom
            }
            if (params != null) {
                // Reassigning layoutParams makes the view lay out again, which editing the
                // existing object alone would not trigger.
                view.layoutParams = params
            }
        }

        /**
         * 获取支持的配网方式列表
         */
        fun getDeviceConfigWayList(ways: List<Int>): List<DeviceResetWayInfo> {
            // Output follows the input order; codes that match no known method are skipped and
            // repeated codes give repeated entries. Example: [BLE code, unknown code, SmartConfig
            // code] yields [BLE way, SmartConfig way].
            val list = mutableListOf<DeviceResetWayInfo>()
            for (way in ways) {
                if (way == DeviceConfigWay.SmartConfig.way) {
                    list.add(getWifiSmartConfigWay())
                } else if (way == DeviceConfigWay.APConfig.way) {
                    list.add(getWifiAPConfigWay())
                } else if (way == DeviceConfigWay.BLEConfig.way) {
                    list.add(getBleConfigWay())
                } else if (way == DeviceConfigWay.ZigBeeConfig.way) {
                    list.add(getZigBeeConfigWay())
                }
            }
            return list
        }

        /**
         * wifi smartConfig配网
         */
        fun getWifiSmartConfigWay(): DeviceResetWayInfo {
            // The three steps use the shared Wi-Fi reset strings and images; each step's text is
            // null when the app context is missing.
            val stepList = mutableListOf<DeviceResetStepInfo>()
            stepList.add(
                DeviceResetStepInfo(
                    stepText = AppHolder.getAppContext()?.getString(R.string.reset_device_wifi_step1),
                    stepIcon = R.mipmap.confignet_ic_reset_device_wifi_step1
                )
            )
            stepList.add(
                DeviceResetStepInfo(
                    stepText = AppHolder.getAppContext()?.getString(R.string.reset_device_wifi_step2),
                    stepIcon = R.mipmap.confignet_ic_reset_device_wifi_step2
                )
            )
            stepList.add(
                DeviceResetStepInfo(
                    stepText = AppHolder.getAppContext()?.getString(R.string.reset_device_wifi_step3),
                    stepIcon = R.mipmap.confignet_ic_reset_device_wifi_step3
                )
            )
            // "1" is this way's id; every call builds new step and way objects instead of reusing
            // earlier ones.
            return DeviceResetWayInfo(
                "1",
                networkType = DeviceConfigWay.SmartConfig.way,
                diagramCaption = AppHolder.getAppContext()?.getString(R.string.reset_device_wifi_ensure),
                stepList = stepList
            )
        }

        /**
         * AP mode shows the same three Wi-Fi steps and caption as SmartConfig and differs only in
         * the id "2" and its networkType.
         */
        fun getWifiAPConfigWay(): DeviceResetWayInfo {
            val stepList = mutableListOf<DeviceResetStepInfo>()
            stepList.add(
                DeviceResetStepInfo(
                    stepText = AppHolder.getAppContext()?.getString(R.string.reset_device_wifi_step1),
                    stepIcon = R.mipmap.confignet_ic_reset_device_wifi_step1
                )
            )
            stepList.add(
                DeviceResetStepInfo(
                    stepText = AppHolder.getAppContext()?.getString(R.string.reset_device_wifi_step2),
                    stepIcon = R.mipmap.confignet_ic_reset_device_wifi_step2
                )
            )
            stepList.add(
                DeviceResetStepInfo(
                    stepText = AppHolder.getAppContext()?.getString(R.string.reset_device_wifi_step3),
                    stepIcon = R.mipmap.confignet_ic_reset_device_wifi_step3
                )
            )
            return DeviceResetWayInfo(
                "2",
                networkType = DeviceConfigWay.APConfig.way,
                diagramCaption = AppHolder.getAppContext()?.getString(R.string.reset_device_wifi_ensure),
                stepList = stepList
            )
        }

        /**
         * ble配网
         */
        fun getBleConfigWay(): DeviceResetWayInfo {
            // The BLE guide uses its own reset strings, images and caption, unlike the two Wi-Fi
            // ways above.
            val stepList = mutableListOf<DeviceResetStepInfo>()
            stepList.add(
                DeviceResetStepInfo(
                    stepText = AppHolder.getAppContext()?.getString(R.string.reset_device_ble_step1),
                    stepIcon = R.mipmap.confignet_ic_ble_reset_device_step1
                )
            )
            stepList.add(
                DeviceResetStepInfo(
                    stepText = AppHolder.getAppContext()?.getString(R.string.reset_device_ble_step2),
                    stepIcon = R.mipmap.confignet_ic_ble_reset_device_step2
                )
            )
            // This third step takes its icon from drawable resources rather than mipmap, as does
            // the ZigBee way's third step.
            stepList.add(
                DeviceResetStepInfo(
                    stepText = AppHolder.getAppContext()?.getString(R.string.reset_device_ble_step3),
                    stepIcon = R.drawable.confignet_ic_ble_reset_device_step3_blink
                )
            )
            return DeviceResetWayInfo(
                "3",
                networkType = DeviceConfigWay.BLEConfig.way,
                diagramCaption = AppHolder.getAppContext()?.getString(R.string.reset_device_ble_ensure),
                stepList = stepList
            )
        }

        /**
         * ZigBee reuses the BLE step strings, images, caption and the id "3", so only networkType
         * tells its result apart from getBleConfigWay's.
         */
        fun getZigBeeConfigWay(): DeviceResetWayInfo {
            val stepList = mutableListOf<DeviceResetStepInfo>()
            stepList.add(
                DeviceResetStepInfo(
                    stepText = AppHolder.getAppContext()?.getString(R.string.reset_device_ble_step1),
                    stepIcon = R.mipmap.confignet_ic_ble_reset_device_step1
                )
            )
            stepList.add(
                DeviceResetStepInfo(
                    stepText = AppHolder.getAppContext()?.getString(R.string.reset_device_ble_step2),
                    stepIcon = R.mipmap.confignet_ic_ble_reset_device_step2
                )
            )
            stepList.add(
                DeviceResetStepInfo(
                    stepText = AppHolder.getAppContext()?.getString(R.string.reset_device_ble_step3),
                    stepIcon = R.drawable.confignet_ic_ble_reset_device_step3_blink
                )
            )
            return DeviceResetWayInfo(
                "3",
                networkType = DeviceConfigWay.ZigBeeConfig.way,
                diagramCaption = AppHolder.getAppContext()?.getString(R.string.reset_device_ble_ensure),
                stepList = stepList
            )
        }

        /**
         * 获取配网方式名称
         */
        fun getRestDeviceWayName(way: DeviceResetWayInfo?): String {
            // Matches on networkType: a null way, a null type or an unknown code gives an empty
            // string, while a known code with no app context throws through !!.
            return when (way?.networkType) {
                DeviceConfigWay.SmartConfig.way -> {
                    AppHolder.getAppContext()?.getString(R.string.reset_device_smart_config)!!
                }
                DeviceConfigWay.APConfig.way -> {
                    AppHolder.getAppContext()?.getString(R.string.reset_device_ap)!!
                }
                DeviceConfigWay.BLEConfig.way -> {
                    AppHolder.getAppContext()?.getString(R.string.reset_device_ble)!!
                }
                DeviceConfigWay.ZigBeeConfig.way -> {
                    AppHolder.getAppContext()?.getString(R.string.reset_device_zigbee)!!
                }
                else -> {
                    ""
                }
            }
        }

        /**
         * 获取设备列表
         */
        fun getOwnDevices(): HashMap<String, ArrayList<HomeDevice>?> {
            // Reads the device lists that ConfigNetService.putOwnDevices hands to
            // ConfigNetDataManager with a family id; a list value may be null, since putOwnDevices
            // stores null for empty input.
            return ConfigNetDataManager.getInstance().ownDevices
        }
    }
}
