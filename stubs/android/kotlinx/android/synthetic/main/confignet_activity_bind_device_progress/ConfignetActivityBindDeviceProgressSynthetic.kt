// Replaces what the Kotlin Android Extensions plugin (kotlin-android-extensions, removed from Kotlin) generated
// for layout confignet_activity_bind_device_progress: one property per view id, looked up with findViewById.
// Used by BindDeviceProgressActivity.
package kotlinx.android.synthetic.main.confignet_activity_bind_device_progress

import cn.com.cynoro.iot.R

/**
 * Each property runs findViewById again on every access, unlike the Kotlin Android Extensions
 * plugin, which cached looked-up views per activity. Only Activity receivers are declared here,
 * while the plugin also generated the same names for Fragment and View.
 */
val android.app.Activity.bind_device_desc_scroll_text: com.haohaohu.autoscrolltextview.AutoScrollTextView
    get() = findViewById<com.haohaohu.autoscrolltextview.AutoScrollTextView>(R.id.bind_device_desc_scroll_text)

val android.app.Activity.bind_device_init_line: android.view.View
    get() = findViewById<android.view.View>(R.id.bind_device_init_line)

val android.app.Activity.bind_device_register_line: android.view.View
    get() = findViewById<android.view.View>(R.id.bind_device_register_line)

val android.app.Activity.fl_bind_device_find_device_small: android.widget.FrameLayout
    get() = findViewById<android.widget.FrameLayout>(R.id.fl_bind_device_find_device_small)

val android.app.Activity.fl_bind_device_find_large: android.widget.FrameLayout
    get() = findViewById<android.widget.FrameLayout>(R.id.fl_bind_device_find_large)

val android.app.Activity.fl_bind_device_init_large: android.widget.FrameLayout
    get() = findViewById<android.widget.FrameLayout>(R.id.fl_bind_device_init_large)

val android.app.Activity.fl_bind_device_init_small: android.widget.FrameLayout
    get() = findViewById<android.widget.FrameLayout>(R.id.fl_bind_device_init_small)

val android.app.Activity.fl_bind_device_register_small: android.widget.FrameLayout
    get() = findViewById<android.widget.FrameLayout>(R.id.fl_bind_device_register_small)

val android.app.Activity.iv_bind_device_find_small: android.widget.ImageView
    get() = findViewById<android.widget.ImageView>(R.id.iv_bind_device_find_small)

val android.app.Activity.iv_bind_device_init: android.widget.ImageView
    get() = findViewById<android.widget.ImageView>(R.id.iv_bind_device_init)

val android.app.Activity.iv_bind_device_init_large_circle: android.widget.ImageView
    get() = findViewById<android.widget.ImageView>(R.id.iv_bind_device_init_large_circle)

val android.app.Activity.iv_bind_device_register_large_signal1: android.widget.ImageView
    get() = findViewById<android.widget.ImageView>(R.id.iv_bind_device_register_large_signal1)

val android.app.Activity.iv_bind_device_register_large_signal2: android.widget.ImageView
    get() = findViewById<android.widget.ImageView>(R.id.iv_bind_device_register_large_signal2)

val android.app.Activity.iv_find_device_radar: android.widget.ImageView
    get() = findViewById<android.widget.ImageView>(R.id.iv_find_device_radar)

val android.app.Activity.ll_bind_device_register_large: android.widget.LinearLayout
    get() = findViewById<android.widget.LinearLayout>(R.id.ll_bind_device_register_large)

val android.app.Activity.tv_bind_device_find_device: android.widget.TextView
    get() = findViewById<android.widget.TextView>(R.id.tv_bind_device_find_device)

val android.app.Activity.tv_bind_device_init: android.widget.TextView
    get() = findViewById<android.widget.TextView>(R.id.tv_bind_device_init)

val android.app.Activity.tv_bind_device_progress_cancel: android.widget.TextView
    get() = findViewById<android.widget.TextView>(R.id.tv_bind_device_progress_cancel)

val android.app.Activity.tv_bind_device_progress_title: android.widget.TextView
    get() = findViewById<android.widget.TextView>(R.id.tv_bind_device_progress_title)

val android.app.Activity.tv_bind_device_register: android.widget.TextView
    get() = findViewById<android.widget.TextView>(R.id.tv_bind_device_register)

val android.app.Activity.tv_bind_device_time: android.widget.TextView
    get() = findViewById<android.widget.TextView>(R.id.tv_bind_device_time)
