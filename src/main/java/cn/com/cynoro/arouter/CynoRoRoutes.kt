/*
 * Registers the app's ARouter routes at runtime rather than through annotation-generated tables.
 * registerBuiltIns must run before ARouter.init and feeds ARouter's own root and provider tables
 * to LogisticsCenter by reflection. registerRoutes must run after init. It groups the routes map
 * by the path segment after the first slash, adds each group, resolves each class by name and
 * picks the route type from that class. Classes absent from the build are logged and left out, so
 * a path can sit in the map without being navigable.
 */
package cn.com.cynoro.arouter

import android.app.Activity
import androidx.fragment.app.Fragment
import cn.com.cynoro.arouter.path.*
import cn.com.cynoro.log.ULog
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.launcher.ARouter

/**
 * 应用的路由表。类上没有 @Route，也没有注解处理器生成的路由表，启动时用 ARouter 的 addRouteGroup 注册；
 * ARouter 自带的表（拦截器、自动注入服务）像 arouter-register 插件那样在 ARouter.init 之前注册。
 */
object CynoRoRoutes {

    /**
     * Maps each route path to a fully qualified class name, so this object holds no reference to
     * those classes. Every path must contain a slash, because registerRoutes takes the group from
     * the segment after the first one.
     */
    private val routes = mapOf(
        CynoRoHostRouterApi.CYNORO_HOST_APPLICATION_SERVICEE to "cn.com.cynoro.iot.serviceImpl.CynoRoHostService",
        CynoRoHostRouterApi.CYNORO_HOST_MAINACTIVITY to "cn.com.cynoro.iot.page.main.activity.MainActivity",
        CynoRoHostRouterApi.CYNORO_HOST_BASEWEBVIEWACTIVITY to "cn.com.cynoro.iot.base.BaseWebViewActivity",
        CynoRoHostRouterApi.CYNORO_HOST_CONTROL_ACTIVITY to "cn.com.cynoro.iot.h5.H5ControlPanelActivity",
        RNRouterApi.CYNORO_RN_SERVICE to "cn.com.cynoro.ui.rn.serviceImpl.RnUsacentService",
        HomeRouterApi.CYNORO_HOME_SERVICE to "cn.com.cynoro.ui.home.serviceImpl.HomeService",
        HomeRouterApi.CYNORO_HOME_FRAGMENT to "cn.com.cynoro.ui.home.fragment.HomeFragment",
        HomeRouterApi.CYNORO_HOME_MAPSELECTACTIVITY to "cn.com.cynoro.ui.home.activity.MapSelectActivity",
        DeviceRouterApi.CYNORO_DEVICE_CONFIGNET_SERVICE to "cn.com.cynoro.ui.config.net.serviceImpl.ConfigNetService",
        DeviceRouterApi.CYNORO_DEVICE_FINDDEVICEHOMEACTIVITY to "cn.com.cynoro.ui.config.net.activity.FindDeviceHomeActivity",
        DeviceRouterApi.CYNORO_DEVICE_FINDZIGBEEDEVICESACTIVITY to "cn.com.cynoro.ui.config.net.activity.FindZigBeeDevicesActivity",
        DeviceRouterApi.CYNORO_DEVICE_ALLFOUNDDEVICESACTIVITY to "cn.com.cynoro.ui.config.net.activity.AllFoundDevicesActivity",
        DeviceRouterApi.CYNORO_DEVICE_DEVICEMANAGEACTIVITY to "cn.com.cynoro.ui.config.net.activity.DeviceManageActivity",
        DeviceRouterApi.CYNORO_DEVICE_MANUALADDWIFIINPUTACTIVITY to "cn.com.cynoro.ui.config.net.activity.ManualAddWifiInputActivity",
        DeviceRouterApi.CYNORO_DEVICE_RECEIVEDSHAREDEVICEACTIVITY to "cn.com.cynoro.ui.config.net.activity.ReceivedShareDeviceActivity",
        LoginRouterApi.CYNORO_LOGIN_SERVICE to "cn.com.cynoro.ui.login.serviceImpl.LoginService",
        LoginRouterApi.CYNORO_LOGIN_LOGINACTIVITY to "cn.com.cynoro.ui.login.activity.LoginActivity",
        LoginRouterApi.CYNORO_LOGIN_COUNTRYSELECTACTIVITY to "cn.com.cynoro.ui.login.activity.CountrySelectActivity",
        LoginRouterApi.CYNORO_LOGIN_REGISTERACTIVITY to "cn.com.cynoro.ui.login.activity.RegisterActivity",
        LoginRouterApi.CYNORO_LOGIN_LOGINREGISTERACTIVITY to "cn.com.cynoro.ui.login.activity.LoginRegisterActivity",
        MineRouterApi.CYNORO_MINE_SERVICE to "cn.com.cynoro.ui.me.serviceImpl.MineService",
        MineRouterApi.CYNORO_MINE_FRAGMENT to "cn.com.cynoro.ui.me.fragment.MineFragment",
        SceneRouterApi.CYNORO_SCENE_SERVICE to "cn.com.cynoro.ui.scene.serviceImpl.SceneService",
        SceneRouterApi.CYNORO_SCENE_SMART_FRAGMENT to "cn.com.cynoro.ui.scene.fragment.SmartFragment",
        ScanRouterApi.CYNORO_SCAN_SCANACTIVITY to "cn.com.cynoro.ui.scan.ScanActivity",
        AlexaRouterApi.CYNORO_ALEXA_ALEXALINKRESULTACTIVITY to "cn.com.cynoro.ui.alexa.activity.AlexaLinkResultActivity",
    )

    /** ARouter.init 之前调用 */
    fun registerBuiltIns() {
        // register is not public, so it is fetched by reflection and made accessible. It is then
        // invoked as a static method, with a null receiver.
        val register = LogisticsCenter::class.java.getDeclaredMethod("register", String::class.java)
        register.isAccessible = true
        for (kind in listOf("Root", "Providers")) {
            // The escaped dollars give class names such as
            // com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi and the matching
            // Providers name.
            register.invoke(null, "com.alibaba.android.arouter.routes.ARouter\$\$$kind\$\$arouterapi")
        }
    }

    /** ARouter.init 之后调用：按分组注册本应用的路由（未编入的类跳过） */
    fun registerRoutes() {
        // For a path like /home/main, split gives ["", "home", "main"], so index 1 is the group
        // "home". Each group goes to ARouter as one IRouteGroup whose paths all share that group.
        // A path with no slash throws here.
        routes.entries.groupBy { it.key.split("/")[1] }.forEach { (group, entries) ->
            ARouter.getInstance().addRouteGroup(IRouteGroup { atlas ->
                for ((path, className) in entries) {
                    // A missing class skips only that route; continue moves on to the next entry
                    // of the same group.
                    val cls = try { Class.forName(className) } catch (e: ClassNotFoundException) {
                        ULog.w("route $path: $className not in this build"); continue
                    }
                    // Activity subclasses become ACTIVITY routes and androidx Fragment subclasses
                    // become FRAGMENT routes. Every other class is registered as a PROVIDER.
                    val type = when {
                        Activity::class.java.isAssignableFrom(cls) -> RouteType.ACTIVITY
                        Fragment::class.java.isAssignableFrom(cls) -> RouteType.FRAGMENT
                        else -> RouteType.PROVIDER
                    }
                    // Passes no parameter types, with -1 for priority and Int.MIN_VALUE for
                    // extras. These are the defaults of a @Route annotation that sets neither.
                    atlas[path] = RouteMeta.build(type, cls, path, group, null, -1, Int.MIN_VALUE)
                }
            })
        }
    }
}
