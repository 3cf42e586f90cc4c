/*
 * Builds per-user local storage keys for the scene module by putting the logged-in user's id in
 * front.
 */
package cn.com.cynoro.ui.scene.constants

import android.content.Context
import cn.com.cynoro.ui.scene.utils.SceneHelper

/**
 * 场景模块本地存储（TPUtils）的键
 */
object TPConstants {

    private const val USER_SELECT_FAMILY_ID = "user_select_family_id"

    /**
     * 当前用户上次选择的家庭（FamilyInfo json，首页写入）的键，按用户 id 区分
     */
    fun getCurrentFamilyId(context: Context): String {
        // For example, user id "42" gives "42user_select_family_id". With no stored user or a null
        // id, only the bare suffix is returned.
        return (SceneHelper.getUserInfo(context)?.id ?: "") + USER_SELECT_FAMILY_ID
    }
}
