/*
 * Route path strings for the mine module's service and fragment, under /cynoRoMine.
 */
package cn.com.cynoro.arouter.path

/**
 * 我的模块路由表
 */
class MineRouterApi {

    companion object {
        //我的模块服务
        const val CYNORO_MINE_SERVICE = "/cynoRoMine/MineService"

        //我的页面
        const val CYNORO_MINE_FRAGMENT = "/cynoRoMine/MineFragment"
    }

}
