/*
 * Progress dialog for the app update download. setProgress mirrors a percent into the text and the
 * bar, and setAppUpdateDownProgressVersion hides the buttons and shows the version and readable
 * size taken from appUpdateInfo.
 */
package cn.com.cynoro.iot.utils.dialog

import android.content.Context
import android.widget.ProgressBar
import android.widget.TextView

import cn.com.cynoro.iot.R
import cn.com.cynoro.iot.entity.AppUpdateInfo
import cn.com.cynoro.iot.utils.AppUtils
import cn.com.cynoro.tool.dialog.CommonCenterDialog

class AppUpdateProgressDialog(context: Context, var appUpdateInfo: AppUpdateInfo) :
    CommonCenterDialog(context) {

    fun setProgress(progress: Int) {
        // Views are looked up on each call, so the dialog's layout must already contain these ids.
        val tv_app_update_down_progress =
            this.findViewById<TextView>(R.id.tv_app_update_down_progress)
        tv_app_update_down_progress.text = "$progress%"

        val app_update_down_progress =
            this.findViewById<ProgressBar>(R.id.app_update_down_progress)
        app_update_down_progress.progress = progress
    }

    fun setAppUpdateDownProgressVersion() {
        this.setBtnLayoutVisible(false)

        // The size text comes from AppUtils.getReadableFileSize. For example, a fileLength of
        // 5242880 shows as "5.0MB".
        val versionName: String = appUpdateInfo.versionName
        val fileLength: Long = appUpdateInfo.fileLength

        val tv_app_update_down_progress_version =
            this.findViewById<TextView>(R.id.tv_app_update_down_progress_version)
        tv_app_update_down_progress_version.text =
            context.getString(R.string.app_update_down_progress_version, versionName, AppUtils.getReadableFileSize(fileLength))
    }
}
