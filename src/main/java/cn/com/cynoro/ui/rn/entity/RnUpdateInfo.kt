package cn.com.cynoro.ui.rn.entity

/**
 * rn 模块升级信息
 * fileUrl 包下载地址，versionName 版本号，type 包类型，fileSign 包的 MD5（服务器给出时）
 */
data class RnUpdateInfo(
    var fileUrl: String? = null,
    var versionName: String? = null,
    var type: Int = 0,
    var fileSign: String? = null
)
