/*
 * Sets up app-wide services in two phases around a single process-wide MainApplication reference.
 * onCreate stores the instance first, then prepares the router, the home and network-config module
 * services, the Retrofit/OkHttp client, the React Native HTTP client factory and a global RxJava
 * error handler. initSdk is a separate public phase that adds logging, crash reporting,
 * connectivity and Wi-Fi listeners, native library loading and image defaults, and starts push and
 * share only when the privacy flag and a stored token are present. Network and Wi-Fi events are
 * passed on to ICynoRoService instances that the router resolves by path.
 */
package cn.com.cynoro.iot

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.business.websocket.DeviceStatusManger
import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.imageloader.core.ImageOptions
import cn.com.cynoro.iot.constants.TPConstants
import cn.com.cynoro.iot.entity.UserInfo
import cn.com.cynoro.iot.network.BaseParamsInterceptor
import cn.com.cynoro.iot.network.BaseUrlInterceptor
import cn.com.cynoro.iot.network.FormToJsonRequestInterceptor
import cn.com.cynoro.iot.utils.CrashCollectHandler
import cn.com.cynoro.log.ULog
import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.network.config.OkHttpConfig
import cn.com.cynoro.network.gson.GsonAdapter
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.tool.component.AppHolder
import cn.com.cynoro.tool.component.base.CynoRoApplication
import cn.com.cynoro.tool.utils.ConfigUtil
import cn.jiguang.share.android.api.JShareInterface
import cn.jiguang.share.android.api.PlatformConfig
import cn.jpush.android.api.JPushInterface

import com.facebook.react.modules.network.OkHttpClientFactory
import com.facebook.react.modules.network.OkHttpClientProvider
import com.facebook.soloader.SoLoader
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.rxjava3.plugins.RxJavaPlugins

import java.io.InputStream

import okhttp3.OkHttpClient

import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class MainApplication : CynoRoApplication() {

    companion object {
        /**
         * Set in onCreate before any other setup, because getUserInfo and the listeners read it
         * instead of holding a Context.
         */
        var instance: MainApplication? = null
            private set
        /**
         * Cached after the first read, so later writes to the "user_info" preference are not seen
         * here.
         */
        private var userInfo: UserInfo? = null

        /**
         * Reads the JSON stored under "user_info" and parses it into UserInfo. If nothing is
         * stored or parsing yields null, it caches a UserInfo with eight empty strings. After the
         * first call the result is therefore non-null, and an empty token marks a signed-out user.
         */
        fun getUserInfo(): UserInfo? {
            if (userInfo == null) {
                userInfo =
                    GsonUtils.getObject(
                        TPUtils.get(
                            instance,
                            "user_info",
                            ""
                        ), UserInfo::class.java
                    )

            }
            if (userInfo == null)
                userInfo = UserInfo("", "", "", "", "", "", "", "")
            return userInfo
        }

    }

    /**
     * The order matters: instance must exist before anything that reads it, and the router must be
     * initialised before setModuleContext builds services through it.
     */
    override fun onCreate() {
        super.onCreate()
        instance = this
        initCynoRoArouter()
        setModuleContext()
        initCynoroNet()
        initRNOkHttpClient()
        setRxJavaErrorHandler()
    }

    /**
     * Resolves the home and network-config services by path and hands each this Application. The
     * same paths are resolved again later to deliver network and Wi-Fi events.
     */
    private fun setModuleContext() {
        ArouterHelper.getInstance()
            .buildService(this, "/cynoRoHome/HomeService")
            .let { it as ICynoRoService }
            .apply { init(this@MainApplication) }

        ArouterHelper.getInstance()
            .buildService(this, "/cynoRoDevice/ConfigNetService")
            .let { it as ICynoRoService }
            .apply { init(this@MainApplication) }
    }

    private fun initCynoRoArouter() {
        ArouterHelper.getInstance().init(this, false)
    }

    /**
     * Throws NullPointerException if AppHolder has no current activity reference or that activity
     * has already been collected.
     */
    fun currentActivity(): Activity = AppHolder.getCurrentActivity()!!.get()!!

    private fun initCynoRoToolLog() {
        ULog.Builder()
            .initCynoRoLog(this, false, false)
    }

    /**
     * 初始化网络请求
     */
    private fun initCynoroNet() {
        // Configures the shared client with RxJava3 call adapters, scalar and Gson converters, the
        // base URL from ConfigUtil and the OkHttpClient built below.
        CynoroNetClient.getInstance().init(this).config()
            .setCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .setConverterFactory(
                ScalarsConverterFactory.create(),
                GsonConverterFactory.create(GsonAdapter.buildGson())
            )
            .setBaseUrl(ConfigUtil.getBaseUrl())
            .setOkClient(createOkHttp())
    }

    /**
     * Adds three interceptors in this order (base URL, common params, form-to-JSON) and sets read,
     * write and connect timeouts of 60. The raw resource streams are closed in finally. If any
     * step throws, the exception is swallowed and the !! on return throws NullPointerException
     * instead.
     */
    private fun createOkHttp(): OkHttpClient {
        var clientCertStream: InputStream? = null
        var serverCertStream: InputStream? = null
        var okHttpClient: OkHttpClient? = null
        try {
            serverCertStream = resources
                .openRawResource(R.raw.server)
            clientCertStream = resources.openRawResource(R.raw.client)
            val ok = OkHttpConfig.Builder(this)
                .setAddInterceptor(
                    BaseUrlInterceptor(),
                    BaseParamsInterceptor(),
                    FormToJsonRequestInterceptor()
                )
                .setReadTimeout(60L)
                .setWriteTimeout(60L)
                .setConnectTimeout(60L)
                .setDebug(false)
            okHttpClient = ok.build()
        } catch (e: Exception) {
            serverCertStream?.close()
            clientCertStream?.close()
        } finally {
            serverCertStream?.close()
            clientCertStream?.close()
        }
        return okHttpClient!!
    }


    /**
     * JPush分享的初始化，各平台的 key 在此处配置
     */
    fun initShare() {
        // The WeChat credentials come from ConfigUtil, and the Facebook display name comes from
        // the app_name string resource.
        val config = PlatformConfig()
            .setWechat(ConfigUtil.getWechatAppId(), ConfigUtil.getWechatAppSecret())
            .setFacebook("YOUR_FACEBOOK_APP_ID", getString(R.string.app_name))
            .setTwitter(
                "YOUR_TWITTER_CONSUMER_KEY",
                "YOUR_TWITTER_CONSUMER_SECRET"
            )
        JShareInterface.init(this, config)
    }


    /**
     * Called only from initSdk and only after the privacy and token check passes.
     */
    fun initPush() {
        JPushInterface.setDebugMode(true)  // 设置开启日志,发布时请关闭日志
        JPushInterface.init(this) // 初始化 JPush
    }

    /**
     * Each React Native networking client is built from React Native's default builder, so it does
     * not carry the interceptors or timeouts from createOkHttp.
     */
    private fun initRNOkHttpClient() {
        OkHttpClientProvider.setOkHttpClientFactory(object : OkHttpClientFactory {
            override fun createNewNetworkModuleClient(): OkHttpClient = OkHttpClientProvider.createClientBuilder().build()
        })
    }

    /**
     * Errors RxJava cannot deliver to a subscriber are sent here to be printed and logged. Without
     * a handler, RxJava rethrows them and the thread crashes.
     */
    private fun setRxJavaErrorHandler() {
        RxJavaPlugins.setErrorHandler { throwable: Throwable ->
            throwable.printStackTrace()
            ULog.d("MainApplication-rxjava", "MainApplication setRxJavaErrorHandler " + throwable.message)
        }

    }

    /**
     * Listens for the CONNECTIVITY_CHANGE action by string. Registration happens only through
     * initSdk.
     */
    private fun initWifiChangedListener() {
        val filter = IntentFilter()
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        registerReceiver(mWifiChangedReceiver, filter)
    }

    private fun initWifiStateListener() {
        val filter = IntentFilter()
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        registerReceiver(mWifiStatusReceiver, filter)
    }

    /**
     * On API 24 and above the callback follows the system default network. Below that it fires for
     * any network with internet capability, so onLost for one network can arrive while another is
     * still up.
     */
    private fun initNetworkListener() {
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        } else {
            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            connectivityManager.registerNetworkCallback(request, networkCallback)
        }
    }

    private fun initCynoRoImageLoader() {
        // The shared DEFAULT object is changed in place and then assigned back, so both
        // placeholder and error images fall back to the default app icon everywhere.
        val drawableOptions = ImageOptions.DrawableOptions.DEFAULT.apply {
            placeHolderResId = R.mipmap.app_icon_default
            errorResId = R.mipmap.app_icon_default
        }
        ImageOptions.DrawableOptions.DEFAULT = drawableOptions
    }

    /**
     * 初始化Bugly错误收集工具
     */
    private fun initCashReport() {
        // 参数3：SDK调试模式开启true，要关闭false
        CrashReport.initCrashReport(
            applicationContext,
            ConfigUtil.getBuglyAppID(),
            true
        )
        // Runs after Bugly so both crash handlers are set up in the same call.
        CrashCollectHandler().init(this)
    }

    /**
     * Must run after onCreate, because it reads instance and resolves services through the already
     * initialised router. Each call registers the receivers and network callback again.
     */
    fun initSdk() {
        initCynoRoToolLog()
        initCashReport()
        initNetworkListener()//网络变化监听
        initWifiStateListener()//wifi状态监听
        initWifiChangedListener()//wifi连接变化监听
        // Loads native libraries for React Native. The false flag turns off native exopackage
        // loading.
        SoLoader.init(this, false)
        initCynoRoImageLoader()

        // Both conditions must hold: the stored privacy flag (default false) and a non-empty
        // token. For example, a first launch with nothing stored skips push and share.
        if (TPUtils.get(instance, TPConstants.currentPrivacy, false)
            && !getUserInfo()?.token.isNullOrEmpty()
        ) {
            initPush()
            initShare()
        }

        // Connection settings for device-status tracking all come from ConfigUtil.
        DeviceStatusManger.getInstance().init(
            ConfigUtil.getClientId(),
            ConfigUtil.getOpenUrl(),
            ConfigUtil.getBaseWsUrl(),
            ConfigUtil.getSecurityId()
        )

        ULog.d("token: ${getUserInfo()!!.token}")
    }

    /**
     * Reports true on onAvailable and false on onLost to the home service, resolving the service
     * again for each event.
     */
    var networkCallback = object :
        ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            ULog.d("network onAvailable")
            ArouterHelper.getInstance()
                .buildService(instance, "/cynoRoHome/HomeService")
                .let { it as ICynoRoService }.onNetworkChangedEvent(true)
        }

        override fun onLost(network: Network) {
            ULog.d("network onLost")
            ArouterHelper.getInstance()
                .buildService(instance, "/cynoRoHome/HomeService")
                .let { it as ICynoRoService }.onNetworkChangedEvent(false)
        }
    }

    /**
     * Forwards the raw Wi-Fi state integer to the network-config service. If the extra is missing,
     * WIFI_STATE_UNKNOWN is sent.
     */
    private val mWifiStatusReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (WifiManager.WIFI_STATE_CHANGED_ACTION == action) {
                val wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)
                ArouterHelper.getInstance()
                    .buildService(context, "/cynoRoDevice/ConfigNetService")
                    .let { it as ICynoRoService }
                    .onWifiStateChanged(wifiState)
            }
        }
    }

    /**
     * Every connectivity broadcast triggers wifiChangedEvent, with no check of what changed.
     */
    private val mWifiChangedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            ULog.d("onReceive registerWifiChangedReceiver")
            val connectivityManager =
                getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.activeNetworkInfo
            ArouterHelper.getInstance()
                .buildService(context, "/cynoRoDevice/ConfigNetService")
                .let { it as ICynoRoService }
                .wifiChangedEvent()
        }
    }
}
