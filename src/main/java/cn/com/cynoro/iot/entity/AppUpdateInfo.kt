package cn.com.cynoro.iot.entity

/**
 * app 升级信息
 * updateType 0弹窗可以取消，1弹窗提示必须升级
 */
data class AppUpdateInfo(
    var updateType: Int = 0,
    var fileLength: Long = 0L,
    var versionName: String = "",
    var content: String? = null,
    var fileUrl: String? = null,
    var fileMd5Url: String? = null
)
