/*
 * Holds one manual scene record in nullable mutable fields; unlike SceneLinkInfo it is not
 * Serializable, and its condition and task lists carry untyped elements.
 */
package cn.com.cynoro.ui.home.entity

data class SmartManualItem(
    var action: String?,
    var createTime: String?,
    var executeName: String?,
    var familyId: String?,
    var id: String?,
    var showHomePage: Int?,
    var taskCount: Int?,
    var originJson: String?,
    var sceneType: String?,
    var taskDTOList: List<Any?>?,
    var templateTitle: String?,
    var recommendSceneId: String?,
    var conditionDTOList: List<Any?>?,
    var showFirstPage: Boolean?,
    var hotKey: Boolean?
)
