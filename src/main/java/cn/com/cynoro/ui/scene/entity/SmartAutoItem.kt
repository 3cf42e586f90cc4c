package cn.com.cynoro.ui.scene.entity

/**
 * 获取到的自动场景数据
 *
 */
data class SmartAutoItem
    (var action: String?, var condition: String?, var createTime: String?, var executeName: String?, var familyId: String?,
     var id: String?, var onOff: Int?,
     var conditionIconList: MutableList<String>?, var taskIconList: MutableList<String>?,
     var recommendSceneId: String?,
     var taskDTOList: List<Any>?, var conditionDTOList: List<Any>?,
     var originJson:String?, var showFirstPage: Boolean?, var conditionAndOr:String?)
