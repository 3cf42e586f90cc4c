package cn.com.cynoro.ui.scene.entity

import java.io.Serializable

/**
 * 推荐场景可以关联的设备列表，推荐场景列表
 */
data class RecommendSceneInfo(
    var deviceVoList: List<HomeDevice>?,
    var deviceShareVoList: List<HomeDevice>?,
    var recommendScene: Boolean?,
    var recommendSceneList: List<SceneLinkInfo>?
) : Serializable
