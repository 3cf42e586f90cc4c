/*
 * Device status that Gson can fill; every field is nullable and defaults to null.
 */
package cn.com.cynoro.ui.config.net.ble.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DeviceAttrStatusInfo(
    var onlinestate: Int? = null,
    var powerstate: Int? = null,
    @SerializedName("Bright") var bright: Int? = null, @SerializedName("Scene") var scene: Int? = null, @SerializedName("SceneClolor") var sceneClolor: String? = null
) : Serializable
