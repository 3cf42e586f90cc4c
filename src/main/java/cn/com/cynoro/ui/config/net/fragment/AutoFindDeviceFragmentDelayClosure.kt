package cn.com.cynoro.ui.config.net.fragment

internal class AutoFindDeviceFragmentDelayClosure(private val function: () -> Unit) : Runnable {
	override fun run() {
		function.invoke()
	}
}
