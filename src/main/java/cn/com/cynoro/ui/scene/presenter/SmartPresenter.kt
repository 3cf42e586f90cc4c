/*
 * Asks the home service, looked up by route through ArouterHelper, for a family's own device list
 * and turns the ResultReceiver reply into view callbacks.
 */
package cn.com.cynoro.ui.scene.presenter

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.text.TextUtils
import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.tool.component.base.mvp.BasePresenter
import cn.com.cynoro.ui.scene.contract.SmartContract
import cn.com.cynoro.ui.scene.entity.RecommendSceneInfo

class SmartPresenter : BasePresenter<SmartContract.View>(), SmartContract.Presenter {

    /**
     * roomId is not used, and context must be set before the call.
     */
    override fun familyHomePage(familyId: String?, roomId: String) {
        (ArouterHelper.getInstance().buildService(context!!, "/cynoRoHome/HomeService") as ICynoRoService).getOwnDeviceList(familyId, object : ResultReceiver(Handler()) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                super.onReceiveResult(resultCode, resultData)
                // Code -1 means failure, and any other code is treated as success.
                if (resultCode == -1) {
                    view?.onGetFamilyHomePageFailed("返回异常")
                } else {
                    val deviceListStr = resultData?.getString("extra_get_own_device_list")
                    // With a null familyId nothing reaches the view, not even a failure.
                    familyId?.let {
                        // An empty or missing device-list string gives null instead of a parsed
                        // RecommendSceneInfo.
                        view?.onGetFamilyHomePageSuccess(it, if (!TextUtils.isEmpty(deviceListStr)) GsonUtils.getObject(
                                deviceListStr,
                                RecommendSceneInfo::class.java
                            ) else null)
                    }
                }
            }
        })
    }

}
