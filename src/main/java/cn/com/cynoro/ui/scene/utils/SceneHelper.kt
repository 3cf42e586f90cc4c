/*
 * Reads and writes scene-module data that depends on the logged-in user and on the home module.
 * The user is parsed from the TPUtils key "user_info". The current family and the family list are
 * fetched as JSON from the /cynoRoHome/HomeService route and parsed with GsonUtils. The per-user
 * string helpers on the singleton do nothing unless a user id is stored. setCurFamilyInfo uses
 * them to remember the chosen family under the key from TPConstants.
 */
package cn.com.cynoro.ui.scene.utils

import android.content.Context
import android.text.TextUtils
import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.ui.scene.constants.TPConstants
import cn.com.cynoro.ui.scene.entity.FamilyInfo
import cn.com.cynoro.ui.scene.entity.UserInfo
import com.google.gson.reflect.TypeToken

/**
 * 场景模块的数据帮助类：当前家庭、家庭列表由首页模块（HomeService）维护，这里通过服务读取
 */
class SceneHelper {

    /**
     * 读取当前用户的本地数据，未登录时返回默认值
     */
    fun getUserString(context: Context, key: String, defaultValue: String? = null): String? {
        // Login is checked on every call. A logged-out user reads defaultValue, and writes in that
        // state are silently dropped.
        if (TextUtils.isEmpty(getUserInfo(context)?.id)) {
            return defaultValue
        }
        return TPUtils.get(context, key, defaultValue)
    }

    fun putUserString(context: Context, key: String, value: String?) {
        if (TextUtils.isEmpty(getUserInfo(context)?.id)) {
            return
        }
        TPUtils.put(context, key, value)
    }

    companion object {

        @Volatile
        private var sInstance: SceneHelper? = null

        fun getInstance(): SceneHelper {
            // Double-checked locking: the @Volatile field lets the unlocked first read see a fully
            // built instance.
            return sInstance ?: synchronized(this) {
                sInstance ?: SceneHelper().also { sInstance = it }
            }
        }

        /**
         * The service is resolved through ArouterHelper on each call. The cast throws if the route
         * does not yield an ICynoRoService.
         */
        private fun homeService(context: Context): ICynoRoService =
            ArouterHelper.getInstance().buildService(context, "/cynoRoHome/HomeService") as ICynoRoService

        /**
         * 当前登录的用户
         */
        fun getUserInfo(context: Context): UserInfo? {
            val json = TPUtils.get(context, "user_info", "")
            if (TextUtils.isEmpty(json)) return null
            return GsonUtils.getObject(json, UserInfo::class.java)
        }

        /**
         * 当前家庭（首页选中的家庭）
         */
        fun getCurFamilyInfo(context: Context): FamilyInfo? {
            val json = homeService(context).familyInfo
            // Stored text "null" counts as no family, the same as an empty string.
            if (TextUtils.isEmpty(json) || "null" == json) return null
            return GsonUtils.getObject(json, FamilyInfo::class.java)
        }

        /**
         * 在智能页切换家庭：同步给首页模块，并记录为上次选择的家庭
         */
        fun setCurFamilyInfo(context: Context, familyInfo: FamilyInfo?) {
            // Passing null sends "" to the home module but leaves the family remembered for this
            // user untouched.
            val json = if (familyInfo == null) "" else GsonUtils.formatString(familyInfo)
            homeService(context).setFamilyInfo(json)
            if (familyInfo != null) {
                getInstance().putUserString(context, TPConstants.getCurrentFamilyId(context), json)
            }
        }

        /**
         * 家庭列表
         */
        fun getFamilyList(context: Context): MutableList<FamilyInfo>? {
            val json = homeService(context).familyList
            if (TextUtils.isEmpty(json) || "null" == json) return null
            val list: List<FamilyInfo>? =
                GsonUtils.getArrayList(json, object : TypeToken<List<FamilyInfo>>() {}.type)
            return list?.toMutableList()
        }
    }
}
