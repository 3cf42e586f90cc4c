/*
 * Opens the Alexa app through an app-to-app link when the installed Alexa app supports it, and
 * otherwise loads a fallback web URL in the in-app web view. It also reads the saved user info
 * from local storage into a lazily created shared instance.
 */
package cn.com.cynoro.ui.alexa.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.ui.alexa.entity.UserInfo

class AlexaHelper {

    /**
     * Overwritten on every getUserInfo call, so it holds whatever was parsed last.
     */
    var userInfo: UserInfo? = null

    companion object {
        /**
         * Created on first access, with synchronized initialization, so every caller shares one
         * object and its cached userInfo.
         */
        val instance: AlexaHelper by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { AlexaHelper() }

        fun openAlexaAppToAppUrl(context: Context, alexaAppUrl: String, lwaFallbackUrl:String) {
            if (AlexaAppUtil.doesAlexaAppSupportAppToApp(context)) {
                alexaAppSupportAppToApp(context, alexaAppUrl)
            } else {
                // Fallback path: the web view route reads the URL from the "extra_web_url" bundle
                // key.
                val bundle = Bundle()
                bundle.putString("extra_web_url", lwaFallbackUrl)
                ArouterHelper.getInstance().build(context, "/cynoRoHost/BaseWebViewActivity", bundle)
            }
        }

        fun alexaAppSupportAppToApp(context: Context, alexaAppUrl: String) {
            context.startActivity(getAppToAppIntent(alexaAppUrl))
        }

        private fun getAppToAppIntent(appToAppUrl: String?): Intent {
            return Intent(Intent.ACTION_VIEW, Uri.parse(appToAppUrl))
        }
    }

    fun getUserInfo(context: Context): UserInfo? {
        // Reads the "user_info" entry, defaulting to an empty string when nothing is stored, and
        // parses it as JSON into UserInfo.
        userInfo = GsonUtils.getObject(TPUtils.get(context, "user_info", ""), UserInfo::class.java)
        if (userInfo == null)
            // A placeholder with eight empty fields replaces a failed or missing parse, so callers
            // get empty values instead of null.
            userInfo = UserInfo("", "", "", "", "", "", "", "")
        return userInfo
    }
}
