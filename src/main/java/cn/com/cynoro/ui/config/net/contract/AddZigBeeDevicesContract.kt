/*
 * Declares the MVP pair for adding or updating ZigBee sub-devices in a batch and assigning them to
 * rooms; the View gets the success list, the failures and the device list to show.
 */
package cn.com.cynoro.ui.config.net.contract

import cn.com.cynoro.tool.component.base.mvp.IPresenter
import cn.com.cynoro.tool.component.base.mvp.IView
import cn.com.cynoro.ui.config.net.entity.AddZigBeeDeviceSuceess
import cn.com.cynoro.ui.config.net.entity.RoomInfo
import cn.com.cynoro.ui.config.net.entity.ZigBeePropertiesInfo

/**
 * A class used only as a namespace; its nested interfaces need no instance of it.
 */
class AddZigBeeDevicesContract {
    interface Presenter : IPresenter<View> {

        /**
         * 批量新增设备
         */
       fun batchAddOrModifyDeviceInfo(
           data: List<ZigBeePropertiesInfo>?,
           mParentProductId: String?,
           mParentDeviceId: String?,
           mFamilyId: String?
       )
       fun getRoomData( mSelectedRoom:RoomInfo?, mRoomVoList:MutableList<RoomInfo>?,data: MutableList<ZigBeePropertiesInfo>  )

    }

    /**
     * These callbacks have no default bodies, so an implementer must override all four.
     */
    interface View : IView {
        /**
         * 子设备上线成功
         */
       fun onAddOrUpdateDeviceSuccess(data: List<AddZigBeeDeviceSuceess>?)

       /**
        * 子设备上线失败
        */
      fun onFailed(e: String, mParentDeviceId: String?, errorMsg: String)
      /**
       * Carries only a message, unlike onFailed, which also takes the parent device id.
       */
      fun onFail(errorMsg: String)
      fun setRoomAndDevices(data: List<ZigBeePropertiesInfo>)

    }
}
