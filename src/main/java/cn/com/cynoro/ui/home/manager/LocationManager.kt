/*
 * Requests fine and coarse location permission and shows a single settings prompt dialog,
 * reporting results through RequestCallback and SwitchCallback. Both check methods use the context
 * given to init, which must be a FragmentActivity for the permission request. release dismisses
 * the dialog and drops the context, so init must be called again before further checks.
 */
package cn.com.cynoro.ui.home.manager

import android.Manifest
import android.app.Dialog
import android.content.Context

import androidx.fragment.app.FragmentActivity

import cn.com.cynoro.permission.RxPermissions
import cn.com.cynoro.tool.utils.DialogUtils
import cn.com.cynoro.ui.home.R

class LocationManager {

    private var context: Context? = null
    private var requestCallback: RequestCallback? = null
    private var locationSwitch: Dialog? = null

    fun init(context: Context) {
        this.context = context
    }

    fun checkLocationPermission(callback: RequestCallback) {
        requestCallback = callback
        // The cast fails if init was not called or was given a context that is not a
        // FragmentActivity.
        val rxPermissions = RxPermissions(context as FragmentActivity)
        rxPermissions.setLogging(true)
        rxPermissions.request(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
            .subscribe { granted ->
                if (granted) {
                    callback.onGranted()
                } else {
                    callback.onDenied()
                }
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
        // A prompt that is already showing is kept, so repeated calls do not stack dialogs; its
        // buttons still call the callback given when it was created.
        if (locationSwitch != null && locationSwitch!!.isShowing) {
            return
        }
        locationSwitch =
            DialogUtils.showDialog(context!!, title, mes, left, right, callBack = object : DialogUtils.Companion.CallBack {
                // Each button dismisses the dialog before notifying, so the callback may open a
                // new prompt.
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

    private var switchCallback: SwitchCallback? = null


    interface RequestCallback {
        fun onGranted()
        fun onDenied()
    }

    /**
     * Both methods default to doing nothing, so an implementer overrides only the button it cares
     * about.
     */
    interface SwitchCallback {
        fun cancel() {}
        fun toSetting() {}
    }

    fun release() {
        if (locationSwitch != null || (locationSwitch != null && locationSwitch!!.isShowing)) {
            locationSwitch?.dismiss()
            locationSwitch = null
        }
        this.context = null
    }
}
