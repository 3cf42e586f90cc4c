/*
 * Reacts to a location permission request result on behalf of MapSelectActivity, reading and
 * writing that activity's fields directly. A grant starts the activity's locationClient when it
 * exists; a denial offers a dialog to close the activity or open the app details screen.
 */
package cn.com.cynoro.ui.home.activity

import cn.com.cynoro.log.ULog
import cn.com.cynoro.tool.utils.DialogUtils
import cn.com.cynoro.ui.home.R
import cn.com.cynoro.ui.home.manager.LocationManager
import cn.com.cynoro.ui.home.utils.HomeHelper

class MapLocationPermissionCallback(private val activity: MapSelectActivity): LocationManager.RequestCallback{
    override fun onGranted() {
        activity.locationClient?.startLocation()
    }

    override fun onDenied() {

        // A repeated denial while the dialog is showing only logs, which avoids stacked dialogs.
        if (activity.showPermissionDeniedDialog?.isShowing != true) {
            activity.showPermissionDeniedDialog = DialogUtils.showDialog(activity, R.string.take_location, R.string.take_location_weather_mes, R.string.cancel, callBack = object : DialogUtils.Companion.CallBack {
                override fun leftClick() {
                    super.leftClick()
                    activity.finish()
                }

                override fun rightClick() {
                    super.rightClick()
                    activity.showPermissionDeniedDialog = null
                    HomeHelper.gotoAppDetailForResult(activity, activity.locPermission)
                }
            })
        } else {
            ULog.d("manul showPermissionDeniedDialog is showing")
        }
    }
}
