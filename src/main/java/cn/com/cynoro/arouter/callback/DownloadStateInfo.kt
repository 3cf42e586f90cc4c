package cn.com.cynoro.arouter.callback

/**
 * @param productId 产品的id
 * @param deviceId 设备的id
 * @param state 下载状态
 */
data class DownloadStateInfo(var productId: String, var deviceId: String, var state: PanelDownloadState)
