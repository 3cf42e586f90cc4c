/*
 * Calls onPreloadFailed on the helper's listener, if one is set.
 */
package cn.com.cynoro.ui.rn.custom

internal class PreloadFailedRunnable(private val helper: RnHelper2) : Runnable {
    override fun run() {
        helper.listener?.onPreloadFailed()
    }
}
