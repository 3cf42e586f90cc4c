/*
 * Declares the MVP pair for deleting and reordering a family's devices, with one success and one
 * failure callback for each request.
 */
package cn.com.cynoro.ui.config.net.contract

import cn.com.cynoro.tool.component.base.mvp.IPresenter
import cn.com.cynoro.tool.component.base.mvp.IView

interface DeviceManageContract {
    /**
     * deleteDeviceList takes its ids as a list, while reorderDeviceList takes them as a single
     * String whose format is not set here.
     */
    interface Presenter : IPresenter<View> {
        /**
         * 删除设备列表
         */
        fun deleteDeviceList(familyId: String, ids: MutableList<String>)

        /**
         * 重排序设备列表
         */
        fun reorderDeviceList(familyId: String, ids: String, isNeedFinished: Boolean)
    }

    /**
     * onReorderDeviceListSuccess takes the same isNeedFinished flag that the reorder request
     * takes, so the view can choose whether to finish after saving.
     */
    interface View : IView {
        /**
         * 删除设备列表ok
         */
        fun onDeleteDeviceList(ids: MutableList<String>)

        /**
         * 删除设备列表失败
         */
        fun onDeleteDeviceListFailed(e: String?)

        /**
         * 重排序设备列表失败
         */
        fun onReorderDeviceListFailed(e: String?)

        /**
         * 重排序设备列表ok
         */
        fun onReorderDeviceListSuccess(isNeedFinished: Boolean)
    }
}
