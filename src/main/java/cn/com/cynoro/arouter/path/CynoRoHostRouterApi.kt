/*
 * Route path strings for the host application's service, main page, web view page and control
 * page, each a compile-time constant in the companion object.
 */
package cn.com.cynoro.arouter.path

class CynoRoHostRouterApi {

    companion object {
        //手机宿主程序服务
        const val CYNORO_HOST_APPLICATION_SERVICEE: String = "/cynoRoHost/CynoRoHostService"

        const val CYNORO_HOST_MAINACTIVITY = "/cynoRoHost/MainActivity"

        const val CYNORO_HOST_BASEWEBVIEWACTIVITY = "/cynoRoHost/BaseWebViewActivity"

        const val CYNORO_HOST_CONTROL_ACTIVITY = "/uaScentHost/H5ControlActivity"
    }

}
