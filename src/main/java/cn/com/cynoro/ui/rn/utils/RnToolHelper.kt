/*
 * Keeps one shared helper that caches a ReactNativeHost per module id, alongside stateless
 * companion utilities for React Native screens. The companion builds launch option bundles from
 * the host service's base headers and the stored user JSON. It also opens RN pages from a bundle,
 * rate-limits a notification prompt and reads or writes user JSON through TPUtils. The instance
 * holds the host map, a cached UserInfo and the current product and device ids. Callers such as
 * DistributeDataToRn reach hosts through getInstance().
 */
package cn.com.cynoro.ui.rn.utils

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.log.ULog
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.tool.component.AppHolder
import cn.com.cynoro.tool.utils.AppSettingUtils
import cn.com.cynoro.tool.utils.SettingUtils
import cn.com.cynoro.ui.rn.constants.RnPackageType
import cn.com.cynoro.ui.rn.custom.AppReactNativeHost
import cn.com.cynoro.ui.rn.custom.RnHelper2
import cn.com.cynoro.ui.rn.entity.UserInfo

import com.facebook.react.ReactNativeHost

class RnToolHelper {
    companion object {
        @Volatile
        private var instance: RnToolHelper? = null
        val mainLooper: Looper
            get() = Looper.getMainLooper()

        /**
         * Double-checked locking: the unlocked read is fast once set, and the locked re-check
         * stops two threads from each creating an instance.
         */
        fun getInstance(): RnToolHelper =
            instance
                ?: synchronized(this) {
                    instance ?: RnToolHelper().also { instance = it }
                }

        /**
         * Starts from the base options and lets newOptions override keys such as user or
         * requestHeader. It then drops any homeEntity key so that key never reaches RN. A null
         * newOptions yields just the base options.
         */
        fun getRNAllLaunchOptions(newOptions: Bundle?): Bundle {
            val rnAllLaunchOptions = getBaseRNLaunchOptions()
            newOptions?.let {
                rnAllLaunchOptions.putAll(it)
            }
            if (rnAllLaunchOptions.containsKey("homeEntity")) {
                rnAllLaunchOptions.remove("homeEntity")
            }
            return rnAllLaunchOptions
        }

        /**
         * Copies every header from the routed host service into a nested requestHeader bundle. The
         * JSON saved by saveUserInfoJson goes under user, or an empty string when nothing is
         * stored.
         */
        fun getBaseRNLaunchOptions(): Bundle {
            val launchOptions = Bundle()
            val headers = Bundle()
            val iCynoRoService =
                ArouterHelper.getInstance()
                    .buildService(
                        AppHolder.getAppContext(),
                        "/cynoRoHost/CynoRoHostService"
                    ) as ICynoRoService
            val cynoroHeaders = iCynoRoService.baseHeaders
            cynoroHeaders?.let {
                for ((key, value) in it) {
                    headers.putString(key, value)
                }
            }
            launchOptions.putString(
                "user",
                TPUtils.get(AppHolder.getCurrentActivity()?.get(), "USER_INFO_json", "")
            )
            launchOptions.putBundle("requestHeader", headers)
            return launchOptions
        }


        /**
         * 根据参数打开指定RN界面
         */
        fun goRNPageByParams(context: Context, bundle: Bundle) {
            // The entry is read from the key uagw_app_home_and_settings (default uagw_control) and
            // the component from device (default UAGWAPPDevice).
            val rnEntry = bundle.getString("uagw_app_home_and_settings", "uagw_control")
            val component = bundle.getString("device", "UAGWAPPDevice")
            // Only the exact entry uagw_app_home_and_settings selects Main; anything else,
            // including the default, is treated as a product device panel.
            val rnPackageType =
                if (rnEntry == "uagw_app_home_and_settings") RnPackageType.Main else RnPackageType.ProductDevicePanel
            val rnHelper = RnHelper2(context, rnEntry, component, bundle)
            rnHelper.setProductInfo(
                rnPackageType,
                bundle.getString("productID", ""),
                ""
            )
            rnHelper.goRNPage(true)
        }

        /**
         * Returns at once when notifications are enabled; a null app context skips that check.
         * Otherwise it shows the settings dialog at most once per 30-day window.
         */
        fun shouldShowNotifaction() {
            //1先看提示框是否开启了
            AppHolder.getAppContext()?.let {
                if (SettingUtils.isNotificationEnable(it)) {
                    return
                }
            }

            var lastRequestTime: Long = TPUtils.get(
                AppHolder.getCurrentActivity()?.get(),
                "notification_permission_time",
                0L
            )
            ULog.d("last time ${lastRequestTime}")
            val cruTime = System.currentTimeMillis()

            // The gap is in seconds against 2,592,000 (30 days). For example, a last request 10
            // days ago gives 864,000, so nothing happens. With no stored time, the default 0 makes
            // the gap huge and the first call qualifies.
            if ((cruTime - lastRequestTime) / 1000 > 30 * 24 * 60 * 60) {
                AppHolder.getCurrentActivity()?.get()?.let {
                    AppSettingUtils.showNotiDialog(it)
                }
                // The time is saved even when no activity was available to show the dialog, so
                // that window is still used up.
                TPUtils.put(
                    AppHolder.getAppContext(),
                    "notification_permission_time",
                    System.currentTimeMillis()
                )
            }
        }

        fun getUserInfoJson(): String {
            return TPUtils.get(AppHolder.getAppContext(), "USER_INFO_json", "")
        }

        /**
         * This key is the one getBaseRNLaunchOptions passes to RN as user.
         */
        fun saveUserInfoJson(context: Context, json: String?) {
            TPUtils.put(context, "USER_INFO_json", json)
        }
    }

    /**
     * Holds one host per module id so every caller of the same module shares a single host.
     */
    var mReactNativeHostMap: HashMap<String, ReactNativeHost> =
        HashMap<String, ReactNativeHost>()

    var userInfo: UserInfo? = null
    /**
     * The id comparison treats null and empty ids alike, and its result is only logged. The JSON
     * is stored under user_info, a separate key from USER_INFO_json. The in-memory userInfo is set
     * only by getUserInfo.
     */
    fun saveUserInfo(context: Context, info: UserInfo) {
        val userIDChanged =
            userInfo?.run {
                if (TextUtils.isEmpty(id)) "" else id
            } != info.run {
                if (TextUtils.isEmpty(id)) "" else id
            }
        ULog.d("userIdChanged:$userIDChanged")

        TPUtils.put(context, "user_info", GsonUtils.formatString(info))
    }

    /**
     * Re-reads user_info on every call and overwrites userInfo. When parsing yields null, it
     * substitutes a UserInfo of eight empty strings.
     */
    fun getUserInfo(context: Context): UserInfo? {
        var userjson = TPUtils.get(context, "user_info", "")
        userInfo = GsonUtils.getObject(userjson, UserInfo::class.java)
        if (null == userInfo) {
            userInfo = UserInfo("", "", "", "", "", "", "", "")
        }
        return userInfo
    }

    /**
     * 获取rn的host，此处使用map保存相同的host
     */
    fun getReactNativeHost(moduleId: String?): ReactNativeHost {
        // A null moduleId passes the lookup but throws at the !! when a new host has to be stored.
        var rnHost = mReactNativeHostMap[moduleId]
        if (null == rnHost) {
            rnHost =
                AppReactNativeHost(
                    ArouterHelper.getInstance().application,
                    moduleId
                )
            mReactNativeHostMap[moduleId!!] = rnHost
        }
        return rnHost
    }

    /**
     * Discards the cached host and immediately builds a fresh AppReactNativeHost, so later lookups
     * for this id get the new one.
     */
    fun resetReactNativeHost(moduleId: String?) {
        if (mReactNativeHostMap.containsKey(moduleId)) {
            mReactNativeHostMap.remove(moduleId)
        }
        getReactNativeHost(moduleId)
    }

    var currentProductID: String? = null
    var currentDeviceID: String? = null
}
