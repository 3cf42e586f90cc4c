/*
 * Serializable shared-device record; every argument must be passed, since none has a default.
 */
package cn.com.cynoro.ui.config.net.entity

import java.io.Serializable

/**
 * Plain class, not data class, so equality is by reference, not field values.
 */
class ReceivedShareDevice(
    var deviceIcon: String?,
    var deviceName: String?,
    var familyId: String?,
    var fromFamilyName: String?,
    var offLineRemind: Int?,
    var onLineState: Int?,
    var shareId: String?,
    var shareTo: String?,
    var userDeviceId: String?
) : Serializable
