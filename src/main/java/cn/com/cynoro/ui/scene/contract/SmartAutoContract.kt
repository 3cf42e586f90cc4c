/*
 * Defines the MVP pair for the automation list: the presenter loads a family's automations and
 * switches one on or off, and each result comes back through a view success or failure callback.
 */
package cn.com.cynoro.ui.scene.contract

import cn.com.cynoro.tool.component.base.mvp.IPresenter
import cn.com.cynoro.tool.component.base.mvp.IView
import cn.com.cynoro.ui.scene.entity.SmartAutoItem

interface SmartAutoContract {

    interface View : IView {

        /**
         * 获取自动化列表成功回调
         */
        fun onGetAutoListSuccess(list: MutableList<SmartAutoItem>?)

        /**
         * 获取自动化列表失败回调
         */
        fun onGetAutoListFailed(e: String?)

        fun onSwitchAutoItemSuccess(id: String)

        /**
         * Gets the item id and the requested isOn value along with the error message.
         */
        fun onSwitchAutoItemFailed(id: String, isOn: Boolean, e: String?)

    }

    interface Presenter : IPresenter<View> {

        /**
         * 获取智能自动列表
         *
         * @param familyId 家ID
         */
        fun getAutoList(familyId: String)

        fun switchAutoItem(id: String, familyId: String, isOn: Boolean)

    }

}
