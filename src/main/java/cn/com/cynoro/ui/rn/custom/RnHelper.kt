/*
 * Routes app code to React Native screens for a module, coordinating with in-progress updates and
 * preloads through static sets in the companion. gotoRN first diverts to RNLoadingActivity if the
 * module is marked as updating. Otherwise, when the caller asks to wait and a preload of the
 * current module version is running, it queues a one-shot listener and jumps once notifyListeners
 * fires. In every other case it jumps at once. realJumpToRN dispatches the module through
 * RnUpdateHelper and starts RNDynamicActivity from its callback.
 */
package cn.com.cynoro.ui.rn.custom

import android.content.Context
import android.content.Intent
import android.os.Bundle
import cn.com.cynoro.log.ULog
import cn.com.cynoro.ui.rn.activity.RNDynamicActivity
import cn.com.cynoro.ui.rn.utils.RnToolHelper
import cn.com.cynoro.ui.rn.utils.RnUpdateHelper
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost

/**
 * Also serves as a ReactApplication whose host is the one RnToolHelper keeps for a fixed module
 * key.
 */
class RnHelper : ReactApplication {
    /**
     * Lets the screen that started a jump prepare for it or veto it: true lets the RN activity
     * start, false skips the launch.
     */
    interface OnPrepareJumpListener {
        fun onPrepareJump(): Boolean
    }


    override fun getReactNativeHost(): ReactNativeHost? {
        return RnToolHelper.getInstance().getReactNativeHost("uagw_app_home_and_settings")
    }

    /**
     * Called when a jump starts waiting for a preload, and again when that wait ends, whether the
     * preload succeeded or failed.
     */
    interface OnRNPreloadingListener {
        fun onPreloadStart()
        fun onPreloadComplete()
    }

    /**
     * One-shot callbacks that are queued in rnPreloadListeners and drained by notifyListeners.
     */
    interface OnRNPreloadListener {
        fun onPreloadFinished()
        fun onPreloadFailed()
    }

    internal interface OnRNAssetsReadyListener {
        fun onRNAssetsReady()
    }

    /**
     * Some sets are keyed by moduleId alone (waiting, assets ready, updating) and others by
     * moduleId plus version (preloaded, preloading), so callers must pass the matching form.
     */
    companion object {

        /**
         * 已经进行过预加载的模块
         */
        private val hasPreloadModules = HashSet<String>()

        /**
         * 正在预加载中的RN模块
         */
        private var preloadingModules = HashSet<String>()

        /**
         * 由于还在预加载中，需要等待预加载完毕的模块
         */
        private var waitingJumpModules = HashSet<String>()


        /**
         * RN模块assets资源已经就位
         */
        private var assetsReadyModules = HashSet<String>()

        /**
         * 正在从服务器更新的模块
         */
        private var updatingFromNetModules = HashSet<String>()

        /**
         * 一次性监听器
         */
        private var rnPreloadListeners: MutableList<OnRNPreloadListener> = ArrayList()


        /**
         * 获取module的缓存version版本
         * @param context 上下文
         * @param moduleId RN模块Id
         */
        fun getModuleIdWithVersion(
            context: Context,
            moduleId: String
        ): String {
            // Reads the locally stored version on each call, so the key changes once an update is
            // saved; for example, module "home" with version 3 gives "home,3".
            val localModuleVersion = RnUpdateHelper(context, moduleId).readLocalModuleVersion()
            return "$moduleId,$localModuleVersion"
        }


        /**
         * 模块是否正在更新
         * @param moduleId 模块名称
         * @return
         * 是 true
         * 否 false
         */
        fun isUpdating(moduleId: String): Boolean {
            return updatingFromNetModules.contains(moduleId)
        }

        /**
         * 标记模块正在更新
         * @param moduleId 模块名称
         */
        fun setUpdating(moduleId: String) {
            updatingFromNetModules.add(moduleId)
        }

        /**
         * 移除正在更新的状态
         * @param moduleId 模块名称
         */
        fun removeUpdating(moduleId: String): Boolean {
            // Returns true only if the module was marked; removing an unmarked module changes
            // nothing.
            return updatingFromNetModules.remove(moduleId)
        }

        /**
         * 判断当前模块的assets资源已经准备好
         * @param moduleId 模块名称
         */
        fun isModuleAssetsReady(moduleId: String): Boolean {
            return assetsReadyModules.contains(moduleId)
        }

        fun gotoRN(
            context: Context,
            moduleId: String,
            mainComponentName: String,
            launchOptions: Bundle?,
            waitPreLoadFinish: Boolean,
            preloadingListener: OnRNPreloadingListener?,
            prepareJumpListener: OnPrepareJumpListener? = null
        ) {
            // An update in progress takes priority over everything else: the caller is notified,
            // its return value is ignored, and RNLoadingActivity retries once the update ends.
            if (isUpdating(moduleId)) {
                ULog.d("gotorn isUpdating")
                prepareJumpListener?.onPrepareJump()
                val loadingIntent = Intent(context, RNLoadingActivity::class.java)
                loadingIntent.putExtra("extra_rn_module_id", moduleId)
                loadingIntent.putExtra("extra_rn_main_component", mainComponentName)
                loadingIntent.putExtra("extra_rn_launch_options", launchOptions)
                context.startActivity(loadingIntent)
                return
            }
            // Preload state is keyed by version, so a running preload of an older version does not
            // make this jump wait.
            val moduleIdWithVersion =
                getModuleIdWithVersion(
                    context,
                    moduleId
                )
            //如果之前有正在预加载
            if (waitPreLoadFinish && preloadingModules.contains(moduleIdWithVersion)) {
                // This check uses moduleId alone, so a second jump request that arrives while the
                // first is still waiting is dropped instead of opening two screens.
                if (waitingJumpModules.contains(moduleId)) {
                    ULog.w("之前有等待的 moduleId: $moduleId")
                    return
                }
                //加个标记，标记之前是否等待着跳转，如果有，就不进行下一次跳转
                ULog.d("开始等待预加载： $moduleIdWithVersion")
                waitingJumpModules.add(moduleId)
                preloadingListener?.onPreloadStart()
                // Both outcomes end the wait and jump the same way; the waiting flag is cleared
                // only after realJumpToRN returns.
                rnPreloadListeners.add(object : OnRNPreloadListener {
                    override fun onPreloadFinished() {
                        ULog.d("onPreloadFinished $moduleIdWithVersion")
                        preloadingListener?.onPreloadComplete()
                        realJumpToRN(
                            context,
                            mainComponentName,
                            moduleId,
                            launchOptions,
                            prepareJumpListener
                        )
                        waitingJumpModules.remove(moduleId)
                    }

                    override fun onPreloadFailed() {
                        ULog.d("onPreloadFailed $moduleIdWithVersion")
                        preloadingListener?.onPreloadComplete()
                        realJumpToRN(
                            context,
                            mainComponentName,
                            moduleId,
                            launchOptions,
                            prepareJumpListener
                        )
                        waitingJumpModules.remove(moduleId)
                    }
                })
            } else {
                // Either no preload is running for this version or the caller did not ask to wait,
                // so the jump happens at once.
                realJumpToRN(context, mainComponentName, moduleId, launchOptions, prepareJumpListener)
            }
        }


        /**
         * Does not start the activity directly: it runs RnUpdateHelper.dispatchModule and launches
         * from that helper's result callback, so the launch timing depends on the helper.
         */
        internal fun realJumpToRN(
            context: Context,
            mainComponentName: String,
            moduleId: String,
            launchOptions: Bundle?,
            prepareJumpListener: OnPrepareJumpListener?
        ) {
            ULog.d("realJumpToRN() mainComponentName = $mainComponentName, moduleId = $moduleId, launchOptions = $launchOptions, startJumpListener = $prepareJumpListener")
            val rnUpdateHelper = RnUpdateHelper(context, moduleId)
            rnUpdateHelper.rnUpdateListener = object : RnUpdateHelper.OnRnUpdateListener {
                override fun onUpdateResult(moduleId: String, resultCode: Int) {
                    ULog.d("onUpdateResult: $moduleId , $resultCode")
                    // The result code is not inspected; any result leads to a launch unless the
                    // prepare listener returns false, and with no listener the launch always
                    // happens.
                    if (prepareJumpListener == null || prepareJumpListener.onPrepareJump()) {
                        val rnActivityIntent = Intent(context, RNDynamicActivity::class.java)
                        rnActivityIntent.putExtra("extra_rn_module_id", moduleId)
                        rnActivityIntent.putExtra("extra_rn_main_component", mainComponentName)
                        rnActivityIntent.putExtra("extra_rn_launch_options", launchOptions)
                        context.startActivity(rnActivityIntent)
                    } else {
                        ULog.d("hasPrepare false, ignore")
                    }
                }
            }
            rnUpdateHelper.dispatchModule(moduleId)
        }

        /**
         * Calls every queued listener once with the same outcome and removes each one through the
         * iterator, so the list is empty afterwards and no listener fires twice.
         */
        private fun notifyListeners(success: Boolean) {
            val iterator = rnPreloadListeners.iterator()
            while (iterator.hasNext()) {
                val listener = iterator.next()
                if (success) {
                    listener.onPreloadFinished()
                } else {
                    listener.onPreloadFailed()
                }
                iterator.remove()
            }
        }
    }
}
