/*
 * Holds one scene record as nullable mutable fields; Java serialization of an instance succeeds
 * only if the untyped elements of the condition and task lists are serializable too.
 */
package cn.com.cynoro.ui.home.entity

import java.io.Serializable

data class SceneLinkInfo(
    var conditionAndOr: String?,
    var conditionDTOList: List<Any?>?,
    var executeName: String?,
    var familyId: String?,
    var hotKey: Boolean?,
    var id: String?,
    var onOff: Int?,
    var recommendSceneId: String?,
    var showFirstPage: Boolean?,
    var showHomePage: Int?,
    var taskDTOList: List<Any?>?,
    var templateTitle: String?,
    var bgUrl: String?,
    var textTheme: String?
) : Serializable
