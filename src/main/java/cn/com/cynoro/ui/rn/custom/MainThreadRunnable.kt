/*
 * Wraps a Runnable and runs it directly on the calling thread.
 */
package cn.com.cynoro.ui.rn.custom

internal class MainThreadRunnable(private val runnable: Runnable) : Runnable {
    override fun run() {
        runnable.run()
    }
}
