/*
 * Holds one ZigBee device's properties plus a room list and selected index. Every field is
 * nullable, mutable and has a default, so an instance can be built with any subset of values.
 */
package cn.com.cynoro.ui.config.net.entity

import java.io.Serializable

/**
 * Java serialization skips rooms and checkRoomIndex because they are transient. A deserialized
 * copy therefore has both null, not -1, since constructor defaults don't run during
 * deserialization.
 */
data class ZigBeePropertiesInfo(
    var photoUrl: String? = null,
    var productId: String? = null,
    var deviceId: String? = null,
    var deviceName: String? = null,
    var productName: String? = null,
    var mac: String? = null,
    var gatewayStatus: Int? = null,
    var id: String? = null,
    var roomId: String? = null,
    var roomName: String? = null,
    @Transient
    var rooms: List<RoomInfo>? = null,
    @Transient
    var checkRoomIndex: Int? = -1
):Serializable
