/*
 * Declares a smaller MVP pair that only fetches a family's device connect token and reports
 * success or failure.
 */
package cn.com.cynoro.ui.config.net.contract

import cn.com.cynoro.tool.component.base.mvp.IPresenter
import cn.com.cynoro.tool.component.base.mvp.IView

/**
 * These nested Presenter and View are separate types from AddDeviceContract's, so implementing one
 * does not satisfy the other.
 */
interface FoundDeviceContract : AddDeviceContract {
    interface Presenter : IPresenter<View> {

        /**
         * 获取设备连接信标
         */
        fun getDeviceConnectToken(familyId: String)
    }

    interface View : IView {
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
