/*
 * Runs the add-device flow for its view. Each request goes through a ConfigNetApiService built by
 * CynoroNetClient, is bound to the view's lifecycle, switches schedulers, and reports its result
 * back to the view. Most calls are single requests. Checking activation is a polling loop instead:
 * queryDeviceActiveState stores the token and device id, queries at once, and then a main-looper
 * handler repeats the query every QUERY_INTERVAL until a bound-success or bound-failed reply sets
 * hasQueryDeviceState. detachView removes pending handler messages, which stops the loop.
 */
package cn.com.cynoro.ui.config.net.presenter

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.network.interceptor.Transformer
import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.tool.component.base.mvp.BasePresenter
import cn.com.cynoro.tool.utils.CustomCommonObserver
import cn.com.cynoro.tool.utils.PhoneUtils
import cn.com.cynoro.ui.config.net.api.ConfigNetApiService
import cn.com.cynoro.ui.config.net.constants.DeviceActiveState
import cn.com.cynoro.ui.config.net.contract.AddDeviceContract
import cn.com.cynoro.ui.config.net.entity.DeviceActiveResult
import cn.com.cynoro.ui.config.net.entity.DictInfo
import cn.com.cynoro.ui.config.net.entity.HomeDevice
import cn.com.cynoro.ui.config.net.entity.RoomInfo

/**
 * @Function：添加设备
 */
class AddDevicePresenter : BasePresenter<AddDeviceContract.View>(), AddDeviceContract.Presenter {
    companion object {
        /**
         * Message code the handler uses to tell a poll tick from any other message.
         */
        const val MSG_QUERY_DEVICE_STATE = 0x1
        /**
         * Delay between polls in milliseconds, so there is about one activation query per second.
         */
        const val QUERY_INTERVAL = 1000L
    }

    /**
     * Saved by queryDeviceActiveState so later handler ticks can reuse it; a null value is sent as
     * an empty string.
     */
    private var deviceConnectToken: String? = null
    /**
     * Set to true only when the first final activation state (bound success or failure) arrives.
     * It stops the handler loop and makes sure the view hears that result at most once. Nothing in
     * this class sets it back to false.
     */
    private var hasQueryDeviceState = false
    private var deviceId: String? = null

    // Polls the activation state once per interval until a final state is received
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // The flag is checked before each tick's query. A tick that was already scheduled when
            // the final reply came does nothing and does not schedule another.
            if (msg.what == MSG_QUERY_DEVICE_STATE && !hasQueryDeviceState) {
                realQueryDeviceActiveState(deviceConnectToken ?: "", deviceId ?: "")
                // The next tick is scheduled without waiting for the current request to return. If
                // the server takes longer than one interval, queries can overlap, which is why
                // onSuccess checks the flag again.
                sendEmptyMessageDelayed(MSG_QUERY_DEVICE_STATE, QUERY_INTERVAL)
            }
        }
    }

    override fun addDevice(
        deviceId: String,
        familyId: String,
        productId: String,
        networkConfigModel: String,
        mac: String,
    ) {
        CynoroNetClient.createApi(ConfigNetApiService::class.java)
            .addDevice(deviceId, familyId, productId, networkConfigModel, mac)
            .compose(view?.bindToLife())
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<HomeDevice?>?>(true) {
                // An error with a null message is not passed to the view.
                override fun onError(errorMsg: String?) {
                    errorMsg?.let {
                        view?.onAddDeviceFailed(it, deviceId)
                    }
                }

                override fun onSuccess(data: BaseResponse<HomeDevice?>?) {
                    view?.onAddDeviceSuccess(data?.data)
                }

            })
    }

    override fun modifyDeviceLocation(
        id: String,
        familyId: String,
        roomName: String,
        roomId: String,
    ) {
        // If both the room id and the room name are empty, no request is sent and success is
        // reported at once.
        if (TextUtils.isEmpty(roomId) && TextUtils.isEmpty(roomName)) {
            view?.onModifyDeviceLocationSuccess()
        } else {
            CynoroNetClient.createApi(ConfigNetApiService::class.java)
                .modifyDeviceLocation(id, familyId, roomName, roomId)
                .compose(view?.bindToLife())
                .compose(Transformer.switchSchedulers())
                .subscribe(object : CustomCommonObserver<BaseResponse<Any?>?>(true) {
                    override fun onError(errorMsg: String?) {
                        view?.onModifyDeviceLocationFailed(errorMsg)
                    }

                    override fun onSuccess(data: BaseResponse<Any?>?) {
                        view?.onModifyDeviceLocationSuccess()
                    }

                })
        }
    }

    override fun requestRoom(classFiled: String) {
        CynoroNetClient.createApi(ConfigNetApiService::class.java)
            .requestRoom(classFiled)
            .compose(view?.bindToLife())
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<MutableList<DictInfo>>?>(true) {
                override fun onError(errorMsg: String?) {
                    view?.onDictInfoFailure(errorMsg!!)
                }

                override fun onSuccess(data: BaseResponse<MutableList<DictInfo>>?) {
                    // Null response data means neither onDictInfoSuccess nor onDictInfoFailure is
                    // called.
                    val mInfoList: MutableList<DictInfo>? = data?.data
                    Log.d("leeee", "onSuccess() returned: " + mInfoList + "-----------")
                    if (mInfoList != null) {
                        val mutableList: MutableList<RoomInfo> = mutableListOf()
                        try {
                            val languageItems: MutableList<DictInfo> = mutableListOf()
                            mInfoList.forEach {
                                // Only dictionary entries whose value equals the phone's fixed
                                // language are kept; the language is looked up again for each
                                // entry.
                                if (it.value == PhoneUtils.getFixedLanguage(view?.getActivity()!!)) {
                                    languageItems.add(it)
                                }
                            }

                            // Only the first matching entry is used, and its text is split on
                            // commas. For example, "Kitchen,Bedroom" gives two RoomInfo objects
                            // that carry only a name. If no entry matches, indexing throws, the
                            // catch below handles it, and the list stays empty.
                            var roomNames = languageItems[0].text?.split(",")

                            roomNames?.forEach {
                                mutableList.add(RoomInfo("", it, ""))
                            }

                            Log.d(
                                "leeee",
                                "onSuccess() mutableList : " + mutableList + "-----------"
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // This runs after the try block, so the view gets a list even when parsing
                        // failed; the list is then empty.
                        view?.onDictInfoSuccess(mutableList)
                    }
                }
            })
    }

    override fun modifyDeviceName(deviceName: String, id: String, familyId: String) {
        CynoroNetClient.createApi(ConfigNetApiService::class.java)
            .modifyDeviceName(deviceName, id, familyId)
            .compose(view?.bindToLife())
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<Any?>?>(true) {
                override fun onError(errorMsg: String?) {
                    view?.onModifyDeviceNameFailed(errorMsg)
                }

                override fun onSuccess(data: BaseResponse<Any?>?) {
                    view?.onModifyDeviceNameSuccess(deviceName)
                }

            })
    }

    override fun getDeviceConnectToken(familyId: String) {
        CynoroNetClient.createApi(ConfigNetApiService::class.java)
            .getDeviceConnectToken(familyId)
            .compose(view?.bindToLife())
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<String>?>(true) {
                override fun onError(errorMsg: String?) {
                    view?.onDeviceConnectTokenFailed(errorMsg)
                }

                override fun onSuccess(data: BaseResponse<String>?) {
                    // Null token data is passed on as an empty string.
                    view?.onDeviceConnectTokenSuccess(data?.data ?: "")
                }

            })

    }

    override fun queryDeviceActiveState(deviceConnectToken: String, deviceId: String) {
        // The fields must be stored before the first handler tick reads them, one interval later.
        this.deviceConnectToken = deviceConnectToken
        this.deviceId = deviceId
        // The first query runs right away, and the handler's ticks follow at each interval after
        // it.
        realQueryDeviceActiveState(deviceConnectToken, deviceId)
        mHandler.sendEmptyMessageDelayed(MSG_QUERY_DEVICE_STATE, QUERY_INTERVAL)
    }

    private fun realQueryDeviceActiveState(deviceConnectToken: String, deviceId: String) {
        CynoroNetClient.createApi(ConfigNetApiService::class.java)
            .activeStateQuery(deviceConnectToken, deviceId)
            .compose(view?.bindToLife())
            .compose(Transformer.switchSchedulers())
            .subscribe(object :
                CustomCommonObserver<BaseResponse<DeviceActiveResult?>?>(true) {
                override fun onError(errorMsg: String?) {
                    // Errors are reported on every tick. The flag is left unchanged, so polling
                    // goes on.
                    view?.onQueryDeviceActiveStateError(errorMsg)
                }

                override fun onSuccess(data: BaseResponse<DeviceActiveResult?>?) {
                    if (data?.data?.activeState != null) {
                        // Any other state value, such as an in-progress state, falls through the
                        // when with no effect, and polling continues.
                        when (data.data?.activeState!!.toInt()) {
                            DeviceActiveState.BoundSuccess.state -> {
                                if (!hasQueryDeviceState) {
                                    hasQueryDeviceState = true
                                    view?.onDeviceActiveStateSuccess(data.data!!)
                                }
                            }
                            DeviceActiveState.BoundFailed.state -> {
                                if (!hasQueryDeviceState) {
                                    hasQueryDeviceState = true
                                    view?.onDeviceActiveStateFailed(data.data!!)
                                }
                            }
                        }
                    }
                }

            })
    }

    override fun detachView() {
        super.detachView()
        // Passing null removes every pending message and callback, so no new poll ticks run after
        // detach.
        mHandler.removeCallbacksAndMessages(null)
    }
}
