/*
 * Declares the MVP pair for finding the ZigBee sub-devices under a parent gateway and switching
 * them on or off. It also covers following their status through a subscription, which
 * getZigBeeState parses and cancelSubscribeZigbeeDevicesStatu ends. The View shows the device list
 * and the state of a single device, a timeout prompt and the add result.
 */
package cn.com.cynoro.ui.config.net.contract

import cn.com.cynoro.tool.component.base.mvp.IPresenter
import cn.com.cynoro.tool.component.base.mvp.IView
import cn.com.cynoro.ui.config.net.entity.AddZigBeeDeviceSuceess
import cn.com.cynoro.ui.config.net.entity.ZigBeePropertiesInfo
import org.json.JSONException

class FindZigBeeDevicesContract {
    interface Presenter : IPresenter<View> {
        /**
         * 查询zigbee子设备dp点
         */
        fun queryZigbeeFindChildrenDevice(mParentProductId: String?, mParentDeviceId: String?)

        /**
         * 控制设备开/关
         */
        fun zigbeeSwitch(deviceId: String, familyId: String, onOff: Int, productId: String)

        /**
         * 订阅zigbee子设备状态
         */
        @Throws(JSONException::class)
        fun subscribeZigbeeDevicesStatus(mParentDeviceId: String, mParentProductId: String)

        /**
         * ZigBee状态返回解析
         */
        @Throws(JSONException::class)
        fun getZigBeeState(statusData: String)

        /**
         * 取消子设备状态订阅
         */
        fun cancelSubscribeZigbeeDevicesStatu()
    }

    /**
     * onSuccess passes data as Any?, so the receiver must know its type; it comes with an onOff
     * Int like the one zigbeeSwitch takes.
     */
    interface View : IView {
        /**
         * 成功的回调
         */
        fun onSuccess(data: Any?, onOff: Int)

        /**
         * 失败的回调
         */
        fun onFailed(e: String, deviceId: String, errorMsg: String)

        //显示zigbee当前开关状态
        fun setZigBeeDeviceData(data: ZigBeePropertiesInfo?)

        //显示链接成功设备列表
        fun setZigBeeDeviceList(data: List<ZigBeePropertiesInfo>?)

        //显示链接zigbee子设备超时弹窗
        fun showConnectZigbeeTimeOut()

        //子设备上线成功
        fun onAddOrUpdateDeviceSuccess(data: List<AddZigBeeDeviceSuceess>?,isClose:Boolean)
    }
}
