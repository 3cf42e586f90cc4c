package cn.com.cynoro.iot.entity

/**
 * rn 模块升级信息
 * fileUrl 包下载地址，versionName 版本号，type 包类型
 */
data class RnUpdateInfo(
    var fileUrl: String? = null,
    var versionName: String? = null,
    var type: Int = 0
)
