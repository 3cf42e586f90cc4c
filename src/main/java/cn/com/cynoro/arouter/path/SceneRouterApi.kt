/*
 * Route path strings for the scene module's service and smart fragment.
 */
package cn.com.cynoro.arouter.path

/**
 * 场景模块路由表
 */
class SceneRouterApi {

    companion object {
        //场景组件
        const val CYNORO_SCENE_SERVICE = "/cynoRoScene/SceneService"

        const val CYNORO_SCENE_SMART_FRAGMENT = "/cynoRoScene/SmartFragment"
    }

}
