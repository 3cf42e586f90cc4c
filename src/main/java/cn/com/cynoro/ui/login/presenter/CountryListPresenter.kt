/*
 * Fetches the country list from the login service API and passes it to the attached view, with the
 * request tied to the view's lifecycle and scheduler switching done through Transformer.
 */
package cn.com.cynoro.ui.login.presenter

import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.network.interceptor.Transformer
import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.tool.component.base.mvp.BasePresenter
import cn.com.cynoro.tool.utils.CustomCommonObserver
import cn.com.cynoro.ui.login.api.LoginServiceApi
import cn.com.cynoro.ui.login.contract.CountryListContract
import cn.com.cynoro.ui.login.entity.CountryInfo

class CountryListPresenter : BasePresenter<CountryListContract.View>(), CountryListContract.Presenter {

    override fun getCountryList() {
        CynoroNetClient.createApi(LoginServiceApi::class.java).getCountryList()
            .compose(getView()?.bindToLife())
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CustomCommonObserver<BaseResponse<MutableList<CountryInfo>>>(true) {
                override fun onSuccess(t: BaseResponse<MutableList<CountryInfo>>?) {
                    // The view can receive null here when the response or its data is null.
                    getView()?.onGetCountryListSuccess(t?.data)
                }

                override fun onError(errorMsg: String?) {
                    // A null error message is dropped, so in that case the view gets no failure
                    // callback.
                    errorMsg?.let {
                        getView()?.onGetCountryListFailed(it)
                    }
                }
            })
    }
}
