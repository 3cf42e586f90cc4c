/*
 * Declares the home screen's presenter and view pair. Presenter methods start requests for
 * families, family address, weather, gateway devices, owned devices, manual smart tasks and
 * recommended scenes. View methods receive results, mostly as paired success and failure
 * callbacks.
 */
package cn.com.cynoro.ui.home.contract

import cn.com.cynoro.tool.component.base.mvp.IPresenter
import cn.com.cynoro.tool.component.base.mvp.IView
import cn.com.cynoro.ui.home.entity.FamilyInfo
import cn.com.cynoro.ui.home.entity.HomeDevice
import cn.com.cynoro.ui.home.entity.RecommendSceneInfo
import cn.com.cynoro.ui.home.entity.SceneLinkInfo
import cn.com.cynoro.ui.home.entity.SmartManualItem
import cn.com.cynoro.ui.home.entity.WeatherInfo

interface HomeContract {

    interface View : IView {

        fun onGetFamilyListSuccess(list: List<FamilyInfo>?)

        fun onGetFamilyListFailed(e: String?)

        /**
         * Takes the same five string parameters, in the same order, as Presenter.setFamilyAddress.
         */
        fun onSetFamilyAddressSuccess(familyAddress: String, familyId: String, familyCity: String, latitude: String, longitude: String)

        /**
         * The latitude and longitude here match the parameters of Presenter.getWeatherInfo.
         */
        fun onGetWeatherInfoSuccess(info: WeatherInfo?, latitude: String, longitude: String)

        fun onqueryGatewayDeviceSuccess(data: List<HomeDevice?>?)

        /**
         * Its familyId and isAddDevice parameters mirror those of Presenter.getOwnDeviceList.
         */
        fun onGetOwnDeviceListSuccess(familyId: String, recommendSceneInfo: RecommendSceneInfo?, isAddDevice: Boolean)

        fun onGetOwnDeviceListFailed(e: String?)

        fun onGetShareToMeDeviceListFailed(e: String?)

        fun setManualList(manualList: List<SmartManualItem>)

        fun setManualListError()

        fun onExecuteSmartManualTaskSuccess(id: String, familyId: String)

        /**
         * The id corresponds to the id passed to Presenter.executeSmartManualTask, and errMsg may
         * be null.
         */
        fun onExecuteSmartManualTaskFailed(id: String, errMsg: String?)
    }

    interface Presenter : IPresenter<HomeContract.View> {

        fun getFamilyList()

        fun setFamilyAddress(familyAddress: String, familyId: String, familyCity: String, latitude: String, longitude: String)

        fun getWeatherInfo(city: String, latitude: String, longitude: String)

        /**
         * Only childrenNetworkType is required, while familyId and roomId may be null.
         */
        fun queryGatewayDevice(familyId: String?, childrenNetworkType: String, roomId: String?)

        fun getOwnDeviceList(familyId: String, isAddDevice: Boolean)

        fun executeSmartManualTask(id: String, familyId: String)

        fun subscribeDeviceStatus(recommendSceneInfo: RecommendSceneInfo?)

        fun addNotRecommendScene(familyId: String, recommendSceneList: MutableList<SceneLinkInfo>)

    }
}
