package cn.com.cynoro.ui.scene.entity

import java.io.Serializable

/**
 * 场景联动的列表
 */
data class SceneLinkInfo(
    var conditionAndOr: String?,
    var conditionDTOList: List<Any>?,
    var executeName: String?,
    var familyId: String?,
    var hotKey: Boolean?,
    var id: String?,
    var onOff: Int?,
    var recommendSceneId: String?,
    var showFirstPage: Boolean?,
    var showHomePage: Int?,
    var taskDTOList: List<Any>?,
    var templateTitle: String?,
    var bgUrl: String?,
    var textTheme: String?
):Serializable
