/*
 * Drives opening a React Native module: it makes sure a local bundle exists, asks the server for a
 * newer one, preloads the module into an Activity and then opens it as an RN page or an H5 page.
 * goRNPage starts the chain, RnUpdateHelper dispatches or hotfixes the bundle,
 * DefaultServerRNUpdateListener turns the server answer into a preload request, and
 * DefaultRnStatusListener shows a loading dialog and jumps when preloading finishes. Progress is
 * tracked in companion-level sets and lists shared by every RnHelper2 instance, keyed either by
 * the bare moduleId or by "moduleId,localVersion". Helpers that ask for a module while it is
 * updating are parked in waitUpdatingHelpers and are released by the download and preload
 * notifications. All listener callbacks are posted to the main looper.
 */
package cn.com.cynoro.ui.rn.custom

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.text.TextUtils
import android.util.Log
import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.log.ULog
import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.network.interceptor.Transformer
import cn.com.cynoro.network.observer.CommonObserver
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.tool.component.AppHolder
import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.tool.dialog.DialogHelper
import cn.com.cynoro.tool.utils.CollectionUtils
import cn.com.cynoro.tool.utils.ContextUtil
import cn.com.cynoro.tool.utils.ToastUtils
import cn.com.cynoro.ui.rn.R
import cn.com.cynoro.ui.rn.activity.RNDynamicActivity
import cn.com.cynoro.ui.rn.api.RnServiceApi
import cn.com.cynoro.ui.rn.constants.RnPackageType
import cn.com.cynoro.ui.rn.entity.RNControlPanelResp
import cn.com.cynoro.ui.rn.entity.RnUpdateInfo
import cn.com.cynoro.ui.rn.utils.RnToolHelper
import cn.com.cynoro.ui.rn.utils.RnUpdateHelper
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost

/**
 * Also acts as a ReactApplication. Each instance describes one request to open one module; the
 * constructor installs a DefaultRnStatusListener so UI feedback works without any setup.
 */
class RnHelper2(
    val context: Context,
    var moduleId: String,
    val mainComponentName: String,
    val launchOptions: Bundle?
) : ReactApplication {
    /**
     * Receives every status callback; the callbacks are always posted to the main thread.
     */
    var listener: RnStatusListener? = null
    var packageType = RnPackageType.Main
    var previewVersion: String? = null
    var productId: String? = null
    var type: Int? = null
    /**
     * Set by checkServerVersion; when true, DefaultRnStatusListener shows no dialog or toast and
     * does not jump on preload finish.
     */
    var silentCheck = false

    init {
        setRnStatusListener(DefaultRnStatusListener(this))
    }

    /**
     * Uses one fixed host key, whatever moduleId this helper holds.
     */
    override fun getReactNativeHost(): ReactNativeHost =
        RnToolHelper.getInstance().getReactNativeHost("uagw_app_home_and_settings")

    /**
     * Call before goRNPage, because the prefixed moduleId becomes the key for every shared set.
     * Example: productId "p1" and moduleId "m" give "ppanel_p1_m". A second call wraps the
     * already-prefixed id again.
     */
    fun setProductInfo(packageType: RnPackageType, productId: String, previewVersion: String?) {
        this.packageType = packageType
        this.productId = productId
        this.previewVersion = previewVersion
        if (packageType == RnPackageType.ProductDevicePanel) {
            moduleId = "ppanel_${productId}_${moduleId}"
        } else if (packageType == RnPackageType.ProductPreviewDevicePanel) {
            // The timestamp makes each preview id unique, so no earlier preload or updating entry
            // matches it and a preview always goes through dispatch and the server check.
            moduleId = "testp_${productId}_${System.currentTimeMillis()}_${moduleId}"
        }
        // Replaces any listener set before this call with a new default one.
        setRnStatusListener(DefaultRnStatusListener(this))
    }

    fun setRnStatusListener(listener: RnStatusListener?) {
        this.listener = listener
    }

    /**
     * Entry point. checkNewVersion=false skips the server round trip when a local bundle already
     * exists, that is, when the local version is not "0".
     */
    fun goRNPage(checkNewVersion: Boolean) {
        runInMainThread(object : Runnable {
            override fun run() {
                if (listener != null) {
                    listener?.onStart()
                }
            }
        })
        // Another helper is already hotfixing this moduleId, so this one waits in the shared list.
        // notifyDownloadWaitHelpers and notifyPreloadWaitHelpers later deliver its callbacks.
        if (isUpdating(moduleId)) {
            ULog.d("gotorn isUpdating")
            waitUpdatingHelpers.add(this)
            return
        }
        val moduleIdWithVersion = getModuleIdWithVersion(context, moduleId)
        // A preload of this exact version is running; addPreLoadListener registers for its result
        // and, through preload, skips a second load.
        if (preloadingModules.contains(moduleIdWithVersion)) {
            ULog.d("开始等待预加载： $moduleIdWithVersion")
            addPreLoadListener(moduleIdWithVersion, false)
        } else {
            val helper = RnUpdateHelper(context, moduleId)
            helper.setRnUpdateListener(object : RnUpdateHelper.OnRnUpdateListener {
                override fun onUpdateResult(moduleId: String, result: Int) {
                    ULog.d("onUpdateResult: $moduleId , $result")
                    // Here moduleId is the callback parameter, which shadows the field. A local
                    // version of "0" means no bundle is present, so the server is asked even when
                    // checkNewVersion is false.
                    if (checkNewVersion || "0" == getModuleIdVersion(context, moduleId)) {
                        ULog.d("rnhelperv start check version: $moduleId")
                        checkServerVersion(
                            DefaultServerRNUpdateListener(
                                this@RnHelper2,
                                false
                            ),
                            false
                        )
                    } else {
                        ULog.d("rnhelperv not check version: $moduleId")
                        // Recomputed, because dispatchModule may have changed the local version
                        // since the outer value was read.
                        val moduleIdWithVersion = getModuleIdWithVersion(context, moduleId)
                        addPreLoadListener(moduleIdWithVersion, false)
                    }
                }
            })
            helper.dispatchModule(moduleId)
        }
    }

    /**
     * Matched by exact moduleIdWithVersion in notifyListeners and removed after one callback.
     */
    abstract class OnRNPreloadListener(val moduleIdWithVersion: String) {
        open fun onPreloadFinished() {}
        open fun onPreloadFailed() {}
    }

    fun checkServerVersion(
        listener: DefaultServerRNUpdateListener?,
        silentCheck: Boolean
    ) {
        checkServerVersion(listener, null, silentCheck)
    }

    /**
     * resultReceiver gets -1 on a network error and 1 when there is nothing new to install; when
     * an update exists, control passes to HotfixResultListener via rnUpdateHelper.hotfix.
     */
    fun checkServerVersion(
        listener: DefaultServerRNUpdateListener?,
        resultReceiver: ResultReceiver?,
        silentCheck: Boolean
    ) {
        // Stored on the instance so the default status listener can read it later.
        this.silentCheck = silentCheck
        val rnUpdateHelper = RnUpdateHelper(context, moduleId)
        rnUpdateHelper.setRnUpdateListener(
            HotfixResultListener(
                resultReceiver,
                listener
            )
        )
        // Sent to the server as the version the client already holds.
        val rnVersionName = rnUpdateHelper.readLocalModuleVersion()
        val userInfo = RnToolHelper.getInstance().getUserInfo(context)
        // Throws if RnToolHelper returns no user info; a null username is sent as an empty string.
        val userName = userInfo!!.username ?: ""
        if (packageType == RnPackageType.Main) {
            //主包
            Log.d("realJump", RnPackageType.Main.desc)
            val api = CynoroNetClient.createApi(
                RnServiceApi::class.java
            )
            // Main-package path: the server answers with one RnUpdateInfo, or nothing.
            api.getRnUpdateInfo(1, rnVersionName, moduleId, userName)
                .compose(Transformer.switchSchedulers())
                .subscribe(object :
                    CommonObserver<BaseResponse<RnUpdateInfo?>>() {
                    // Each of the three branches reports errors the same way: -1 to the receiver,
                    // then onServerRNUpdateFailed.
                    override fun onError(errMsg: String) {
                        if (resultReceiver != null) {
                            resultReceiver.send(-1, null)
                        }
                        listener?.onServerRNUpdateFailed()
                    }

                    override fun onSuccess(t: BaseResponse<RnUpdateInfo?>?) {
                        // A response without a file URL or without a version name counts as "no
                        // new version", the same as no data.
                        if (t?.data == null || TextUtils.isEmpty(t.data!!.fileUrl)
                            || TextUtils.isEmpty(t.data!!.versionName)
                        ) {
                            if (t?.data == null) {
                                ULog.d("RN update data is empty")
                            }
                            if (resultReceiver != null) {
                                resultReceiver.send(1, null)
                            }
                            listener?.onServerRnNoNewVersion()
                            return
                        }
                        // Marking the module as updating before hotfix makes later goRNPage calls
                        // for the same moduleId queue in waitUpdatingHelpers instead of starting
                        // their own.
                        setUpdating(moduleId)
                        rnUpdateHelper.hotfix(t.data)
                    }
                })
        } else if (packageType == RnPackageType.ProductDevicePanel) {
            //设备面板
            Log.d("realJump", RnPackageType.ProductDevicePanel.desc)
            // The query uses the productId itself as the key (an empty string when null) and the
            // local version as its value.
            val queryParams: MutableMap<String?, String?> =
                HashMap()
            run { queryParams.put(productId ?: "", rnVersionName) }
            val api = CynoroNetClient.createApi(RnServiceApi::class.java)
            api.getControlPanel(queryParams)
                .compose(Transformer.switchSchedulers())
                .subscribe(object :
                    CommonObserver<BaseResponse<List<RNControlPanelResp?>?>?>() {
                    override fun onError(errMsg: String) {
                        if (resultReceiver != null) {
                            resultReceiver.send(-1, null)
                        }
                        listener?.onServerRNUpdateFailed()
                    }

                    override fun onSuccess(t: BaseResponse<List<RNControlPanelResp?>?>?) {
                        Log.d(
                            "leee",
                            "onSuccess() returned:-----------" + GsonUtils.formatString(t)
                        )
                        // An empty list is handled the same as a missing one: no new version.
                        if (t?.data == null || CollectionUtils.isEmpty(t.data)) {
                            Log.d("leee", "no new  info")
                            if (resultReceiver != null) {
                                resultReceiver.send(1, null)
                            }
                            listener?.onServerRnNoNewVersion()
                            return
                        }
                        // Only the first panel in the list is used; a null element or a null type
                        // throws here.
                        val rn = t.data!![0]
                        val rnData = RnUpdateInfo()
                        rnData.fileUrl = rn!!.url
                        rnData.fileSign = rn.fileSign
                        rnData.versionName = rn.version?.toString()
                        rnData.type = rn.type!!
                        // Assigns this instance's nullable type, not the companion's type.
                        type = rn.type
                        if (!TextUtils.isEmpty(rnData.fileUrl)) {
                            setUpdating(moduleId)
                            rnUpdateHelper.hotfix(rnData)
                        } else {
                            if (resultReceiver != null) {
                                resultReceiver.send(1, null)
                            }
                            listener?.onServerRnNoNewVersion()
                        }
                    }
                })
        } else if (packageType == RnPackageType.ProductPreviewDevicePanel) {
            Log.d("realJump", RnPackageType.ProductPreviewDevicePanel.desc)
            val params: MutableMap<String?, String?> =
                HashMap()
            // productId is always sent; version is added only when previewVersion is non-empty, so
            // the server picks the version when it is absent.
            params["productId"] = if (productId != null) productId else ""
            if (!TextUtils.isEmpty(previewVersion)) {
                params["version"] = if (previewVersion != null) previewVersion else ""
            }
            val api = CynoroNetClient.createApi(RnServiceApi::class.java)
            api.getPreviewControlPanel(params)
                .compose(Transformer.switchSchedulers())
                .subscribe(object :
                    CommonObserver<BaseResponse<RNControlPanelResp?>?>() {
                    override fun onError(errMsg: String) {
                        if (resultReceiver != null) {
                            resultReceiver.send(-1, null)
                        }
                        listener?.onServerRNUpdateFailed()
                    }

                    override fun onSuccess(t: BaseResponse<RNControlPanelResp?>?) {
                        if (t?.data != null) {
                            val rnData = RnUpdateInfo()
                            rnData.fileUrl = t.data!!.url
                            rnData.fileSign = t.data!!.fileSign
                            val versionName =
                                t.data!!.version?.toString() ?: "1.0"
                            rnData.versionName = versionName
                            rnData.type = t.data!!.type!!
                            type = t.data!!.type
                            if (!TextUtils.isEmpty(rnData.fileUrl)) {
                                setUpdating(moduleId)
                                rnUpdateHelper.hotfix(rnData)
                            } else {
                                if (resultReceiver != null) {
                                    resultReceiver.send(1, null)
                                }
                                listener?.onServerRnNoNewVersion()
                            }
                            return
                        }
                        if (resultReceiver != null) {
                            resultReceiver.send(1, null)
                        }
                        listener?.onServerRnNoNewVersion()
                    }
                })
        }
    }

    /**
     * Turns the outcome of checkServerVersion into preload work. ignoreIfIsPreloading is passed
     * through to preload, so true skips a load already in progress for that version.
     */
    open class DefaultServerRNUpdateListener(
        var helper: RnHelper2,
        var ignoreIfIsPreloading: Boolean
    ) : ServerRNUpdateListener {
        /**
         * No new version: preload whatever is local, unless nothing is local.
         */
        override fun onServerRnNoNewVersion() {
            ULog.d("rnhelper onServerRnNoNewVersion: " + helper.moduleId)
            //无新版本
            val versionCode = getModuleIdVersion(helper.context, helper.moduleId)
            val moduleIdWithVersion = getModuleIdWithVersion(helper.context, helper.moduleId)
            // Neither a local nor a remote bundle exists, so this helper fails and every helper
            // waiting on any version of the module is released with failure.
            if ("0" == versionCode) {
                //本地无rn包
                ULog.e("本地无rn包，服务器也无rn包")
                runInMainThread {
                    if (helper.listener != null) {
                        helper.listener!!.onPreloadFailed()
                    }
                    notifyPreloadWaitHelpers(false, moduleIdWithVersion)
                }
                return
            }
            helper.addPreLoadListener(moduleIdWithVersion, ignoreIfIsPreloading)
        }

        /**
         * The hotfix succeeded, so the local version has changed and moduleIdWithVersion below
         * names the new bundle.
         */
        override fun onServerRNUpdateSuccess() {
            //有新版本的rn包
            ULog.d("rnhelper onServerRNUpdateSuccess: " + helper.moduleId)
            // Waiting helpers get onDownloadFinished but stay in the list; they are removed later
            // when notifyPreloadWaitHelpers reports the preload result for this module.
            helper.notifyDownloadWaitHelpers(true, helper.moduleId)
            val moduleIdWithVersion = getModuleIdWithVersion(
                helper.context, helper.moduleId
            )
            helper.addPreLoadListener(moduleIdWithVersion, ignoreIfIsPreloading)
        }

        /**
         * Waiting helpers for the module are told and removed; this helper's own listener gets
         * onDownloadFailed.
         */
        override fun onServerRNUpdateFailed() {
            //失败
            ULog.d("rnhelper onServerRNUpdateFailed: " + helper.moduleId)
            helper.notifyDownloadWaitHelpers(false, helper.moduleId)
            runInMainThread(object : Runnable {
                override fun run() {
                    if (helper.listener != null) {
                        helper.listener!!.onDownloadFailed()
                    }
                }
            })
        }
    }

    /**
     * Every call ends in one of three ways: an immediate success (already preloaded), a call to
     * preload with a PreloadStatusListener registered for the result, or an immediate failure when
     * no usable Activity exists.
     */
    private fun addPreLoadListener(moduleIdWithVersion: String, ignoreIfIsPreloading: Boolean) {
        runInMainThread(object : Runnable {
            override fun run() {
                if (listener != null) {
                    listener?.onPreloadStart()
                }
            }
        })
        // A module already preloaded at this exact version needs no new load; the success
        // callbacks are posted right away.
        if (hasPreloadModules.contains(moduleIdWithVersion)) {
            ULog.d("已完成预加载，忽略 moduleId： $moduleIdWithVersion")
            runInMainThread(object : Runnable {
                override fun run() {

                    if (listener != null) {
                        listener?.onPreloadFinished()
                    }
                    notifyPreloadWaitHelpers(true, moduleIdWithVersion)
                }
            })
            return
        }
        // Registered before preload starts, so a preload already in progress for this version also
        // reports to this helper.
        rnPreloadListeners.add(PreloadStatusListener(this, moduleIdWithVersion, moduleIdWithVersion))
        // preload needs a live Activity. The helper's own context is tried first, then the app's
        // current Activity.
        var activity: Activity? = ContextUtil.getActivity(context)
        if (activity == null || activity.isFinishing) {
            activity = AppHolder.getCurrentActivity()?.get()
        }
        if (activity != null && !activity.isFinishing) {
            ULog.d("当前有合法activity, 开始预加载: $moduleId")
            preload(activity, moduleId, mainComponentName, launchOptions, ignoreIfIsPreloading, null)
        } else {
            ULog.d("当前没有合法activity, 不能预加载: " + moduleId + "===activity:" + activity)
            runInMainThread(object : Runnable {
                override fun run() {
                    if (listener != null) {
                        listener?.onPreloadFailed()
                    }
                    notifyPreloadWaitHelpers(false, moduleIdWithVersion)
                }
            })
        }
    }

    /**
     * Matches waiting helpers by the bare moduleId, unlike notifyPreloadWaitHelpers, which matches
     * by version prefix.
     */
    private fun notifyDownloadWaitHelpers(success: Boolean, moduleId: String?) {
        val iterator = waitUpdatingHelpers.iterator()
        while (iterator.hasNext()) {
            val helper = iterator.next()
            if (moduleId == helper.moduleId) {
                // On success the helper stays queued, because it still waits for the preload
                // result.
                if (success) {
                    runInMainThread(object : Runnable {
                        override fun run() {
                            if (helper.listener != null) {
                                helper.listener!!.onDownloadFinished()
                            }
                        }
                    })
                } else {
                    runInMainThread(object : Runnable {
                        override fun run() {
                            if (helper.listener != null) {
                                helper.listener!!.onDownloadFailed()
                            }
                        }
                    })
                    // On failure no preload follows, so the helper leaves the queue here.
                    iterator.remove()
                }
            }
        }
    }

    /**
     * Callbacks arrive on the main thread. The usual order is onStart, optional download
     * callbacks, onPreloadStart, then exactly one of onPreloadFinished or onPreloadFailed; a
     * download failure from the server ends with onDownloadFailed.
     */
    interface RnStatusListener {
        fun onStart()

        fun onDownloadStart()

        /**
         * 下载失败
         */
        fun onDownloadFailed()

        /**
         * 下载完成
         */
        fun onDownloadFinished()

        /**
         * 预加载开始
         */
        fun onPreloadStart()

        /**
         * 预加载失败
         */
        fun onPreloadFailed()

        /**
         * 预加载完成
         */
        fun onPreloadFinished()
        fun onDownloadProgress(progress: Int)
    }

    /**
     * Default UI for a helper: loading dialog on start, toast on failure, jump on preload finish.
     * Every UI step is skipped while helper.silentCheck is true.
     */
    open class DefaultRnStatusListener(val helper: RnHelper2) : RnStatusListener {
        override fun onDownloadStart() {
        }

        override fun onDownloadProgress(progress: Int) {
        }

        override fun onPreloadStart() {
        }

        /**
         * The dialog is attached to the app's current Activity, not to the helper's context.
         */
        override fun onStart() {
            if (helper.silentCheck) {
                return
            }
            DialogHelper.showLoadingDialog(AppHolder.getCurrentActivity()?.get())
        }

        override fun onDownloadFailed() {
            if (helper.silentCheck) {
                return
            }
            DialogHelper.dismissLoadingDialog()
            ToastUtils.showShort(AppHolder.getAppContext()!!, R.string.rn_load_fail)
        }

        override fun onDownloadFinished() {
        }

        override fun onPreloadFailed() {
            if (helper.silentCheck) {
                return
            }
            DialogHelper.dismissLoadingDialog()

            ToastUtils.showShort(AppHolder.getAppContext()!!, R.string.rn_load_fail)
        }

        /**
         * realJump runs here, so the page opens only after a successful preload.
         */
        override fun onPreloadFinished() {
            Log.d("realJump", "onPreloadFinished>>>>>>>>>>>>>>>>")
            if (helper.silentCheck) {
                Log.d("realJump", "onPreloadFinished>>>>>>111111111111>>>>>>>>>>")
                return
            }
            DialogHelper.dismissLoadingDialog()
            realJump(helper)
        }
    }

    /**
     * Process-wide state shared by all helpers. Keys: hasPreloadModules and preloadingModules hold
     * "moduleId,version"; assetsReadyModules and updatingFromNetModules hold the bare moduleId.
     * Preload and update listeners outside this class work on these same collections.
     */
    companion object {
        var type = 0

        //已经完成预加载的模块
        internal var hasPreloadModules = HashSet<String>()

        //正在预加载的模块
        internal var preloadingModules = HashSet<String>()

        //等待跳转的模块
        private val waitingJumpModules = HashSet<String>()

        //assets已准备好的模块
        internal var assetsReadyModules = HashSet<String>()

        //正在从服务器更新的模块
        internal var updatingFromNetModules = HashSet<String>()
        /**
         * Pending preload observers, each removed after it gets one result.
         */
        internal var rnPreloadListeners: MutableList<OnRNPreloadListener> =
            ArrayList<OnRNPreloadListener>()
        /**
         * Helpers whose goRNPage found their module updating.
         */
        internal var waitUpdatingHelpers: MutableList<RnHelper2> =
            ArrayList<RnHelper2>()
        internal var mainHandler = Handler(Looper.getMainLooper())
        /**
         * Always posts, even from the main thread, so the runnable runs after the current call
         * returns.
         */
        fun runInMainThread(runnable: Runnable) {
            mainHandler.post(MainThreadRunnable(runnable))
        }

        /**
         * Chooses the page type from the installed bundle. When RnUpdateHelper reports the bundle
         * file name as invalid, the module is opened as H5 from its H5 directory; otherwise it is
         * opened in RNDynamicActivity. Both routes pass the same module id, component name and
         * launch options.
         */
        fun realJump(helper: RnHelper2) {
            val updateHelper = RnUpdateHelper(helper.context, helper.moduleId)
            if (!updateHelper.isBundleFileNameValid()) {
                //走H5路
                val bundle = Bundle()


                Log.d("realJump", "realJump() returned: $" + updateHelper.getOrCreateH5Dir().absolutePath)
                bundle.putString(
                    "extra_web_url",
                    RnUpdateHelper(
                        helper.context,
                        helper.moduleId
                    ).getOrCreateH5Dir().absolutePath
                )
                bundle.putString("extra_rn_module_id", helper.moduleId)
                bundle.putString("extra_rn_main_component", helper.mainComponentName)
                bundle.putBundle("extra_rn_launch_options", helper.launchOptions)
                ArouterHelper.getInstance().build(
                    helper.context,
                    "/uaScentHost/H5ControlActivity",
                    bundle
                )
            } else {
                Log.d("realJump", "------rn jump----------")
                val intent = Intent(helper.context, RNDynamicActivity::class.java)
                // Needed because helper.context may not be an Activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("extra_rn_module_id", helper.moduleId)
                intent.putExtra("extra_rn_main_component", helper.mainComponentName)
                intent.putExtra("extra_rn_launch_options", helper.launchOptions)
                helper.context.startActivity(intent)
            }
        }

        /**
         * 预加载RN模块
         */
        fun preload(
            activity: Activity,
            moduleId: String,
            mainComponentName: String,
            newLaunchOptions: Bundle?,
            ignoreIfIsPreloading: Boolean, resultReceiver: ResultReceiver?
        ) {
            // The moduleIdWithVersion is read again from local storage, so it reflects any hotfix
            // that has already finished.
            val context: Context = activity
            val moduleIdWithVersion: String =
                RnHelper2.getModuleIdWithVersion(context, moduleId)
            // Already loaded at this version: report 1 and do nothing else.
            if (hasPreloadModules.contains(moduleIdWithVersion)) {
                ULog.d("已完成预加载，忽略 moduleId： $moduleIdWithVersion")
                if (resultReceiver != null) {
                    resultReceiver.send(1, null)
                }
                return
            }
            // With ignoreIfIsPreloading=false a running preload does not stop this one, and the
            // module is dispatched again.
            if (ignoreIfIsPreloading && preloadingModules.contains(moduleIdWithVersion)) {
                ULog.d("当前已正在预加载，忽略 moduleId： $moduleIdWithVersion")
                // While skipping, the receiver hears back only if the assets are already ready;
                // assetsReadyModules is keyed by the bare moduleId.
                if (assetsReadyModules.contains(moduleId)) {
                    ULog.d("回调onRNAssetsReady $moduleIdWithVersion")
                    if (resultReceiver != null) {
                        resultReceiver.send(1, null)
                    }
                }
                return
            }
            ULog.d("开始预加载 moduleId： $moduleIdWithVersion")
            // Marked as preloading before dispatch. RnPreloadUpdateListener gets the Activity, the
            // receiver and the launch data for the rest of the load.
            preloadingModules.add(moduleIdWithVersion)
            val helper = RnUpdateHelper(context, moduleId)
            helper.setRnUpdateListener(
                RnPreloadUpdateListener(
                    activity,
                    moduleIdWithVersion,
                    resultReceiver,
                    mainComponentName,
                    newLaunchOptions
                )
            )
            helper.dispatchModule(moduleId)
        }

        /**
         * Releases waiting helpers for any version of the module: "home,3" matches a helper whose
         * moduleId is "home" but not one whose moduleId is "hom". Matched helpers always leave the
         * queue.
         */
        internal fun notifyPreloadWaitHelpers(
            success: Boolean,
            moduleIdWithVersion: String
        ) {
            val iterator: MutableIterator<RnHelper2> =
                waitUpdatingHelpers.iterator()
            while (iterator.hasNext()) {
                val helper = iterator.next()
                if (moduleIdWithVersion.startsWith(helper.moduleId + ",")) {
                    if (success) {
                        runInMainThread(PreloadFinishedRunnable(helper))
                    } else {
                        runInMainThread(PreloadFailedRunnable(helper))
                    }
                    iterator.remove()
                }
            }
        }

        /**
         * Builds the key used by the preload sets, e.g. moduleId "home" with local version "3"
         * gives "home,3". The version is read from disk on every call.
         */
        fun getModuleIdWithVersion(context: Context, moduleId: String): String {
            return moduleId + "," + RnUpdateHelper(
                context,
                moduleId
            ).readLocalModuleVersion()
        }

        fun getModuleIdVersion(context: Context, moduleId: String): String {
            return RnUpdateHelper(
                context,
                moduleId
            ).readLocalModuleVersion()
        }

        /**
         * Clears every version of the module from both preload sets, so the next preload loads
         * again. The trailing comma keeps "home" from matching "home2,1".
         */
        fun resetPreloadModuleId(moduleId: String) {
            var moduleIdWithV: String?
            val iterator: MutableIterator<String> =
                hasPreloadModules.iterator()
            while (iterator.hasNext()) {
                moduleIdWithV = iterator.next()
                if (moduleIdWithV.startsWith("$moduleId,")) {
                    iterator.remove()
                }
            }
            val iterator2: MutableIterator<String> =
                preloadingModules.iterator()
            while (iterator2.hasNext()) {
                moduleIdWithV = iterator2.next()
                if (moduleIdWithV.startsWith("$moduleId,")) {
                    iterator2.remove()
                }
            }
        }

        /**
         * Keyed by the bare moduleId, which for product panels already includes the prefix added
         * by setProductInfo.
         */
        fun isUpdating(uniqueModuleId: String): Boolean {
            return updatingFromNetModules.contains(uniqueModuleId)
        }

        fun setUpdating(moduleId: String) {
            updatingFromNetModules.add(moduleId)
        }

        fun removeUpdating(moduleId: String): Boolean {
            return updatingFromNetModules.remove(moduleId)
        }

        /**
         * assets下rn资源是否已准备好
         */
        fun isModuleAssetsReady(moduleId: String): Boolean {
            return assetsReadyModules.contains(moduleId)
        }

        /**
         * Delivers one preload result to every observer of that exact version, then drops those
         * observers.
         */
        internal fun notifyListeners(success: Boolean, moduleIdWithVersion: String) {
            val iterator: MutableIterator<OnRNPreloadListener> =
                rnPreloadListeners.iterator()
            var listener: OnRNPreloadListener?
            while (iterator.hasNext()) {
                listener = iterator.next()
                if (moduleIdWithVersion == listener.moduleIdWithVersion) {
                    if (success) {
                        listener!!.onPreloadFinished()
                    } else {
                        listener!!.onPreloadFailed()
                    }
                    iterator.remove()
                }
            }
        }
    }
}
