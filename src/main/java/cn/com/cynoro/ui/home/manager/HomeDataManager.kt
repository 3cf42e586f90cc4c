/*
 * Holds home state in memory in one lazily created shared instance: the selected room, shared
 * devices, families, per-family device lists, weather records keyed by coordinates and the user
 * profile. Only the user profile comes from storage; it is read from TPUtils under "user_info"
 * using mContext. Nothing here writes back to storage, so the maps live only as long as the
 * instance.
 */
package cn.com.cynoro.ui.home.manager

import android.content.Context
import android.text.TextUtils

import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.ui.home.entity.FamilyInfo
import cn.com.cynoro.ui.home.entity.HomeDevice
import cn.com.cynoro.ui.home.entity.RoomInfo
import cn.com.cynoro.ui.home.entity.UserInfo
import cn.com.cynoro.ui.home.entity.WeatherInfo
import cn.com.cynoro.ui.home.utils.SPUtils

import java.util.ArrayList
import java.util.HashMap

/**
 * Description: HomeDataManager
 *  全局性的管理 家庭 以及用户 信息
 */
class HomeDataManager {
    //上下文
    var mContext: Context? = null

    //当前选中的房间
    var selectedRoom: RoomInfo? = null

    //共享设备
    var shareDevices: ArrayList<HomeDevice>? = null

    //储存我的设备列表
    var ownDevices: HashMap<String, ArrayList<HomeDevice>> = HashMap()
    /**
     * A later call for the same family replaces its list; a null list throws at the !! instead of
     * being stored.
     */
    fun putOwnDevices(familyId: String, devices: ArrayList<HomeDevice>?) {
        ownDevices[familyId] = devices!!
    }

    //需要获取当前家庭且该家庭有的设备时
    fun getDeviceList(familyId: String?): List<HomeDevice>? {
        return ownDevices[familyId]
    }

    private var weatherInfoCache: HashMap<String, WeatherInfo>? = null

    /**
     * Returns null for empty coordinates or when nothing was saved under the key SPUtils derives
     * from them; the map is created even on those early returns.
     */
    fun getWeatherInfoCache(latitude: String?, longitude: String?): WeatherInfo? {
        ensureWeatherCache()
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
            return null
        }
        val cacheKey: String = SPUtils.getWeatherCacheKey(latitude, longitude)
        return weatherInfoCache?.get(cacheKey)
    }

    fun saveWeatherInfoCache(latitude: String?, longitude: String?, weatherInfo: WeatherInfo?) {
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude) || weatherInfo == null) {
            return
        }
        ensureWeatherCache()
        val cacheKey: String = SPUtils.getWeatherCacheKey(latitude, longitude)
        weatherInfoCache?.put(cacheKey, weatherInfo)
    }

    private fun ensureWeatherCache() {
        if (weatherInfoCache == null) {
            weatherInfoCache = HashMap()
        }
    }


    //我的家庭列表
    var familyList: ArrayList<FamilyInfo>? = null


    //当前家庭
    var curFamilyInfo: FamilyInfo? = null

    //用户信息
    private var userInfo: UserInfo? = null
    /**
     * Loads once and then caches. If the stored JSON is missing or parses to null, an all-empty
     * UserInfo placeholder is cached and returned instead of null.
     */
    fun getUserInfo(): UserInfo? {
        if (userInfo == null) {
            val json = TPUtils.get(mContext, "user_info", "")
            userInfo = GsonUtils.getObject(json, UserInfo::class.java)
        }
        if (userInfo == null) {
            userInfo = UserInfo("", "", "", "", "", "", "", "")
        }
        return userInfo
    }

    fun resetUserInfo() {
        val json = TPUtils.get(mContext, "user_info", "")
        // Unlike getUserInfo, this may leave the field null; the next getUserInfo call then
        // reloads and falls back to the placeholder.
        userInfo = GsonUtils.getObject(json, UserInfo::class.java)
    }

    companion object {
        @Volatile
        private var sInstance: HomeDataManager? = null
        val instance: HomeDataManager @JvmName("instance") get() = getInstance()

        //获取单例对象
        fun getInstance(): HomeDataManager {
            // Uses double-checked locking: the volatile field is read without the lock and checked
            // again inside it, so two threads cannot create two instances.
            return sInstance ?: synchronized(this) {
                sInstance ?: HomeDataManager().also { sInstance = it }
            }
        }
    }
}
