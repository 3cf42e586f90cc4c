package cn.com.cynoro.ui.scene.entity

/**
 * 房间的Bean类
 */
data class RoomInfo(
    var familyId: String?,
    var roomName: String?,
    var id: String?
)
