/*
 * Plain data class, not Serializable, holding nullable family id, room name and id.
 */
package cn.com.cynoro.ui.home.entity

data class RoomInfo(
    var familyId: String?,
    var roomName: String?,
    var id: String?
)
