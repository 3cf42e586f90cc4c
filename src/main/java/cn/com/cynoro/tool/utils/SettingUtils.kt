/*
 * Checks notification state and location permissions, and opens the system location settings
 * screen. isNotificationEnable picks its check by SDK level and reads AppOpsManager through
 * reflection on releases before N. hasPermission asks PackageManager about both location
 * permissions.
 */
package cn.com.cynoro.tool.utils

import android.Manifest.permission
import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings

class SettingUtils {
    companion object {

        /**
         *@function: 判断通知是否可用
         */
        fun isNotificationEnable(context: Context): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                return try {
                    // From N on, the public API answers directly, and any exception counts as
                    // disabled.
                    notificationManager.areNotificationsEnabled()
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    val mAppOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                    val appInfo = context.applicationInfo
                    val pkg = context.packageName
                    val uid = appInfo.uid

                    return try {
                        // From KITKAT up to N, checkOpNoThrow and OP_POST_NOTIFICATION are reached
                        // by reflection; any failure to look them up or call them returns false.
                        val appOpsClass = Class.forName(AppOpsManager::class.java.name)
                        val checkOpNoThrowMethod = appOpsClass.getMethod(
                            "checkOpNoThrow",
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            String::class.java
                        )
                        val opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION")
                        // The field is read as a static field, so the argument passed to get is
                        // ignored.
                        val value = opPostNotificationValue[Int::class.javaPrimitiveType]
                        // Only MODE_ALLOWED counts as enabled; any other mode gives false.
                        checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) as Int == AppOpsManager.MODE_ALLOWED
                    } catch (e: Exception) {
                        e.printStackTrace()
                        false
                    }
                }
                // Reached only below KITKAT, where no check is made and notifications are reported
                // as enabled.
                return true
            }
        }

        /**
         *@function:跳转到GPS设置界面
         * @param context Context
        */
        fun gotoGpsSetting(context: Context){
            // Opens the system location source settings; the method returns nothing and does not
            // report whether the user changed anything.
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            context.startActivity(intent);
        }

        fun hasPermission(context: Context): Boolean{
            val pm = context.packageManager
            val fineLocationPermission =
                pm.checkPermission(permission.ACCESS_FINE_LOCATION, context.packageName) == PackageManager.PERMISSION_GRANTED
            val coarseLocationPermission =
                pm.checkPermission(permission.ACCESS_COARSE_LOCATION, context.packageName) == PackageManager.PERMISSION_GRANTED
            // Both fine and coarse location must be granted; either one alone gives false.
            return fineLocationPermission && coarseLocationPermission
        }

    }
}
