/*
 * Calls onPreloadFinished on the helper's listener, if one is set.
 */
package cn.com.cynoro.ui.rn.custom

internal class PreloadFinishedRunnable(private val helper: RnHelper2) : Runnable {
    override fun run() {
        helper.listener?.onPreloadFinished()
    }
}
