/*
 * Declares a minimal presenter-view pair: the view adds no callbacks, and the presenter only sends
 * property writes for one device section entry.
 */
package cn.com.cynoro.ui.home.contract

import cn.com.cynoro.tool.component.base.mvp.IPresenter
import cn.com.cynoro.tool.component.base.mvp.IView
import cn.com.cynoro.ui.home.entity.HomeDeviceSectionEntity

interface HomeSubContract {

    interface View : IView

    interface Presenter : IPresenter<View> {
        fun sendWritePropertys(bean: HomeDeviceSectionEntity)
    }
}
