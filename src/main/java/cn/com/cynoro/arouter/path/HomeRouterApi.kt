/*
 * Route path strings for the home module: its service, a map selection page, the home fragment and
 * a current-place map page.
 */
package cn.com.cynoro.arouter.path

class HomeRouterApi {

    companion object {
        //首页组件服务
        const val CYNORO_HOME_SERVICE = "/cynoRoHome/HomeService"

        const val CYNORO_HOME_MAPSELECTACTIVITY = "/cynoRoHome/MapSelectActivity"

        const val CYNORO_HOME_FRAGMENT = "/cynoRoHome/HomeFragment"

        const val CYNORO_HOME_GOOGLEMAPCURRENTPLACEACTIVITY = "/cynoRoHome/GoogleMapCurrentPlaceActivity"
    }

}
