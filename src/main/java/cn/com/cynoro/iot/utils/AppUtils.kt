/*
 * Shared helpers for the app: building the common request headers from app and device state,
 * checking the build channel, opening store or web links, and formatting byte counts for display.
 * Everything sits in a companion object and keeps no state between calls.
 */
package cn.com.cynoro.iot.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.iot.MainApplication
import cn.com.cynoro.iot.R
import cn.com.cynoro.iot.constants.ChannelType
import cn.com.cynoro.iot.network.ApiConfig
import cn.com.cynoro.log.ULog
import cn.com.cynoro.tool.utils.PhoneUtils
import cn.com.cynoro.tool.utils.ToastUtils

import java.math.BigDecimal
import java.math.RoundingMode

class AppUtils {
    companion object {
        /**
         * Builds a new map on each call. The MainApplication.instance!! reads throw if the
         * application instance is not yet set.
         */
        fun getBaseHeaders(): HashMap<String, String> {
            val map = HashMap<String, String>()
            //地区设置
            map["language"] = PhoneUtils.getFixedLanguage(MainApplication.instance!!)
            //用户登录标识
            map["token"] = TPUtils.get(MainApplication.instance!!, "user_token", "")!!
            //来源设备的平台（Android、IOS）
            map["platform"] = "android"
            //编译渠道
            map["channel"] = 1.toString()
            //app的versionName
            map["appVersionName"] = PhoneUtils.getVersionName(MainApplication.instance!!)
            //app的versionCode
            map["appVersionCode"] = PhoneUtils.getVersionCode(MainApplication.instance!!).toString()
            //手机型号
            map["phoneModel"] = PhoneUtils.getPhoneModel()
            //手机品牌
            map["phoneBrand"] = PhoneUtils.getPhoneBrand()
            //安卓系统版本号（10，android10；9.0 android9等）
            map["systemVersion"] = PhoneUtils.getSystemVersion()
            //接口版本号
            map["apiVersion"] = ApiConfig.API_VERSION
            //公司标识
            map["customer"] = "cynoro_app"
            return map
        }

        /**
         * The left side is the fixed value 1, which also fills the channel header, so the result
         * depends only on ChannelType.GooglePlay.type.
         */
        fun isGooglePlayChannel(): Boolean {
            // 当前编译渠道为 1
            return 1 == ChannelType.GooglePlay.type
        }

        /**
         * 跳转Google play商店
         */
        fun goGooglePlay(context: Context, url: String?) {
            // A null url returns without doing anything.
            if (url == null) return
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                if (url.startsWith("market://")) {
                    intent.setPackage("com.android.vending")
                    if (intent.resolveActivity(context.packageManager) != null) {
                        // NEW_TASK lets a non-Activity context start the activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    } else {
                        ToastUtils.showShort(context, R.string.install_google_play_store_first)
                    }
                } else {
                    if (intent.resolveActivity(context.packageManager) == null) {
                        ULog.d("没有浏览器!")
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    }
                }
            } catch (e: Exception) {
                // Failures are printed and swallowed, so callers never see an exception.
                e.printStackTrace()
            }
        }

        /**
         * 计算应用下载文件大小
         */
        fun getReadableFileSize(size: Long): String {
            // Divides by 1024 per unit until the value is below 1 of the next unit, then rounds to
            // one decimal HALF_UP. For example, 1023 gives "0K", 1536 gives "1.5KB" and 5242880
            // gives "5.0MB".
            val kb = size / 1024.0
            if (kb < 1.0) {
                return "0K"
            }
            val mb = kb / 1024.0
            if (mb < 1.0) {
                // The BigDecimal is built from the double's string form, so rounding works on the
                // printed decimal.
                val bigDecimal = BigDecimal(kb.toString())
                return bigDecimal.setScale(1, RoundingMode.HALF_UP).toPlainString() + "KB"
            }
            val gb = mb / 1024.0
            if (gb < 1.0) {
                val bigDecimal = BigDecimal(mb.toString())
                return bigDecimal.setScale(1, RoundingMode.HALF_UP).toPlainString() + "MB"
            }
            val tb = gb / 1024.0
            if (tb < 1.0) {
                val bigDecimal = BigDecimal(gb.toString())
                return bigDecimal.setScale(1, RoundingMode.HALF_UP).toPlainString() + "GB"
            }
            val bigDecimal = BigDecimal(tb)
            return bigDecimal.setScale(1, RoundingMode.HALF_UP).toPlainString() + "TB"
        }
    }


}
