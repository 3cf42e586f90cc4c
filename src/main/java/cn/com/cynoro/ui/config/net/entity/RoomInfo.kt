/*
 * Room record whose nullable isChecked flag defaults to false and affects equality.
 */
package cn.com.cynoro.ui.config.net.entity

data class RoomInfo(var familyId: String?, var roomName: String?, var id: String?, var isChecked: Boolean? = false)
