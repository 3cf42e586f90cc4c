/*
 * Declares the MVP pair for loading a product's reset instructions and for fetching a family's
 * device connect token, each with a success and a failure callback.
 */
package cn.com.cynoro.ui.config.net.contract

import cn.com.cynoro.tool.component.base.mvp.IPresenter
import cn.com.cynoro.tool.component.base.mvp.IView
import cn.com.cynoro.ui.config.net.entity.DeviceResetWayInfo

interface ResetDeviceTipsContact {
    /**
     * getDeviceConnectToken has the same signature as AddDeviceContract's, but this Presenter is a
     * separate type, so one class serves both only by implementing both interfaces.
     */
    interface Presenter : IPresenter<View> {

        /**
         * 获取重置设备提示
         */
        fun getResetDeviceTips(productId: String)

        /**
         * 获取设备连接信标
         */
        fun getDeviceConnectToken(familyId: String)
    }

    interface View : IView {

        /**
         * 获取重置设备提示成功
         */
        fun onResetDeviceTipsSuccess(list: List<DeviceResetWayInfo>?)

        /**
         * 获取重置设备提示失败
         */
        fun onResetDeviceTipsFailed(e: String?)

        /**
         * 获取设备连接信标失败
         */
        fun onDeviceConnectTokenFailed(e: String?)

        /**
         * 获取设备连接信标
         */
        fun onDeviceConnectTokenSuccess(token: String)
    }
}
