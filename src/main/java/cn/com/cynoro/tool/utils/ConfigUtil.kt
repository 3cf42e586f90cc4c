/*
 * Reads assets/cynoro_config.json once, on first access, into a JSONObject. String getters return
 * an empty string when their key is missing. isDebug, isDevEnv and isTestEnv derive from the
 * isDebug and env keys.
 */
package cn.com.cynoro.tool.utils

import cn.com.cynoro.tool.component.AppHolder
import org.json.JSONObject

/**
 * 环境配置：从随应用发布的 assets/cynoro_config.json 读取（字段同 ConfigInfo）
 */
class ConfigUtil {
    companion object {
        const val CONFIG_FILE = "cynoro_config.json"

        private val config: JSONObject by lazy {
            // Needs AppHolder.init to have run first, or the !! throws. A missing asset or
            // malformed JSON throws on first access. Kotlin's lazy does not cache the exception,
            // so the next access tries again.
            JSONObject(AppHolder.getAppContext()!!.assets.open(CONFIG_FILE).bufferedReader().use { it.readText() })
        }

        /**
         * A missing key gives an empty string, never null.
         */
        private fun value(key: String): String = config.optString(key, "")

        fun getBaseUrl() = value("baseUrl")
        fun getBaseWsUrl() = value("baseWsUrl")
        fun getOpenUrl() = value("openUrl")
        fun getRnOpenUrl() = value("rnOpenUrl")
        fun getRnBaseUrl() = value("rnBaseUrl")
        fun getClientId() = value("clientId")
        fun getSecurityId() = value("securityId")
        fun getBuglyAppID() = value("buglyAppID")
        fun getWechatAppId() = value("wechatAppId")
        fun getWechatAppSecret() = value("wechatAppSecret")
        /**
         * No separator is inserted, so baseHUrl's value and relativeUrl are joined exactly as they
         * are.
         */
        fun getBaseH5Url(relativeUrl: String) = value("baseH5Url") + relativeUrl
        fun isDebug() = config.optBoolean("isDebug", false)
        /**
         * env is compared exactly. Any other value, or a missing key, makes both environment
         * checks false.
         */
        fun isDevEnv() = value("env") == "dev"
        fun isTestEnv() = value("env") == "test"

        /** 设备等固定地址的配置项（如 AirKiss 广播地址、热点设备地址） */
        fun getSetting(key: String, default: String) = config.optString(key, default)

        val sceneBaseUrl: String
            get() = value("sceneBaseUrl")
    }
}
