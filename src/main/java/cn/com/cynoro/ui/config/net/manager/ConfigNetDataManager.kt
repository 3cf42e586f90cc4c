/*
 * Process-wide holder, obtained through getInstance, for data used while configuring the network:
 * per-family device lists, the home module's current family and selected room, and property
 * reports. The family and room reads look up the home service by its route path on every call and
 * parse the JSON string it returns with Gson. The upload subscribes on a new thread and only logs
 * the outcome on the main thread.
 */
package cn.com.cynoro.ui.config.net.manager

import android.content.Context
import android.text.TextUtils
import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.log.ULog
import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.network.observer.CommonObserver
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.ui.config.net.api.ConfigNetApiService
import cn.com.cynoro.ui.config.net.entity.FamilyInfo
import cn.com.cynoro.ui.config.net.entity.HomeDevice
import cn.com.cynoro.ui.config.net.entity.RoomInfo
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class ConfigNetDataManager {

    var mContext: Context? = null

    //存放不同家庭的设备
    var ownDevices: HashMap<String, ArrayList<HomeDevice>?> = hashMapOf()
        get() {
            if (field == null) {
                field = hashMapOf()
            }
            return field
        }

    companion object {
        @Volatile
        private var INSTANCE: ConfigNetDataManager? = null

        fun getInstance(): ConfigNetDataManager {
            return INSTANCE ?: synchronized(this) {
                // The second null check inside synchronized stops two threads that both saw null
                // from creating separate instances, and @Volatile makes the stored instance
                // visible to other threads.
                INSTANCE ?: ConfigNetDataManager().also { INSTANCE = it }
            }
        }
    }

    fun getFamilyInfo(context: Context): FamilyInfo? {
        val homeService = ArouterHelper.getInstance()
            .buildService(context, "/cynoRoHome/HomeService") as ICynoRoService
        val familyInfoStr = homeService.getFamilyInfo()
        return GsonUtils.getObject(familyInfoStr, FamilyInfo::class.java)
    }

    fun putOwnDevices(familyId: String?, devices: ArrayList<HomeDevice>?) {
        // Both arguments must be non-null, or !! throws NullPointerException; an existing list for
        // the same familyId is replaced.
        ownDevices.put(familyId!!, devices!!)
    }

    fun uploadDevice(json: String) {
        CynoroNetClient.createApi(ConfigNetApiService::class.java)
            .reportProperty(json)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : CommonObserver<Any>() {

                override fun onSuccess(data: Any?) {
                    ULog.d("reportProperty", " " + data)
                }

                override fun onError(errorMsg: String?) {
                    ULog.d("reportProperty error", " " + errorMsg)
                }
            })
    }

    fun getSelectedRoom(context: Context): RoomInfo? {
        val homeService = ArouterHelper.getInstance()
            .buildService(context, "/cynoRoHome/HomeService") as ICynoRoService
        val selectedRomVal = homeService.getCurrentSelectedRoom()
        // A null or empty string from the service gives null without trying to parse it.
        if (!TextUtils.isEmpty(selectedRomVal)) {
            return GsonUtils.getObject(selectedRomVal, RoomInfo::class.java)
        }
        return null;
    }


    fun getClientId(): String {
        return ""
    }
}
