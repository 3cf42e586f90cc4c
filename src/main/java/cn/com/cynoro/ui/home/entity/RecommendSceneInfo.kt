/*
 * Serializable bundle of two device lists, a flag and scene links; Java serialization succeeds
 * only if the list elements are serializable.
 */
package cn.com.cynoro.ui.home.entity

import java.io.Serializable

data class RecommendSceneInfo(
    var deviceVoList: List<HomeDevice>,
    var deviceShareVoList: List<HomeDevice>,
    var recommendScene: Boolean,
    var recommendSceneList: List<SceneLinkInfo>
) : Serializable
