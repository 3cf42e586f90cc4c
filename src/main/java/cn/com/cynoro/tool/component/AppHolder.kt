/*
 * Process-wide static holder for the application context, a weak reference to the current activity
 * and the list of created, not yet destroyed activities. CynoRoApplication's lifecycle callbacks
 * keep these up to date.
 */
package cn.com.cynoro.tool.component

import android.app.Activity
import android.content.Context
import java.lang.ref.WeakReference

/**
 * 持有 Application 上下文、当前 Activity 与 Activity 栈（由 CynoRoApplication 的生命周期回调维护）
 */
class AppHolder {
    companion object {
        private var context: Context? = null
        private var current: WeakReference<Activity>? = null
        val mActivityList: MutableList<Activity> = ArrayList()

        fun init(context: Context) {
            // Prefers the application context so no activity is held here. Falls back to the given
            // context when that is null.
            this.context = context.applicationContext ?: context
        }

        fun getAppContext(): Context? = context

        fun getCurrentActivity(): WeakReference<Activity>? = current

        fun setCurrentActivity(activity: Activity?) {
            // The weak reference lets a finished activity be collected. Passing null clears the
            // current activity.
            current = activity?.let { WeakReference(it) }
        }
    }
}
