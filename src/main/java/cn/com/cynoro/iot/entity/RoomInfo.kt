/*
 * Mutable room record holding a room name, its id and a family id, all nullable.
 */
package cn.com.cynoro.iot.entity

data class RoomInfo(var familyId: String?, var roomName: String?, var id: String?
)
