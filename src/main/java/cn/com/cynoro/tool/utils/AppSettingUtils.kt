/*
 * Opens system settings screens for this app (app details, notifications, Wi-Fi and location) and
 * checks whether the app may post notifications, choosing the method by Android version.
 * showNotiDialog ties these together: it shows a CommonCenterDialog whose right button leads to
 * the app details page, where the user can change the permission.
 */
package cn.com.cynoro.tool.utils

import android.app.Activity
import android.app.AppOpsManager
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View

import androidx.activity.result.ActivityResultLauncher

import cn.com.cynoro.tool.R
import cn.com.cynoro.tool.component.AppHolder
import cn.com.cynoro.tool.dialog.CommonCenterDialog

class AppSettingUtils {
    companion object {
        /**
         * The result of the settings screen comes back through the callback registered with the
         * launcher, so the caller can recheck a permission once the user returns.
         */
        fun gotoAppDetailForResult(locPermission: ActivityResultLauncher<Intent>) {
            // App 信息页面，可以在这里让用户打开权限等功能
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", AppHolder.getAppContext()?.packageName, null)
            locPermission.launch(intent)
        }

        fun gotoAppDetail(context: Context) {
            // App 信息页面，可以在这里让用户打开权限等功能
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", AppHolder.getAppContext()?.packageName, null)
            context.startActivity(intent)
        }

        /**
         * On API 26 and up this uses the public notification settings action with
         * EXTRA_APP_PACKAGE. On API 21 to 25 it uses the same action string with app_package and
         * app_uid extras. Older versions fall back to the app details page.
         */
        fun goToNotificationSetting(context: Context) {
            val intent = Intent()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", context.packageName)
                intent.putExtra("app_uid", context.applicationInfo.uid)
            } else {
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", context.packageName, null)
            }
            // Assigning flags replaces any flags set earlier. NEW_TASK is needed when context is
            // not an Activity, for example the application context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        /**
         * 打开wifi设置
         */
        fun goWifiSettings(context: Context) = context.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))

        /**
         * 获取是否开启通知权限
         *
         * @return 是否开启通知权限
         */
        fun isNotificationEnable(): Boolean {
            // The !! throws if AppHolder has no context yet, so this must run only after that
            // context is set.
            val context: Context = AppHolder.getAppContext()!!
            // On API 24 and up this asks NotificationManager directly and reports false if that
            // call throws. On API 19 to 23 it reads the app op through reflection, and anything
            // older returns true.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                try {
                    manager.areNotificationsEnabled()
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                val appInfo = context.applicationInfo
                val pkg = context.packageName
                val uid = appInfo.uid
                // 判断当前系统版本在4.4以上
                try {
                    // checkOpNoThrow and OP_POST_NOTIFICATION are looked up by reflection. Any
                    // missing member or failed call lands in the catch, and the method then
                    // returns false.
                    val appOpsClass = Class.forName(AppOpsManager::class.java.name)
                    val checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String::class.java)
                    val opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION")
                    val value = opPostNotificationValue.get(Int::class.java)
                    // Only MODE_ALLOWED counts as enabled; any other mode returned by the check
                    // gives false.
                    return checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) as Int == AppOpsManager.MODE_ALLOWED
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                false
            } else true
        }

        /**
         * 去设置中打开 GPS
         *
         * @param context Context
         */
        fun gotoGpsSetting(context: Context) {
            context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }

        /**
         * Back presses and outside touches are disabled, so the dialog closes only through its
         * buttons. The left button just dismisses; the right button dismisses and then opens the
         * app details page. Passing false keeps the right label non-bold.
         */
        fun showNotiDialog(context: Activity) {
            CommonCenterDialog(context)
                .setDialogTitle(R.string.open_notify)
                .setMessage(R.string.request_notification_mes)
                .setLeftBtn(R.string.add_device_guide_confirm, object : CommonCenterDialog.OnDialogBtnClickListener {
                    override fun onBtnClick(dialog: Dialog, view: View?) {
                        dialog.dismiss()
                    }

                })
                .setRightBtn(R.string.setting, object : CommonCenterDialog.OnDialogBtnClickListener {
                    override fun onBtnClick(dialog: Dialog, view: View?) {
                        dialog.dismiss()
                        gotoAppDetail(context)
                    }

                }, false).let {
                    it.setCancelable(false)
                    it.setCanceledOnTouchOutside(false)
                    it.show()
                }
        }
    }
}
