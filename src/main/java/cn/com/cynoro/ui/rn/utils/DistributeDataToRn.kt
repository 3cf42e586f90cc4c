/*
 * Forwards one device socket JSON message to three React Native hosts, each fetched or created
 * through RnToolHelper, through each host's device method.
 */
package cn.com.cynoro.ui.rn.utils

import cn.com.cynoro.ui.rn.custom.AppReactNativeHost

object DistributeDataToRn {
    fun sendDeviceSocketReceive(productId: String?, json: String?) {
        // A null productId is concatenated as the text "null"; a null json sends nothing.
        arrayListOf(
            "ppanel_" + productId + "_uagw_control",
            "uagw_app_home_and_settings",
            "uagw_app_smart_and_scene",
        ).forEach {
            (RnToolHelper.getInstance()
                .getReactNativeHost(it) as AppReactNativeHost).`package`?.deviceMethod?.let { dMethod ->
                json?.let { strMessge ->
                    dMethod.sendDeviceSocketReceive(strMessge)
                }
            }
        }
    }
}
