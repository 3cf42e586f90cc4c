package cn.com.cynoro.ui.config.net.fragment

/**
 * Adapts a Kotlin lambda to Runnable; run() only invokes it.
 */
internal class AutoFindDelayRunnable(private val function: () -> Unit) : Runnable {
	override fun run() {
		function.invoke()
	}
}
