/*
 * Serializable family share grouping received devices; serialization needs a serializable list.
 */
package cn.com.cynoro.ui.config.net.entity

import java.io.Serializable

class ReceivedShareFamily(
    var id: String?,
    var fromFamilyName: String?,
    var deviceShareVoList: List<ReceivedShareDevice>?,
    var familyId: String?,
    var remarks: String?,
    var fromShare: String?
) : Serializable
