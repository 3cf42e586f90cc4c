/*
 * Builds a per-user storage key by putting the current user id in front of a fixed suffix. Without
 * user info the key is the bare suffix.
 */
package cn.com.cynoro.ui.home.constants

import cn.com.cynoro.ui.home.manager.HomeDataManager

/**
 * 首页模块本地存储（TPUtils）的键
 */
object TPConstants {

    private const val USER_SELECT_FAMILY_ID = "user_select_family_id"

    /**
     * 当前用户上次选择的家庭（FamilyInfo json）的键，按用户 id 区分
     */
    val currentFamilyId: String
        get() = (HomeDataManager.getInstance().getUserInfo()?.id ?: "") + USER_SELECT_FAMILY_ID
}
