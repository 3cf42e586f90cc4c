package cn.com.cynoro.iot.constants

/** 本地存储（TPUtils）的键 */
object TPConstants {
    /** 是否已同意当前版本的隐私政策 */
    const val currentPrivacy = "user_privicy_agree"
}
