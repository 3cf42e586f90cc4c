/*
 * Defines the MVP pair for adding a device over the network. The Presenter sends requests to add a
 * device, query its activation, fetch a connect token, rename it, move it and list rooms. The View
 * receives each outcome through callbacks named after its request. A view implements View and is
 * handed to a presenter through IPresenter's attachView, as AutoFindDeviceConnectDialog does
 * before it calls addDevice.
 */
package cn.com.cynoro.ui.config.net.contract

import cn.com.cynoro.tool.component.base.mvp.IPresenter
import cn.com.cynoro.tool.component.base.mvp.IView
import cn.com.cynoro.ui.config.net.entity.DeviceActiveResult
import cn.com.cynoro.ui.config.net.entity.HomeDevice
import cn.com.cynoro.ui.config.net.entity.RoomInfo

/**
 * Only groups Presenter and View; it declares no members of its own, so extending it, as
 * FoundDeviceContract does, adds nothing.
 */
interface AddDeviceContract {

    /**
     * Typed on this file's View, so attachView accepts only an AddDeviceContract.View. The
     * networkConfigModel and mac arguments of addDevice have no KDoc, and the auto-connect dialog
     * passes empty strings for both.
     */
    interface Presenter : IPresenter<View> {
        /**
         * @param deviceId 设备ID
         * @param familyId 家庭ID
         * @param productId 产品ID
         *
         * 添加设备
         */
        fun addDevice(deviceId: String, familyId: String, productId: String
                      , networkConfigModel: String, mac: String)

        /**
         * 查询设备激活信息
         */
        fun queryDeviceActiveState(deviceConnectToken: String, deviceId: String)

        /**
         * 获取设备连接信标
         */
        fun getDeviceConnectToken(familyId: String)

        /**
         * 设置修改设备名称
         */
        fun modifyDeviceName(deviceName: String, id: String, familyId: String)

        /**
         * 修改设备位置
         */
        fun modifyDeviceLocation(id: String, familyId: String
                                 , roomName: String, roomId: String)

        /**
         * 请求房间列表
         */
        fun requestRoom(classFiled: String)
    }

    /**
     * Every callback has an empty default body, so an implementer overrides only the results it
     * reacts to and the rest are silently ignored. The activation query has two failure callbacks:
     * one carries a DeviceActiveResult and the other a nullable message.
     */
    interface View : IView {
        /**
         * 配网失败，添加设备失败。
         * 错误信息
         */
        fun onAddDeviceFailed(e: String, deviceId: String) {}

        /**
         * 配网成功、添加设备成功
         */
        fun onAddDeviceSuccess(device: HomeDevice?) {}
        /**
         * 查询设备激活信息失败
         */
        fun onDeviceActiveStateFailed(result: DeviceActiveResult) {}
        /**
         * 查询设备激活信息
         */
        fun onDeviceActiveStateSuccess(result: DeviceActiveResult) {}

        /**
         * 查询设备激活信息失败
         */
        fun onQueryDeviceActiveStateError(e: String?) {}
        /**
         * 获取设备连接信标成功
         */
        fun onDeviceConnectTokenSuccess(token: String) {}

        /**
         * 获取设备连接信标失败
         */
        fun onDeviceConnectTokenFailed(e: String?) {}

        /**
         * 修改或设置设备名称成功
         */
        fun onModifyDeviceNameSuccess(deviceName : String) {}
        /**
         * 修改或设置设备名称失败
         */
        fun onModifyDeviceNameFailed(e: String?) {}
        /**
         * 修改设备位置成功
         */
        fun onModifyDeviceLocationSuccess() {}
        /**
         * 修改设备位置失败
         */
        fun onModifyDeviceLocationFailed(e: String?) {}

        /**
         * 获取房间列表成功
         */
        fun onDictInfoSuccess(rooms: MutableList<RoomInfo>) {}

        /**
         * 获取房间列表失败
         */
        fun onDictInfoFailure(e: String) {}
    }

}
