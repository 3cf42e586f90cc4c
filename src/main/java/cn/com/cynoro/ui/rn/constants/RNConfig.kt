/*
 * Names the RN bundle files, module ids and component names, and derives the on-disk root for
 * downloaded bundles. That root is built once, when the companion is first initialized, from the
 * app's files directory, the host service's environment name and RN_DIR, so bundles for different
 * environments are kept apart.
 */
package cn.com.cynoro.ui.rn.constants

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.tool.component.AppHolder
import java.io.File
import java.util.Locale

class RNConfig {
    companion object {
        /*bundle自定义名称*/
        const val BUNDLE_DIR: String = "bundle"
        const val TEMP_NAME: String = "temp.zip"

        /*本地bundle的模块名称*/
        const val MAIN_MODULE_ID: String = "uagw_app_home_and_settings"
        const val SCENE_MODULE_ID: String = "uagw_app_smart_and_scene"
        const val CONTROL_PANEL_MODULE_ID: String = "uagw_control"
        const val H5_HOME: String = "index.html"

        //控制面板
        const val COMPONENT_CONTROL_PANEL: String = "UAGWAPPDevice"
        const val COMPONENT_SETTING: String = "setting"
        const val COMPONENT_USER: String = "user"
        const val COMPONENT_DEVICE_DETAIL: String = "device"
        const val COMPONENT_ROOM_MANAGE: String = "roomInfo"
        const val COMPONENT_FAMILY: String = "family"
        const val COMPONENT_VOICE_ASSISTANT: String = "add"
        const val COMPONENT_SCENE: String = "scene"
        const val COMPONENT_MESSAGE: String = "message"

        //版本号名称
        const val VERSION_NAME: String = "version.txt"
        const val ASSET_BUNDLE_VERSION: String = "bundleVersion.txt"

        //模块对应的bean
        const val PANEL_MODULE_BEAN: String = "homeEntity"
        /**
         * Maps a module id to its packaged zip, for example uagw_control gives uagw_control.zip.
         */
        fun getAssetBundleFileName(moduleId: String): String {
            return "$moduleId.zip"
        }

        const val RN_DIR: String = "app_rn"
        /**
         * Needs AppHolder's context set before first use, or the !! throws; a null or
         * non-ICynoRoService service makes the cast fail, and a null environment name becomes the
         * path segment null.
         */
        val RN_PATH: String =
            AppHolder.getAppContext()!!.filesDir.absolutePath + File.separator + (ArouterHelper.getInstance()
                .buildService(
                    AppHolder.getAppContext(),
                    "/cynoRoHost/CynoRoHostService"
                ) as ICynoRoService).getSERVICE_ENV()
                ?.lowercase(Locale.ROOT) + File.separator + RN_DIR
    }
}
