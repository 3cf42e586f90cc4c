/*
 * Requests location permissions and shows a dialog asking the user to turn location on, reporting
 * the user's choices through callbacks. init must be given a FragmentActivity context before
 * either check runs, because the permission request casts it and the dialog dereferences it.
 * release dismisses any dialog and drops the context.
 */
package cn.com.cynoro.ui.config.net.ble

import android.app.Dialog
import android.content.Context

import androidx.fragment.app.FragmentActivity

import cn.com.cynoro.permission.RxPermissions
import cn.com.cynoro.tool.utils.DialogUtils
import cn.com.cynoro.ui.config.net.R

/**
 * 管理app定位权限定位开关管理
 */
class LocationManager {

    interface RequestCallback {
        fun onGranted()

        fun onDenied()
    }

    private var context: Context? = null
    private var locationSwitch: Dialog? = null
    private var requestCallback: RequestCallback? = null
    private var switchCallback: SwitchCallback? = null

    fun init(context: Context){
        this.context = context
    }

    fun checkLocationPermission(callback: RequestCallback) {
        requestCallback = callback
        // Fine and coarse location are requested together, and the callback gets one combined
        // granted or denied result.
        RxPermissions(context as FragmentActivity)
            .request(
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"
            )
            .subscribe { granted ->
                if (granted) callback.onGranted() else callback.onDenied()
            }
    }

    /**
     * Both methods do nothing by default, so an implementer overrides only the button it cares
     * about.
     */
    interface SwitchCallback {
        fun cancel() {
        }

        fun toSetting() {
        }
    }


    fun checkLocation(
        title: Int,
        mes: Int,
        left: Int = R.string.cancel,
        right: Int = R.string.setting,
        callback: SwitchCallback
    ) {
        switchCallback = callback
        // While the dialog is showing, a new call shows nothing new. The buttons keep the callback
        // of the call that created the dialog.
        if (locationSwitch != null && locationSwitch!!.isShowing) return
        locationSwitch = DialogUtils.showDialog(
            context!!,
            title,
            mes,
            left,
            right,
            callBack = object : DialogUtils.Companion.CallBack {
                override fun leftClick() {
                    super.leftClick()
                    locationSwitch?.dismiss()
                    callback.cancel()
                }

                override fun rightClick() {
                    super.rightClick()
                    locationSwitch?.dismiss()
                    callback.toSetting()
                }
            })
        locationSwitch?.show()
    }

    fun release(){
        if (locationSwitch!=null|| locationSwitch!=null &&locationSwitch!!.isShowing){
            locationSwitch?.dismiss()
            locationSwitch = null
        }
        context = null
    }
}
