/*
 * Reads the installed Alexa app's version code and compares it with a fixed threshold. It uses
 * longVersionCode on Android P and later and the deprecated int versionCode before that.
 */
package cn.com.cynoro.ui.alexa.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import cn.com.cynoro.log.ULog

/**
 * 判断已安装的 Alexa APP 是否支持 app-to-app 账号关联
 */
object AlexaAppUtil {

    private const val ALEXA_PACKAGE_NAME = "com.amazon.dee.app"

    // 支持 app-to-app 账号关联的最低 Alexa APP 版本
    private const val REQUIRED_MINIMUM_VERSION_CODE = 866607211L

    @JvmStatic
    fun doesAlexaAppSupportAppToApp(context: Context): Boolean {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(ALEXA_PACKAGE_NAME, 0)
            val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toLong()
            }
            // The comparison is strictly greater, so a version equal to the constant returns
            // false.
            versionCode > REQUIRED_MINIMUM_VERSION_CODE
        } catch (e: PackageManager.NameNotFoundException) {
            ULog.d("Alexa APP 未安装")
            false
        }
    }
}
