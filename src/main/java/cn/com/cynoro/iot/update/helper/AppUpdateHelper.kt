/*
 * Runs the in-app update flow on the current activity. checkAppUpdateInfo asks the server for
 * update info and passes any returned data to handleAppUpdateInfo, which applies a 24-hour limit
 * and shows a prompt dialog. Confirming the prompt runs UpdateClickListener; on connection type 1
 * it may first show a network confirmation dialog, unless a matching APK is already cached, and
 * then it calls startDownload. startDownload either opens Google Play or hands the APK URL to
 * DownloadManager: in the foreground behind a progress dialog for forced updates, or in the
 * background otherwise. The dialogs and the isDownloading flag are shared companion state, so a
 * new prompt is suppressed while any of them is showing.
 */
package cn.com.cynoro.iot.update.helper

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import android.view.View
import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.iot.MainApplication
import cn.com.cynoro.iot.R
import cn.com.cynoro.iot.entity.AppUpdateInfo
import cn.com.cynoro.iot.network.ApiService
import cn.com.cynoro.iot.utils.AppUtils
import cn.com.cynoro.iot.utils.dialog.AppUpdateProgressDialog
import cn.com.cynoro.log.ULog
import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.network.interceptor.Transformer
import cn.com.cynoro.network.observer.CommonObserver
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.tool.component.AppHolder
import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.tool.dialog.CommonCenterDialog
import cn.com.cynoro.tool.utils.NetworkUtils
import cn.com.cynoro.tool.utils.PhoneUtils
import cn.com.cynoro.tool.utils.ToastUtils
import cn.com.cynoro.update.config.UpdateConfiguration
import cn.com.cynoro.update.listener.OnDownloadListenerAdapter
import cn.com.cynoro.update.manager.DownloadManager
import cn.com.cynoro.update.utils.FileUtil
import java.io.File

class AppUpdateHelper {
    companion object {
        /**
         * File name that DownloadManager is given for the APK; UpdateClickListener looks for the
         * same name in the external cache directory to check for an earlier download.
         */
        private const val apkName = "uagw_android.apk"
        /**
         * These dialog references are kept in the companion object so that handleAppUpdateInfo can
         * check isShowing on them before it opens another prompt.
         */
        var updateTipsDialog: CommonCenterDialog? = null
        var mobileNetworkTipsDialog: CommonCenterDialog? = null
        var updateProgressDialog: AppUpdateProgressDialog? = null
        var retryDialog: CommonCenterDialog? = null
        /**
         * Set by the background download listener when a download starts, and cleared on done,
         * cancel or error; UpdateClickListener reads it to show a toast instead of starting a
         * second download.
         */
        var isDownloading = false

        /**
         * 检查app更新信息
         */
        fun checkAppUpdateInfo() {
            // Requires a logged-in user, because the !! throws if getUserInfo returns null; a null
            // username is sent as an empty string.
            val userInfo = MainApplication.getUserInfo()!!
            val applicant = userInfo.username ?: ""
            CynoroNetClient.createApi(ApiService::class.java).getAppUpdate(
                1.toString(),
                PhoneUtils.getVersionName(MainApplication.instance!!),
                applicant
            )
                .compose(Transformer.switchSchedulers())
                .subscribe(object : CommonObserver<BaseResponse<AppUpdateInfo>>() {
                    override fun onError(errMsg: String?) {
                        ULog.e("检查app更新错误：$errMsg")
                    }

                    override fun onSuccess(t: BaseResponse<AppUpdateInfo>?) {
                        // A response without data is ignored; otherwise manualCheck is passed as
                        // false, so the 24-hour limit applies to optional updates.
                        t?.data?.let {
                            ULog.d("app检查更新返回：${GsonUtils.formatString(it)}")
                            handleAppUpdateInfo(it, false)
                        }
                    }

                })
        }

        /**
         * updateType 0弹窗可以取消，1弹窗提示必须升级
         */
        fun handleAppUpdateInfo(data: AppUpdateInfo, manualCheck: Boolean) {
            ULog.d("handleAppUpdateInfo() called with: data = ${GsonUtils.formatString(data)}, manualCheck = $manualCheck")
            //自动检查到更新并且非强制更新下 进行24小时频次控制
            if (!manualCheck && data.updateType == 0) {
                val lastShowTime = TPUtils.get(
                    MainApplication.instance!!,
                    "last_show_update_time",
                    0L
                )
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - lastShowTime < 1000 * 60 * 60 * 24) {
                    ULog.d("距离上次显示不超过24小时，忽略")
                    return
                }
            }
            // Any update prompt, network confirmation or progress dialog already on screen blocks
            // a new prompt, so repeated checks do not stack dialogs.
            if (updateTipsDialog?.isShowing == true) {
                ULog.d("当前app更新提示框在显示，忽略")
                return
            }
            if (mobileNetworkTipsDialog?.isShowing == true) {
                ULog.d("当前app流量提示框在显示，忽略")
                return
            }
            if (updateProgressDialog?.isShowing == true) {
                ULog.d("当前app 已经正在下载，忽略")
                return
            }
            // The dialogs are built on the activity currently tracked by MainApplication, so there
            // is nothing to show when none is tracked or it is finishing.
            val curActivity = MainApplication.instance!!.currentActivity()
            if (curActivity == null || curActivity.isFinishing) {
                ULog.d("当前curActivity不合法，忽略")
                return
            }
            val isForcedUpdate = data.updateType == 1
            // The readable size appears in this message and is also passed on to
            // UpdateClickListener for the mobile-network warning.
            val fileSize: String = AppUtils.getReadableFileSize(data.fileLength)
            updateTipsDialog = CommonCenterDialog(curActivity)
                .setDialogTitle(R.string.app_update_dialog_title)
                .setMessage(
                    curActivity.getString(
                        R.string.app_update_tips,
                        data.versionName ?: "",
                        fileSize,
                        data.content
                    )
                )
            // A forced update gets a single update-now button and no cancel button. Together with
            // the non-cancelable settings below, this means the dialog can only be closed by
            // starting the update. An optional update puts cancel on the left and update-now on
            // the right.
            if (isForcedUpdate) {
                updateTipsDialog?.setLeftBtn(
                    R.string.app_update_now,
                    UpdateClickListener(curActivity, data, fileSize)
                )
                updateTipsDialog?.setLeftTextColor(R.color.colorPrimary)
            } else {
                updateTipsDialog?.setLeftBtn(R.string.cancel, object :
                        CommonCenterDialog.OnDialogBtnClickListener {
                        override fun onBtnClick(dialog: Dialog, view: View?) {
                            dialog.dismiss()
                        }
                    })
                updateTipsDialog?.setLeftTextColor(R.color.textColorThirdly)
                updateTipsDialog?.setRightBtn(
                    R.string.app_update_now,
                    UpdateClickListener(curActivity, data, fileSize)
                )
                updateTipsDialog?.setRightTextColor(R.color.colorPrimary)
            }
            updateTipsDialog?.setCancelable(false)
            updateTipsDialog?.setCanceledOnTouchOutside(false)
            // The timestamp is written after every prompt that is shown, including manual and
            // forced ones, so any shown prompt restarts the 24-hour window for automatic optional
            // prompts.
            updateTipsDialog?.show()
            //记录本次提示时间
            TPUtils.put(
                AppHolder.getAppContext(),
                "last_show_update_time",
                System.currentTimeMillis()
            )
        }

        /**
         * Shared by both prompt layouts. It carries the update data and the formatted size so that
         * it can build the follow-up network dialog and start the download.
         */
        open class UpdateClickListener(
            private val curActivity: Activity,
            private val data: AppUpdateInfo,
            private val fileSize: String
        ) : CommonCenterDialog.OnDialogBtnClickListener {
            override fun onBtnClick(dialog: Dialog, view: View?) {
                dialog.dismiss()
                // The prompt is dismissed before this check, so while a background download is
                // running the user only sees a toast.
                if (isDownloading) {
                    ToastUtils.showShort(curActivity, R.string.background_downloading)
                    return
                }
                // Connection type 1 is the branch that warns about data use before downloading;
                // any other type goes straight to startDownload.
                if (NetworkUtils.getConnectionType(MainApplication.instance!!) == 1) {
                    // If externalCacheDir is null, the path becomes an empty string and the lookup
                    // runs against that.
                    val cacheDir = curActivity.externalCacheDir?.path ?: ""
                    val existsFile = FileUtil.fileExists(cacheDir, apkName)
                    // When the cached APK's MD5 matches fileMd5Url (ignoring case), the network
                    // warning is skipped and startDownload runs directly.
                    if (existsFile && FileUtil.getFileMD5(FileUtil.createFile(cacheDir, apkName))
                            .equals(data.fileMd5Url, true)
                    ) {
                        ULog.d("文件已存在！")
                        startDownload(data)
                        return
                    }
                    //当前非wifi，显示提示编辑框
                    ULog.d("当前流量，提示")
                    // Cancel only closes this dialog and no download starts; confirming closes it
                    // and calls startDownload with the same data.
                    mobileNetworkTipsDialog =
                        CommonCenterDialog(curActivity)
                            .setDialogTitle(R.string.app_update_mobile_net_title)
                            .setMessage(
                                curActivity.getString(
                                    R.string.app_update_mobile_net_msg,
                                    fileSize
                                )
                            )
                            .setLeftBtn(R.string.cancel, object :
                                CommonCenterDialog.OnDialogBtnClickListener {
                                override fun onBtnClick(dialog: Dialog, view: View?) {
                                    dialog.dismiss()
                                }
                            })
                            .setRightBtn(R.string.app_update_mobile_net_confirm, object :
                                CommonCenterDialog.OnDialogBtnClickListener {
                                override fun onBtnClick(dialog: Dialog, view: View?) {
                                    dialog.dismiss()
                                    startDownload(data)
                                }
                            })
                            .setLeftTextColor(R.color.textColorThirdly)
                            .setRightTextColor(R.color.colorPrimary)
                    mobileNetworkTipsDialog?.setCancelable(false)
                    mobileNetworkTipsDialog?.setCanceledOnTouchOutside(false)
                    mobileNetworkTipsDialog?.show()
                } else startDownload(data)
            }
        }

        private fun startDownload(data: AppUpdateInfo) {
            ULog.d("startDownload")
            // On the Google Play channel, fileUrl is handed to AppUtils.goGooglePlay instead of
            // being downloaded directly; this still needs a live activity.
            if (AppUtils.isGooglePlayChannel()) {
                val curActivity = MainApplication.instance!!.currentActivity()
                if (curActivity == null || curActivity.isFinishing) {
                    ULog.d("当前curActivity不合法，忽略")
                    return
                }
                AppUtils.goGooglePlay(curActivity, data.fileUrl)
            } else {
                ULog.d("非google渠道，下载")
                // Type 1 (forced) downloads in the foreground with a progress dialog; every other
                // type downloads in the background.
                if (data.updateType == 1) {
                    startDownloadAppByForeground(data)
                } else {
                    startDownloadAppByBackground(data)
                }
            }
        }

        /**
         * 将app下载到后台执行
         */
        fun startDownloadAppByBackground(updateInfo: AppUpdateInfo?) {
            ULog.d("startDownloadAppByBackground() called with: updateInfo = $updateInfo")
            // A null info object or an empty fileUrl is logged and nothing is downloaded.
            if (updateInfo == null || TextUtils.isEmpty(updateInfo.fileUrl)) {
                ULog.e("下载地址不能为空！")
                return
            }
            val curActivity = MainApplication.instance!!.currentActivity()
            if (curActivity == null || curActivity.isFinishing) {
                return
            }
            // The listener only keeps isDownloading in step with the download and reports errors;
            // each override calls super first so the adapter's own handling still runs.
            val updateConfiguration = UpdateConfiguration()
                .setOnDownloadListener(object : OnDownloadListenerAdapter() {
                    override fun start() {
                        super.start()
                        ULog.d("start() called")
                        isDownloading = true
                    }

                    override fun done(apk: File?) {
                        super.done(apk)
                        ULog.d("done() called")
                        isDownloading = false
                    }

                    override fun cancel() {
                        super.cancel()
                        ULog.d("cancel() called")
                        isDownloading = false
                    }

                    override fun error(e: Exception?) {
                        super.error(e)
                        ULog.e("error() called with: e = $e")
                        isDownloading = false
                        // The toast uses the activity captured when the download started.
                        ToastUtils.showCenterLong(curActivity, "下载异常，请确认网络正常重试")
                    }
                })
            // The !! throws if DownloadManager.getInstance returns null.
            val downloadManager = DownloadManager.getInstance(curActivity)!!
            downloadManager.setApkName(apkName)
                .setApkUrl(updateInfo.fileUrl)
                .setConfiguration(updateConfiguration)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setApkMD5(updateInfo.fileMd5Url)
                .download()
        }

        /**
         * 必须更新，前台显示下载+前台自动安装
         */
        fun startDownloadAppByForeground(updateInfo: AppUpdateInfo) {
            ULog.d("startDownloadAppByForeground() called with: updateInfo = $updateInfo")
            val curActivity = MainApplication.instance!!.currentActivity()
            if (curActivity == null || curActivity.isFinishing) {
                return
            }
            // The install page jump is enabled, and the notification and background toast are
            // turned off. Progress is therefore shown through updateProgressDialog rather than the
            // notification area.
            val configuration = UpdateConfiguration()
                .setEnableLog(true)
                .setJumpInstallPage(true)
                .setShowNotification(false)
                .setShowBgdToast(false)
                .setUsePlatform(false)
                .setForcedUpgrade(false)
                .setOnDownloadListener(
                    ForegroundDownloadListener()
                )
            // The dialog is stored in the companion field before the download begins, so
            // handleAppUpdateInfo sees it showing and ignores further prompts. Back key and
            // outside taps are disabled, so the user cannot dismiss it.
            updateProgressDialog = AppUpdateProgressDialog(curActivity, updateInfo)
            updateProgressDialog?.setCommonCenterDialogMsgStub(R.layout.layout_app_update_progress)
            updateProgressDialog?.setDialogTitle(R.string.app_update_down_progress_title)
            updateProgressDialog?.setCancelable(false)
            updateProgressDialog?.setCanceledOnTouchOutside(false)
            updateProgressDialog?.setAppUpdateDownProgressVersion()
            updateProgressDialog?.show()
            // The same apkName and MD5 as the background path are used, so both paths write to the
            // same file name that UpdateClickListener checks in the cache.
            DownloadManager.getInstance(curActivity).setApkName(apkName)
                .setApkUrl(updateInfo.fileUrl)
                .setConfiguration(configuration)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setApkMD5(updateInfo.fileMd5Url)
                .download()
        }

        fun release() {

        }
    }

}
