/*
 * Receives preload outcomes for one module and forwards each one to the helper's listener through
 * RnHelper2.runInMainThread, after logging the versioned module key. If the helper has no
 * listener, the forwarded call does nothing.
 */
package cn.com.cynoro.ui.rn.custom

import cn.com.cynoro.log.ULog

class PreloadStatusListener(
    private val helper: RnHelper2,
    moduleIdWithVersion: String,
    moduleId: String
) : RnHelper2.OnRNPreloadListener(moduleId) {

    override fun onPreloadFinished() {
        ULog.d("onPreloadFinished $moduleIdWithVersion")
        RnHelper2.runInMainThread(object : Runnable{
            override fun run() {
                helper.listener?.onPreloadFinished()
            }
        })

    }

    override fun onPreloadFailed() {
        ULog.d("onPreloadFailed $moduleIdWithVersion")
        RnHelper2.runInMainThread(object : Runnable{
            override fun run() {
                helper.listener?.onPreloadFailed()
            }
        })

    }

}
