/*
 * Static helpers for the home screens. One opens this app's system settings page through an
 * ActivityResultLauncher, so the caller's callback runs on return. Another builds the argument
 * Bundle for a device control panel from the device ids, ConfigUtil credentials and the current
 * family's role. The last shows the notification dialog at most once, tracked by a persisted flag.
 */
package cn.com.cynoro.ui.home.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings

import androidx.activity.result.ActivityResultLauncher

import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.log.ULog
import cn.com.cynoro.tool.utils.AppSettingUtils
import cn.com.cynoro.tool.utils.ConfigUtil
import cn.com.cynoro.tool.utils.SettingUtils
import cn.com.cynoro.ui.home.manager.HomeDataManager

class HomeHelper {

    companion object {

        fun gotoAppDetailForResult(context: Context, locPermission: ActivityResultLauncher<Intent>) {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The "package" scheme URI points the settings screen at this app's own package.
            intent.data = Uri.fromParts("package", context.packageName, null)
            locPermission.launch(intent)
        }

        /**
         * The id argument is stored as deviceListId; roleId is null when HomeDataManager has no
         * current family.
         */
        fun getControlPanelBundle(deviceId: String?, id: String?, productId: String?, deviceListType: String): Bundle {
            val bundle = Bundle()
            bundle.putString("clientID", ConfigUtil.getClientId())
            bundle.putString("deviceID", deviceId)
            bundle.putString("productID", productId)
            bundle.putString("securityKey", ConfigUtil.getSecurityId())
            bundle.putString("deviceListId", id)
            val familyInfo = HomeDataManager.instance.curFamilyInfo
            bundle.putString("roleId", familyInfo?.roleId)
            bundle.putString("deviceListType", deviceListType)
            return bundle
        }

        /**
         * The dialog appears only when notifications are disabled and the flag is unset. The flag
         * is written after showing and is never cleared here, so the dialog shows once per stored
         * value.
         */
        fun shouldHomeShowNotification(context: Context) {
            var isNotificationEnable = SettingUtils.isNotificationEnable(context)
            if (isNotificationEnable) {
                return
            }
            val showNotificationHome = TPUtils.get(context, "notification_home_device", false)
            ULog.d("haven show $showNotificationHome")
            if (showNotificationHome) {
                return
            }
            // The context must be an Activity, since this cast throws for any other Context.
            AppSettingUtils.showNotiDialog(context as Activity)
            TPUtils.put(context, "notification_home_device", true)

        }
    }
}
