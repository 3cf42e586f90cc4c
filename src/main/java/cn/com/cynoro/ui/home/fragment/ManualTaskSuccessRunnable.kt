/*
 * Marks a manual task as Success in the fragment's task adapter, then, 1500 ms later, sets it back
 * to Ready through the given handler.
 */
package cn.com.cynoro.ui.home.fragment

import android.os.Handler
import cn.com.cynoro.ui.home.constants.SmartManualTaskStatus

internal class ManualTaskSuccessRunnable(
    private val handler: Handler?,
    private val fragment: HomeFragment,
    private val id: String,
    private val startTime: Long?
) : Runnable {

    override fun run() {
        // 设置执行成功
        fragment.mManualTaskAdapter?.setTaskStatus(id, SmartManualTaskStatus.Success)
        // With a null handler, the status stays at Success.
        handler?.postDelayed({
            // 设置完成后恢复
            fragment.mManualTaskAdapter?.setTaskStatus(id, SmartManualTaskStatus.Ready)
        }, 1500L)
    }
}
