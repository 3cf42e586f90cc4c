/*
 * Holds a device's family, room, product and icon details as a Java-serializable record.
 */
package cn.com.cynoro.ui.config.net.entity

import java.io.Serializable

/**
 * The rooms list and checkRoomIndex are transient, so Java serialization drops them and a
 * deserialized copy has them null, not -1.
 */
data class AddZigBeeDeviceSuceess(
    var id: String?,
    var familyId: String?,
    var roomId: String?,
    var roomName: String?,
    var deviceId: String?,
    var deviceName: String?,
    var productId: String?,
    var productName: String?,
    var deviceIcon: String?,
    @Transient var rooms: MutableList<RoomInfo>?,
    @Transient var checkRoomIndex: Int? = -1
) : Serializable
