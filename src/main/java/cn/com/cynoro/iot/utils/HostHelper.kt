/*
 * Navigation helpers. The first opens this app's system settings page through a caller-supplied
 * launcher. The second packs the identifiers a device control panel needs into a Bundle: client
 * and security ids from ConfigUtil, the device ids passed in, and the role of HomeDataManager's
 * current family.
 */
package cn.com.cynoro.iot.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings

import androidx.activity.result.ActivityResultLauncher

import cn.com.cynoro.iot.entity.FamilyInfo
import cn.com.cynoro.tool.utils.ConfigUtil
import cn.com.cynoro.ui.home.manager.HomeDataManager

class HostHelper {
    companion object {
        var curFamilyInfo: FamilyInfo? = null //当前家庭

        fun gotoAppDetailForResult(context: Context, locPermission: ActivityResultLauncher<Intent>) {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The package:<name> URI selects this app's detail page. The result comes back through
            // the launcher's callback.
            val uri = Uri.fromParts("package", context.packageName, null)
            intent.data = uri
            locPermission.launch(intent)
        }

        /**
         * The device arguments may be null and are stored as given. deviceListType records which
         * entry point to return to.
         */
        fun getControlPanelBundle(
            deviceId: String?,
            id: String?,
            productId: String?,
            deviceListType: String,
        ): Bundle {
            val bundle = Bundle()
            //设备服务信息
            bundle.putString("clientID", ConfigUtil.getClientId())
            bundle.putString("deviceID", deviceId)
            bundle.putString("productID", productId)
            bundle.putString("securityKey", ConfigUtil.getSecurityId())
            bundle.putString("deviceListId", id)
            //当前家庭信息
            bundle.putString("roleId", HomeDataManager.instance.curFamilyInfo?.roleId)
            //从哪里返回的入口
            bundle.putString("deviceListType", deviceListType)
            return bundle
        }
    }
}
