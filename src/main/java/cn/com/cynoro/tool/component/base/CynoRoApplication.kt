/*
 * Application that fills AppHolder. onCreate initialises the context and registers lifecycle
 * callbacks. These append each created activity to mActivityList and mark created and resumed
 * activities as current. When an activity is destroyed, they remove it and, if it was current,
 * make the last remaining activity current, or clear current when none is left.
 */
package cn.com.cynoro.tool.component.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import cn.com.cynoro.tool.component.AppHolder

/**
 * 基础 Application：记录 Application 上下文与 Activity 栈
 */
open class CynoRoApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Must run before any AppHolder.getAppContext call, such as the first read of ConfigUtil's
        // lazy config.
        AppHolder.init(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                AppHolder.mActivityList.add(activity)
                AppHolder.setCurrentActivity(activity)
            }

            override fun onActivityResumed(activity: Activity) {
                AppHolder.setCurrentActivity(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                AppHolder.mActivityList.remove(activity)
                // === compares identity. If the weak reference has already been cleared, nothing
                // matches and current is left as it is.
                if (AppHolder.getCurrentActivity()?.get() === activity) {
                    // lastOrNull gives null once the list is empty, which clears current.
                    AppHolder.setCurrentActivity(AppHolder.mActivityList.lastOrNull())
                }
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }
}
