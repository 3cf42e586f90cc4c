/*
 * Lists the storage keys for tokens, user info, permissions, experience mode and push state, and
 * builds a per-user key for the selected family id.
 */
package cn.com.cynoro.ui.rn.constants

import cn.com.cynoro.tool.component.AppHolder
import cn.com.cynoro.ui.rn.entity.UserInfo
import cn.com.cynoro.ui.rn.utils.RnToolHelper

class TPConstants {
    companion object {
        const val TOKEN: String = "user_token"
        const val USER_INFO: String = "user_info"
        const val USER_INFO_JSON: String = "USER_INFO_json"
        const val USER_PRIVICY_AGREE: String = "user_privicy_agree"
        const val FAKE_GALLERY_PER: String = "custom_permission"
        const val NOTIFICATION_PER_LAST_TIME: String = "notification_permission_time"
        const val EXPERIENCE_NAME: String = "experience_name"
        const val EXPERIENCE_TOKEN: String = "experience_token"
        const val LAST_SHOW_UPDATE_TIME: String = "last_show_update_time"
        const val NOTIFICATION_PER_HOME_DEVICE: String = "notification_home_device"
        private const val USER_SELECT_FAMILY_ID: String = "user_select_family_id"
        const val LAST_SUCCESS_PUSH_ALIAS: String = "last_success_push_alias"

        /**
         * Returns a storage key, not a family id: the user id is prefixed to the private suffix,
         * so id 42 gives 42user_select_family_id and each user keeps a separate selection; a null
         * user info makes the !! throw.
         */
        fun getCurrentFamilyId(): String {
            val userInfo: UserInfo? = RnToolHelper.getInstance()
                .getUserInfo(AppHolder.getAppContext()!!)
            return userInfo!!.id + USER_SELECT_FAMILY_ID
        }
    }
}
