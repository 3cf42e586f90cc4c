/*
 * Installs itself as the JVM default uncaught-exception handler in init and keeps the previous
 * handler. Each uncaught exception is logged. Because isNotCrashException returns true, the
 * exception is always posted to Bugly through postCatchedException, and the saved handler is not
 * called.
 */
package cn.com.cynoro.iot.utils

import android.content.Context

import cn.com.cynoro.log.ULog

import com.tencent.bugly.crashreport.CrashReport

/**
 * Description: 崩溃收集处理器
 *
 */
class CrashCollectHandler : Thread.UncaughtExceptionHandler {
    private var context: Context? = null
    private var defaultHandler: Thread.UncaughtExceptionHandler? = null
    /**
     * Nothing is intercepted until this is called.
     */
    fun init(context: Context) {
        this.context = context
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        //把所收集的信息提交
        ULog.e("CrashCollectHandler", "发生崩溃！！" + e.javaClass.name)
        if (isNotCrashException()) {
            CrashReport.postCatchedException(e, t)
        } else {
            /**不需要收集的异常*/
            defaultHandler?.uncaughtException(t, e)
        }
    }

    private fun isNotCrashException(): Boolean {
        return true
    }
}
