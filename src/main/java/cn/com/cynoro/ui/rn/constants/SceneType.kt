/*
 * Integer codes for the three scene kinds, starting at 1.
 */
package cn.com.cynoro.ui.rn.constants

object SceneType {
     const val SCENE_TYPE_1: Int = 1//翻新
     const val SCENE_TYPE_2: Int = 2//智能
     const val SCENE_TYPE_3: Int = 3//一键执行

}
