/*
 * Holds one partial wake lock per instance. lock acquires it with a timeout, so the CPU is let go
 * even without unlock, and unlock releases it only while it is still held.
 */
package cn.com.cynoro.tool.utils

import android.content.Context
import android.os.PowerManager

/** 配网期间保持 CPU 唤醒 */
class CpuWakeLock {
    private var wakeLock: PowerManager.WakeLock? = null

    fun lock(context: Context, timeout: Long) {
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // Calling lock again replaces the reference. The earlier lock then ends only through its
        // own timeout.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "cynoro:config").apply { acquire(timeout) }
    }

    fun unlock() {
        wakeLock?.takeIf { it.isHeld }?.release()
        wakeLock = null
    }
}
