/*
 * Declares the MVP pair for loading the device category list, which the View receives as a
 * nullable list or as an error message.
 */
package cn.com.cynoro.ui.config.net.contract

import cn.com.cynoro.tool.component.base.mvp.IPresenter
import cn.com.cynoro.tool.component.base.mvp.IView
import cn.com.cynoro.ui.config.net.entity.DeviceCategory

interface ManualAddDeviceContract {
    interface Presenter : IPresenter<View> {
        /**
         * 获取设备分类列表
         */
        fun getDeviceCategoryList()
    }

    interface View : IView {
        /**
         * 获取设备分类列表成功
         */
        fun onDeviceCategoryList(list: List<DeviceCategory>?)

        /**
         * 获取设备分类列表失败
         */
        fun onDeviceCategoryListFailed(e: String?)
    }
}
