/*
 * Declares the MVP pair for fetching devices that have been shared to the user. The result arrives
 * as a nullable list of ReceivedShareFamily or as an error message.
 */
package cn.com.cynoro.ui.config.net.contract

import cn.com.cynoro.tool.component.base.mvp.IPresenter
import cn.com.cynoro.tool.component.base.mvp.IView
import cn.com.cynoro.ui.config.net.entity.ReceivedShareFamily

interface ReceivedShareDeviceContract {
    interface Presenter : IPresenter<View> {
        /**
         * 获取接收到的分享设备列表
         */
        fun getShareDeviceList()
    }

    interface View : IView {
        /**
         * 获取分享设备列表成功
         */
        fun onGetShareDeviceListSuccess(list: List<ReceivedShareFamily>?)

        /**
         * 获取分享设备列表失败
         */
        fun onGetShareDeviceListFailed(e: String?)
    }
}
