/*
 * Route path strings for the login module: its service and the login, country selection, register
 * and combined login/register pages, all under the /cynoRoLogin first segment.
 */
package cn.com.cynoro.arouter.path

/**
 * 所有路由路径都以‘/’为首 且Fragment和Activity需在名字间间隔UaScent即'/cynoRoApplication/fragment1'
 */
class LoginRouterApi {

    companion object {
        //登录组件服务
        const val CYNORO_LOGIN_SERVICE = "/cynoRoLogin/LoginService"

        //登录页面
        const val CYNORO_LOGIN_LOGINACTIVITY = "/cynoRoLogin/LoginActivity"

        //选择国家页面
        const val CYNORO_LOGIN_COUNTRYSELECTACTIVITY = "/cynoRoLogin/CountrySelectActivity"

        //注册页面
        const val CYNORO_LOGIN_REGISTERACTIVITY = "/cynoRoLogin/RegisterActivity"

        //登录注册页面
        const val CYNORO_LOGIN_LOGINREGISTERACTIVITY = "/cynoRoLogin/LoginRegisterActivity"
    }

}
