/*
 * Finishes a module's preload after its update check returns. It re-keys the preload under the
 * now-current version, marks the module's assets as ready and signals the optional receiver with
 * code 1. If the bundle is an RN bundle, it warms up a fresh React instance by starting the main
 * component in a new ReactRootView. It then records the preload and notifies RnHelper2's waiting
 * listeners and wait helpers, or sends them a failure notice if any step throws.
 */
package cn.com.cynoro.ui.rn.custom

import android.app.Activity
import android.os.Bundle
import android.os.ResultReceiver
import android.util.Log
import cn.com.cynoro.log.ULog
import cn.com.cynoro.ui.rn.utils.RnToolHelper
import cn.com.cynoro.ui.rn.utils.RnUpdateHelper
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.ReactContext

internal class RnPreloadUpdateListener(
    private val activity: Activity,
    private val moduleIdWithVersion: String,
    private val resultReceiver: ResultReceiver?,
    private val mainComponentName: String?,
    private val newLaunchOptions: Bundle?
) : RnUpdateHelper.OnRnUpdateListener {
    override fun onUpdateResult(moduleId: String, resultCode: Int) {
        val newModuleIdWithVersion = RnHelper2.getModuleIdWithVersion(activity, moduleId)
        // A completed update changes the stored version, for example turning "home,2" into
        // "home,3"; moving the preloading entry keeps waiters that use the new key matching.
        if (newModuleIdWithVersion != moduleIdWithVersion) {
            RnHelper2.preloadingModules.remove(moduleIdWithVersion)
            RnHelper2.preloadingModules.add(newModuleIdWithVersion)
        }
        ULog.d("preload 本地存储的版本 >= assets的版本： " + newModuleIdWithVersion + "---" + RnHelper2.type)
        RnHelper2.assetsReadyModules.add(moduleId)
        resultReceiver?.send(1, null)
        try {
            // When this check is false, no React instance is started, yet the module is still
            // recorded as preloaded below.
            if (RnUpdateHelper(activity, moduleId).isBundleFileNameValid()) {
                Log.d("leeee", "preload() returned: is rn---$moduleId")
                RnToolHelper.getInstance().resetReactNativeHost(moduleId)
                val mReactRootView = ReactRootView(activity)
                val reactNativeHost = RnToolHelper.getInstance().getReactNativeHost(moduleId)
                val instanceManager: ReactInstanceManager =
                    reactNativeHost!!.getReactInstanceManager()
                mReactRootView.startReactApplication(
                    instanceManager,
                    mainComponentName,
                    RnToolHelper.getRNAllLaunchOptions(newLaunchOptions)
                )
                // This listener only logs; success is reported below right after
                // startReactApplication returns, not once the React context is ready.
                instanceManager.addReactInstanceEventListener(object : ReactInstanceManager.ReactInstanceEventListener {
                    override fun onReactContextInitialized(context: ReactContext) {
                        ULog.d("预加载回调成功 moduleId： $newModuleIdWithVersion")
                        ULog.d("完成预加载 moduleId： $newModuleIdWithVersion")
                    }
                })
            } else {
                Log.d("leeee", "preload() returned: is h5")
            }
            RnHelper2.hasPreloadModules.add(newModuleIdWithVersion)
            RnHelper2.preloadingModules.remove(newModuleIdWithVersion)
            RnHelper2.notifyListeners(true, newModuleIdWithVersion)
            RnHelper2.notifyPreloadWaitHelpers(true, newModuleIdWithVersion)
        } catch (e: Exception) {
            ULog.e("预加载失败 moduleId： $newModuleIdWithVersion")
            e.printStackTrace()
            RnHelper2.preloadingModules.remove(newModuleIdWithVersion)
            RnHelper2.notifyListeners(false, newModuleIdWithVersion)
            RnHelper2.notifyPreloadWaitHelpers(false, newModuleIdWithVersion)
        }
    }
}
