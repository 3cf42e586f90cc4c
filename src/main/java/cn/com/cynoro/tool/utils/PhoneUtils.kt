/*
 * Reads app version data, device build fields and locale settings. getFixedLanguage reduces the
 * configured locale to zh_TW, zh_CN or en_US, and otherwise falls back to the default Locale's
 * language_country; isChineseLang builds on that result. All members are stateless companion
 * functions.
 */
package cn.com.cynoro.tool.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import android.util.Log

import java.util.Locale

class PhoneUtils {
    companion object {
        /**
         *@function:获取版本名称
         * @param context  上下文
         */
        fun getVersionName(context: Context): String {
            val pm: PackageManager = context.getPackageManager()
            var packageInfo: PackageInfo? = null
            try {
                // If the lookup throws NameNotFoundException, the exception is logged and the
                // method returns an empty string; a null versionName also gives an empty string.
                packageInfo = pm.getPackageInfo(context.getPackageName(), 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return packageInfo?.versionName ?: ""
        }

        /**
         *@function:获取版本号
         * @param context  上下文
         */
        fun getVersionCode(context: Context): Int {
            val pm: PackageManager = context.getPackageManager()
            var packageInfo: PackageInfo? = null
            try {
                packageInfo = pm.getPackageInfo(context.getPackageName(), 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            // Reads the Int versionCode field; 0 means the package info could not be read.
            return packageInfo?.versionCode ?: 0
        }

        /**
         * 获取手机系统语言(如: zh,en,)
         */
        fun getSystemLanguage(): String {

            val locale = Locale.getDefault();
            return locale.getLanguage();
        }


        /**
         * 获取手机系统国家代码(如: CN,US,)
         */
        fun getSystemCountry(): String {
            val locale = Locale.getDefault();
            return locale.getCountry();
        }


        /**
         * Joins the two parts with an underscore, so zh and CN give zh_CN, and an empty country
         * gives zh_.
         */
        fun getSystemLanguageWithCountryCode(): String {
            return getSystemLanguage() + "_" + getSystemCountry();
        }


        fun getFixedLanguage(context: Context): String {
            //手机系统设置中,中文语言的国家有: 中国(中国大陆) CN,中国(台湾) TW,中国(香港) HK,中国(澳门) MO,新加坡 SG,
            //马来西亚 MY
            //如果手机系统首选语言中包含简体中文,则使用简体文字
            //如果手机系统首选语言中包含繁体中文,则使用繁体文字
            var languageTag = ""
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From N on, the first entry of the configuration's locale list is used, which is
                // the user's top preference; earlier releases have only the single configuration
                // locale.
                languageTag = context.getResources().configuration.locales.get(0).toLanguageTag();
            } else {
                languageTag = context.getResources().configuration.locale.toLanguageTag();
            }

            Log.d("tag", "languageTag: $languageTag")

            // Order matters: traditional tags are matched before the general zh- test, because
            // zh-Hant-MO also contains zh-. For example, zh-HK or zh-Hant-TW give zh_TW,
            // zh-Hans-CN or zh-CN give zh_CN, en-GB gives en_US, and fr-FR falls through to the
            // default Locale, giving something like fr_FR.
            return if (TextUtils.isEmpty(languageTag)) {
                getSystemLanguageWithCountryCode();
            } else if (languageTag == "zh-TW"
                || languageTag == "zh-HK"
                || languageTag == "zh-MO"
                || languageTag.contains("Hant")) { //繁体中文,例: zh-Hant-MO 中文,繁体文字,澳门
                "zh_TW";
            } else if (languageTag.contains("zh-")) {  //简体中文
                "zh_CN";
            } else if (languageTag.contains("en-")) {  //英文
                "en_US";
            } else {
                // A bare zh tag also lands here because it has no hyphen. The default Locale, not
                // the context configuration, then decides the result, such as zh_CN, or zh_ when
                // there is no country.
                getSystemLanguageWithCountryCode();
            }

        }


        fun isChineseLang(context: Context): Boolean{
            // Matches any result containing zh_, which covers zh_TW and zh_CN and fallback values
            // such as zh_SG or zh_.
            return getFixedLanguage(context).contains("zh_")
        }
        /**
         *@function:获取手机品牌
         * @return 手机品牌
         */
        fun getPhoneBrand(): String {
            return Build.MANUFACTURER
        }

        /**
         *@function:获取手机型号
         * @return 手机型号
         */
        fun getPhoneModel(): String {
            return Build.MODEL
        }


        /**
         *@function:获取系统版本号
         * @return 系统版本号
         */
        fun getSystemVersion(): String {
            return Build.VERSION.RELEASE
        }
    }
}
