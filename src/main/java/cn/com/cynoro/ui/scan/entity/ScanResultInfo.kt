package cn.com.cynoro.ui.scan.entity

/**
 * 扫码结果（二维码内容为 json）：{"productId": "...", "type": 1}
 * type 见 ScanResultType
 */
data class ScanResultInfo(
    var productId: String? = null,
    var type: Int? = null
)
