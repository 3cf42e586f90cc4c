/*
 * Bridges the ICynoRoService contract to the home module's shared state. Getters serialize fields
 * of the HomeDataManager singleton to JSON with GsonUtils, and setters parse JSON back into those
 * fields, treating null or empty input as a clear. The notification methods only post EventBus
 * events, so their effects depend on whichever subscribers are registered. getOwnDeviceList is the
 * one asynchronous call: it answers through a ResultReceiver once GetOwnDeviceListManager reports
 * back.
 */
package cn.com.cynoro.ui.home.serviceImpl

import android.content.Context
import android.os.Bundle
import android.os.ResultReceiver
import android.text.TextUtils

import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.ui.home.entity.FamilyInfo
import cn.com.cynoro.ui.home.entity.HomeDevice
import cn.com.cynoro.ui.home.entity.NetworkChangedEvent
import cn.com.cynoro.ui.home.entity.RecommendSceneInfo
import cn.com.cynoro.ui.home.entity.SmartFamilySwitchEvent
import cn.com.cynoro.ui.home.events.BindDeviceSuccessEvent
import cn.com.cynoro.ui.home.events.DeviceInfoChangedEvent
import cn.com.cynoro.ui.home.events.DeviceRemovedPushEvent
import cn.com.cynoro.ui.home.events.FamilyInfoChanged
import cn.com.cynoro.ui.home.events.ManualListEvent
import cn.com.cynoro.ui.home.events.RefreshDeviceListEvent
import cn.com.cynoro.ui.home.events.RemoveDeviceEvent
import cn.com.cynoro.ui.home.events.SetDeviceInfoIdEvent
import cn.com.cynoro.ui.home.events.UserInfoChangedEvent
import cn.com.cynoro.ui.home.manager.GetOwnDeviceListManager
import cn.com.cynoro.ui.home.manager.HomeDataManager

import com.google.gson.reflect.TypeToken

import org.greenrobot.eventbus.EventBus

public class HomeService : ICynoRoService {

    /**
     * Set only by init, which also hands the same context to HomeDataManager so the shared manager
     * and this service hold one reference.
     */
    var mContext: Context? = null

    override fun init(context: Context?) {
        this.mContext = context
        HomeDataManager.instance.mContext = mContext
    }

    override fun getFamilyInfo(): String {
        return GsonUtils.formatString(HomeDataManager.instance.curFamilyInfo)
    }

    override fun getFamilyList(): String {
        return GsonUtils.formatString(HomeDataManager.instance.familyList)
    }

    /**
     * Null or empty JSON clears the current family instead of being parsed; any other string is
     * parsed into a FamilyInfo and replaces it.
     */
    override fun setFamilyInfo(jsonData: String?) {
        if (TextUtils.isEmpty(jsonData)) {
            HomeDataManager.instance.curFamilyInfo = null
        } else {
            HomeDataManager.instance.curFamilyInfo = GsonUtils.getObject(jsonData, FamilyInfo::class.java)
        }
    }

    override fun setFamilyList(jsonData: String?) {
        if (TextUtils.isEmpty(jsonData)) {
            HomeDataManager.instance.familyList = null
        } else {
            // The anonymous TypeToken subclass keeps the full List<FamilyInfo> type, which erasure
            // would otherwise hide from Gson, so the elements come back as FamilyInfo objects.
            HomeDataManager.instance.familyList = GsonUtils.getArrayList(jsonData, object : TypeToken<List<FamilyInfo>>() {}.type)
        }
    }

    /**
     * The string is forwarded unparsed; ManualListEvent subscribers are left to decode it.
     */
    override fun setManualList(data: String?) {
        EventBus.getDefault().post(ManualListEvent(data))
    }

    override fun shareDevices(json: String?) {
        if (TextUtils.isEmpty(json)) {
            HomeDataManager.instance.shareDevices = null
        } else {
            HomeDataManager.instance.shareDevices = GsonUtils.getArrayList(json, object : TypeToken<List<HomeDevice>>() {}.type)
        }
    }

    override fun onSmartFamilyChanged() {
        EventBus.getDefault().post(SmartFamilySwitchEvent())
    }

    override fun onFamilyInfoChanged() {
        EventBus.getDefault().post(FamilyInfoChanged())
    }

    override fun onUserInfoChanged() {
        EventBus.getDefault().post(UserInfoChangedEvent())
    }

    override fun onRefreshDeviceListEvent() {
        EventBus.getDefault().post(RefreshDeviceListEvent())
    }

    override fun onRemoveDeviceEvent() {
        EventBus.getDefault().post(RemoveDeviceEvent());
    }

    override fun onDeviceRemovedPushEvent(deviceId: String?) {
        // A null deviceId posts nothing, so subscribers never see a removal without an id.
        deviceId?.let { EventBus.getDefault().post(DeviceRemovedPushEvent(it)) }
    }

    override fun onBindDeviceSuccessEvent(bundle: Bundle?) {
        // A null bundle is replaced by an empty one, so the event always carries a non-null
        // Bundle; the flag passed here is always true.
        EventBus.getDefault().post(BindDeviceSuccessEvent(bundle ?: Bundle(), true))
    }

    override fun onNetworkChangedEvent(isNetworkAvailable: Boolean) {
        EventBus.getDefault().post(NetworkChangedEvent(isNetworkAvailable))
    }

    override fun getOwnDeviceList(familyId: String?, resultReceiver: ResultReceiver?) {
        // A null familyId returns without touching the receiver, so the caller gets no reply at
        // all, not even the -1 error code.
        if (familyId == null)
            return
        GetOwnDeviceListManager.getOwnDeviceList(familyId, object : GetOwnDeviceListManager.GetOwnDeviceListCallback {
            override fun onSuccess(data: RecommendSceneInfo?) {
                val bundle = Bundle()
                // The receiver must read the serialized RecommendSceneInfo under this exact key.
                bundle.putString("extra_get_own_device_list", GsonUtils.formatString(data))
                // Result code 0 marks success; with a null receiver the result is dropped.
                resultReceiver?.send(0, bundle)
            }

            override fun onError(errorMsg: String) {
                // Failure is reported as -1 with no bundle, and errorMsg is not passed on.
                resultReceiver?.send(-1, null)
            }

        })
    }

    override fun onDeviceInfoChangedEvent(tabType: Int) {
        EventBus.getDefault().post(DeviceInfoChangedEvent(tabType))
    }

    override fun getCurrentSelectedRoom(): String {
        return GsonUtils.formatString(HomeDataManager.instance.selectedRoom)
    }

    override fun setSelectedProductIDAndDeviceID(productId: String?, deviceId: String?) {
        EventBus.getDefault().post(SetDeviceInfoIdEvent(productId, deviceId))
    }

    override fun getCurrentFamilyDeviceList(): String {
        // With no current family the id is null, and that null is passed straight to
        // getDeviceList.
        val deviceList = HomeDataManager.instance.getDeviceList(HomeDataManager.instance.curFamilyInfo?.id)
        if (deviceList != null && !deviceList.isEmpty()) {
            return GsonUtils.formatString(deviceList)
        }
        // Both a null and an empty list yield "", so callers see an empty string rather than a
        // JSON array.
        return ""
    }
}
