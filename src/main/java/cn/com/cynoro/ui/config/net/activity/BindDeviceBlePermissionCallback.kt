/*
 * Receives the result of a launched screen for the bind-progress activity. On RESULT_OK it stops
 * the Bluetooth scan and restarts it after a delay; on any other result it closes the activity.
 */
package cn.com.cynoro.ui.config.net.activity

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

class BindDeviceBlePermissionCallback : ActivityResultCallback<ActivityResult> {
    private var activity: BindDeviceProgressActivity? = null

    constructor(activity: BindDeviceProgressActivity) {
        this.activity = activity
    }

    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            activity?.cynoroSmartActivator?.stopScanBluetoothDevice()
            // Restart the scan shortly after stopping it
            activity?.handler?.postDelayed({
                activity?.cynoroSmartActivator?.scanBluetoothDevice(activity!!)
            }, 50)
        } else {
            // Any result other than RESULT_OK ends the bind flow, and that includes a cancel.
            activity!!.finish()
        }
    }
}
