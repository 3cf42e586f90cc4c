/*
 * Routes navigation requests through the ARouter library from one shared instance, created lazily
 * and guarded by double-checked locking. Each build method makes a Postcard for a path, may add a
 * bundle, flags or request code, then navigates. The callback variants turn ARouter's lost and
 * arrival events into the app's own fail and success calls. The instance also keeps interceptor
 * settings, the application and the current activity as shared mutable state, so an init method
 * must run before any build method.
 */
package cn.com.cynoro.arouter

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity

import cn.com.cynoro.arouter.callback.RouterNavigationCallback
import cn.com.cynoro.arouter.callback.CynoRoInterceptorCallback

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavigationCallback
import com.alibaba.android.arouter.launcher.ARouter

import java.util.ArrayList

/**
 * 类描述: 详细路由帮助类
 *
 */

class ArouterHelper {

    var cynoRoInterceptorCallback: CynoRoInterceptorCallback? = null
    /**
     * Returns this so the setter can be chained with setInterceptorOffGo on the shared instance.
     */
    fun setCynoRoInterceptorCallback(callback: CynoRoInterceptorCallback?): ArouterHelper {
        cynoRoInterceptorCallback = callback
        return this
    }

    //是否使用拦截器跳转，默认false
    var isInterceptorOffGo: Boolean = false
    fun setInterceptorOffGo(interceptorOffGo: Boolean): ArouterHelper {
        isInterceptorOffGo = interceptorOffGo
        return this
    }

    companion object {

        /**
         * Volatile makes a thread that reads instance outside the lock see a fully built object.
         */
        @Volatile
        private var instance: ArouterHelper? = null

        fun getInstance(): ArouterHelper {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            return instance ?: synchronized(this) {
                instance ?: ArouterHelper().also { instance = it }
            }
        }
    }

    var mInterceptor: MutableList<String>? = null


    fun getInterceptor(): MutableList<String>? = mInterceptor


    fun setInterceptor(interceptor: MutableList<String>?) {
        mInterceptor = interceptor
    }

    /**
     * Appends one path and creates the list on first use; an empty path is ignored, and a repeated
     * path is added again.
     */
    fun setInterceptor(interceptorPath: String) {
        if (TextUtils.isEmpty(interceptorPath)) return
        if (mInterceptor == null)
            mInterceptor = ArrayList()
        mInterceptor!!.add(interceptorPath)
    }

    var currentActivity: Activity? = null

    var application: Application? = null

    fun init(application: Application?) {
        ARouter.init(application)
        this.application = application
    }

    /**
     * Built-in routes are registered before ARouter.init and the rest after it, and logging and
     * debug are switched on before init.
     */
    fun init(application: Application?, isDebug: Boolean) {
        CynoRoRoutes.registerBuiltIns()
        if (isDebug) {
            ARouter.openLog()
            ARouter.openDebug()
        }
        ARouter.init(application)
        CynoRoRoutes.registerRoutes()
        this.application = application
    }

    fun build(context: Context?, path: String?) {
        ARouter.getInstance().build(path).navigation()
    }

    fun buildWithFlag(context: Context?, path: String?, flags: Int) {
        ARouter.getInstance().build(path).withFlags(flags).navigation()
    }

    /**
     * Hands back whatever navigation() returns, such as a provider instance, so the caller must
     * cast it.
     */
    fun buildService(context: Context?, path: String?): Any? {
        return ARouter.getInstance().build(path).navigation()
    }

    fun build(context: Context?, path: String?, bundle: Bundle?) {
        ARouter.getInstance().build(path).with(bundle).navigation()
    }

    fun build(context: Context?, path: String?, bundle: Bundle?, callback: RouterNavigationCallback) {
        // Only onLost and onArrival reach the callback, so an interrupted navigation reports
        // neither fail nor success.
        ARouter.getInstance().build(path).with(bundle).navigation(context, object : NavigationCallback {
            override fun onFound(postcard: Postcard) {

            }

            override fun onLost(postcard: Postcard) {
                callback.onFail(postcard)
            }

            override fun onArrival(postcard: Postcard) {
                callback.onSuccess(postcard)
            }

            override fun onInterrupt(postcard: Postcard) {

            }

        })
    }


    /**
     * The request code starts the target for a result, which comes back to this activity.
     */
    fun build(context: FragmentActivity?, path: String?, requestCode: Int) {
        ARouter.getInstance().build(path).navigation(context, requestCode)
    }

    fun build(context: FragmentActivity?, path: String?, bundle: Bundle?, requestCode: Int, callback: RouterNavigationCallback) {
        // Maps the events in the same way as the bundle variant, but starts the target for a
        // result.
        ARouter.getInstance().build(path).with(bundle).navigation(context, requestCode, object : NavigationCallback {
            override fun onFound(postcard: Postcard) {

            }

            override fun onLost(postcard: Postcard) {
                callback.onFail(postcard)
            }

            override fun onArrival(postcard: Postcard) {
                callback.onSuccess(postcard)
            }

            override fun onInterrupt(postcard: Postcard) {
            }

        })
    }
}
