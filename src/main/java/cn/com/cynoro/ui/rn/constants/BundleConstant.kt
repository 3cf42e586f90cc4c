/*
 * Single bundle key name for the scene type.
 */
package cn.com.cynoro.ui.rn.constants

object BundleConstant {
    const val SCENE_TYPE = "sceneType"
}
