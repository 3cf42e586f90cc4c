/*
 * Drives room assignment for a list of ZigBee devices and submits them. getRoomData fills in the
 * room list, fetching a language-specific, comma-separated room dictionary when the caller has
 * none. setRoomAndDevices then attaches that one shared list to every device and hands the devices
 * to the view. batchAddOrModifyDeviceInfo later turns each device's checkRoomIndex into a room id
 * and name, and posts the whole batch with the parent and family ids. Network calls are bound to
 * the view's lifecycle and pass through Transformer.switchSchedulers.
 */
package cn.com.cynoro.ui.config.net.presenter

import android.util.Log
import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.network.base.BaseObserver
import cn.com.cynoro.network.interceptor.Transformer
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.tool.component.base.mvp.BasePresenter
import cn.com.cynoro.tool.utils.CustomCommonObserver
import cn.com.cynoro.tool.utils.PhoneUtils
import cn.com.cynoro.ui.config.net.api.ConfigNetApiService
import cn.com.cynoro.ui.config.net.contract.AddZigBeeDevicesContract
import cn.com.cynoro.ui.config.net.entity.AddZigBeeDeviceSuceess
import cn.com.cynoro.ui.config.net.entity.DictInfo
import cn.com.cynoro.ui.config.net.entity.RoomInfo
import cn.com.cynoro.ui.config.net.entity.ZigBeePropertiesInfo
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.disposables.Disposable

class AddZigBeeDevicesPresenter :
    BasePresenter<AddZigBeeDevicesContract.View>(),
    AddZigBeeDevicesContract.Presenter {
    /**
     * Uses roomVoList as given when it has entries; only a null or empty list triggers the
     * dictionary request. Loading is shown before either path.
     */
    override fun getRoomData(
        selectedRoom: RoomInfo?,
        roomVoList: MutableList<RoomInfo>?,
        zigbeeListData: MutableList<ZigBeePropertiesInfo>
    ) {
        getView()?.showLoading()
        if (roomVoList.isNullOrEmpty()) {
            val dictInfo =
                CynoroNetClient.createApi(ConfigNetApiService::class.java)
                    .requestRoom("app_room.room_name")
            // Binding to the view's lifecycle ties the request to the screen, and switchSchedulers
            // is applied before subscribing.
            dictInfo.compose(getView()?.bindToLife<BaseResponse<MutableList<DictInfo>>>())
                .compose(Transformer.switchSchedulers())
                .subscribe(object : CustomCommonObserver<BaseResponse<MutableList<DictInfo>>>(true) {
                    override fun onSuccess(data: BaseResponse<MutableList<DictInfo>>?) {
                        // A null response or null data becomes an empty list, so an empty
                        // dictionary still ends with an empty room list being passed on.
                        val result = data?.data ?: mutableListOf()
                        Log.d("leeee", "onSuccess() returned: " + result + "-----------")
                        if (null != result) {
                            val mutableList = mutableListOf<RoomInfo>()
                            try {
                                // 顶部room列表
                                result.filter {
                                    // Picks the first dictionary entry whose value equals the
                                    // app's fixed language and splits its text on commas. For
                                    // example, text "Kitchen,Bedroom" yields two RoomInfo objects,
                                    // with each part as the second constructor argument and empty
                                    // strings as the other two. If no entry matches, mutableList
                                    // stays empty.
                                    it.value ==
                                        PhoneUtils.getFixedLanguage(view?.getActivity()!!)
                                }
                                    .firstOrNull()
                                    ?.text
                                    ?.split(",")
                                    ?.map {
                                        mutableList.add(
                                            RoomInfo(
                                                "",
                                                it,
                                                ""
                                            )
                                        )
                                    }
                                Log.d("leeee", "onSuccess() mutableList : $mutableList-----------")
                                // Any exception from the lookup or the room setup is printed and
                                // swallowed. The finally block dismisses loading in every case.
                                setRoomAndDevices(selectedRoom, mutableList, zigbeeListData)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            } finally {
                                view?.dismissLoading()
                            }
                        }
                    }

                    override fun onError(errorMsg: String?) {
                        view?.let {
                            it.onFail(errorMsg!!)
                        }
                    }
                })
        } else {
            // Caller-supplied rooms skip the network request entirely.
            setRoomAndDevices(selectedRoom, roomVoList, zigbeeListData)
        }
    }

    /**
     * Requires data and all three ids to be non-null; each !! throws before any request is sent.
     */
    override fun batchAddOrModifyDeviceInfo(
        data: List<ZigBeePropertiesInfo>?,
        mParentProductId: String?,
        mParentDeviceId: String?,
        mFamilyId: String?
    ) {
        val map = mutableMapOf<String, Any>()
        // The copy holds the caller's same device objects, so the name and room fields set below
        // also change the caller's list.
        val bases = ArrayList<ZigBeePropertiesInfo>()
        bases.addAll(data!!)
        bases.forEach {
            it.deviceName = it.productName
            // A checkRoomIndex of null or -1 means no room, which leaves roomId and roomName null.
            // Otherwise it indexes rooms, so 2 selects rooms[2]; a null rooms list also gives no
            // room.
            val roomInfo =
                if (it.checkRoomIndex == null ||
                    it.checkRoomIndex == -1
                ) {
                    null
                } else {
                    it.rooms?.get(it.checkRoomIndex!!)
                }
            it.roomId = roomInfo?.id
            it.roomName = roomInfo?.roomName
        }

        // The whole device list is sent as a single string from GsonUtils.formatString, next to
        // the parent device, parent product and family ids.
        val deviceInfoDTOList = GsonUtils.formatString(bases)
        map["deviceInfoDTOList"] = deviceInfoDTOList
        map["parentDeviceId"] = mParentDeviceId!!
        map["parentProductId"] = mParentProductId!!
        map["familyId"] = mFamilyId!!
        val addOrModifyDeviceInfo =
            CynoroNetClient.createApi(ConfigNetApiService::class.java)
                .batchAddOrModifyDeviceInfo(map)
        addOrModifyDeviceInfo.compose(view?.bindToLife())
            .compose(Transformer.switchSchedulers())
            .subscribe(object :
                CustomCommonObserver<BaseResponse<List<AddZigBeeDeviceSuceess>>>(true) {
                override fun onSuccess(data: BaseResponse<List<AddZigBeeDeviceSuceess>>?) {
                    view?.let {
                        // Passes the response's data, which may be null, straight to the view.
                        it.onAddOrUpdateDeviceSuccess(data?.data)
                    }
                }

                override fun onError(errorMsg: String?) {
                    // A null message reports nothing. Otherwise the message goes in as both the
                    // first and third argument, with the parent device id between them.
                    errorMsg?.let {
                        view?.let {
                            it.onFailed(errorMsg, mParentDeviceId, errorMsg)
                        }
                    }
                }
            })
    }

    /**
     * Runs as an Observable that emits no items, only completion, so doOnCompleted is the single
     * path back to the view.
     */
    private fun setRoomAndDevices(
        selectedRoom: RoomInfo?,
        roomVoList: MutableList<RoomInfo>,
        data: MutableList<ZigBeePropertiesInfo>
    ) {
        Observable.create(ObservableOnSubscribe<MutableList<AddZigBeeDeviceSuceess>> {
            if (data.isNotEmpty()) {
                var defaultPos = -1
                // Every device receives the same roomVoList instance with checkRoomIndex -1, so
                // the isChecked flag set on the selected room shows in all of them. defaultPos
                // stops the id search after the first match, so only that room is marked and later
                // devices skip the loop.
                data.forEach {
                    // Only the first match marks the selected room as checked
                    if (selectedRoom != null && defaultPos == -1) {
                        for (i in roomVoList.indices) {
                            if (roomVoList[i].id == selectedRoom.id) {
                                roomVoList[i].isChecked = true
                                it.rooms = roomVoList
                                it.checkRoomIndex = -1
                                defaultPos = i
                                break
                            }
                        }
                    }
                    it.rooms = roomVoList
                    it.checkRoomIndex = -1
                }
            }
            // Completes even when data is empty, so the view still receives the empty list.
            it.onComplete()
        }).compose(Transformer.switchSchedulers())
            .subscribe(object : BaseObserver<MutableList<AddZigBeeDeviceSuceess>?>() {
                override fun doOnSubscribe(d: Disposable) {
                }

                override fun doOnNext(t: MutableList<AddZigBeeDeviceSuceess>?) {
                }

                override fun doOnError(errorMsg: String) {
                }

                override fun doOnCompleted() {
                    view?.let {
                        it.setRoomAndDevices(data)
                    }
                }
            })
    }
}
