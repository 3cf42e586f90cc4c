/*
 * Mirrors download lifecycle callbacks into the shared state on AppUpdateHelper. start marks a
 * download as running and resets the progress dialog to 0, downloading turns raw counts into a
 * whole percent, and done, cancel and error all clear isDownloading and dismiss the dialog. Every
 * dialog access goes through updateProgressDialog, and setProgress is reached by a safe call, so
 * no dialog being shown is tolerated.
 */
package cn.com.cynoro.iot.update.helper

import cn.com.cynoro.log.ULog
import cn.com.cynoro.tool.utils.DialogUtils
import cn.com.cynoro.update.listener.OnDownloadListenerAdapter

import java.io.File

class ForegroundDownloadListener internal constructor() :
    OnDownloadListenerAdapter() {
    // 当前下载的进度
    var curDownProgress: Int = 0
    override fun start() {
        super.start()
        ULog.d("start() called")
        AppUpdateHelper.isDownloading = true
        // Reset together with the dialog so that a first reported 0% is skipped as unchanged.
        curDownProgress = 0
        AppUpdateHelper.updateProgressDialog?.setProgress(0)
    }

    override fun downloading(max: Int, progress: Int) {
        // Truncates to a whole percent: progress 512 of max 2048 gives 25.0, then 25.
        val newDownProgress: Int = (progress / max.toDouble() * 100.0).toInt()
        // Chunks that leave the percent unchanged skip the log and the dialog update.
        if (newDownProgress != curDownProgress) {
            ULog.d("progress:  $newDownProgress")
            curDownProgress = newDownProgress

            AppUpdateHelper.updateProgressDialog?.setProgress(newDownProgress)
        }
    }

    override fun done(apk: File) {
        super.done(apk)
        ULog.d("done() called")
        AppUpdateHelper.isDownloading = false

        DialogUtils.dismissDialog(AppUpdateHelper.updateProgressDialog)
    }

    override fun cancel() {
        super.cancel()
        ULog.e("cancel() called")
        AppUpdateHelper.isDownloading = false

        DialogUtils.dismissDialog(AppUpdateHelper.updateProgressDialog)
    }

    override fun error(e: Exception?) {
        super.error(e)
        ULog.e("error() called with: e = $e")
        AppUpdateHelper.isDownloading = false

        DialogUtils.dismissDialog(AppUpdateHelper.updateProgressDialog)
    }
}
