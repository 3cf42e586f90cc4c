/*
 * Carries a login state as a nullable Int, expected to be one of the three constants below.
 */
package cn.com.cynoro.tool.event

/**
 * 用户登录状态事件，state 取值为 STATE_1 ~ STATE_3
 */
class UserLoginState(var state: Int?) {
    companion object {
        const val STATE_1 = 1
        const val STATE_2 = 2
        const val STATE_3 = 3
    }

}
