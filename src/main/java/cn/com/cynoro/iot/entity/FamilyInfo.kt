/*
 * Mutable family record that carries its room list; every field is nullable but has no default, so
 * each one must be passed.
 */
package cn.com.cynoro.iot.entity

data class FamilyInfo(
    var familyName: String?,
    var familyAddress: String?,
    var id: String?,
    var userId: String?,
    var roomVoList: MutableList<RoomInfo>?,
    var city: String?,
    var latitude: String?,
    var longitude: String?,
    var roleId: String?
)
