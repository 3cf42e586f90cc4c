/*
 * Integer codes for share channels and share outcomes; the two sets overlap in value, so a code
 * means something only within its own group.
 */
package cn.com.cynoro.ui.rn.constants

class AppShare {
    companion object {
        //分享类型
        val TYPE_WECHAT = 0
        val TYPE_FACEBOOK = 1
        val TYPE_TWITTER = 2
        val TYPE_SMS = 3
        val TYPE_EMAIL = 4
        //分享结果
        val RESULT_SUCCESS = 1
        val RESULT_FAILED = 2
        val RESULT_CANCELLED = 3
        val RESULT_UNKNOWN = 4
    }
}
