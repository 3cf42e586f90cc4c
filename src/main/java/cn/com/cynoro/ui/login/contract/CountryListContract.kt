/*
 * Defines the MVP pair for loading countries. getCountryList reports either a possibly null list
 * of CountryInfo or a non-null error message to the view.
 */
package cn.com.cynoro.ui.login.contract

import cn.com.cynoro.tool.component.base.mvp.IPresenter
import cn.com.cynoro.tool.component.base.mvp.IView
import cn.com.cynoro.ui.login.entity.CountryInfo

/**
 * @description 国家列表
 */
interface CountryListContract {
    interface View : IView {
        fun onGetCountryListSuccess(list: List<CountryInfo>?)
        fun onGetCountryListFailed(e: String)
    }

    interface Presenter : IPresenter<View> {
        fun getCountryList()
    }
}
