// Replaces what the Kotlin Android Extensions plugin (kotlin-android-extensions, removed from Kotlin) generated
// for layout confignet_activity_find_zigbee_devices: one property per view id, looked up with findViewById.
// Used by FindZigBeeDevicesActivity.
package kotlinx.android.synthetic.main.confignet_activity_find_zigbee_devices

import cn.com.cynoro.iot.R

val android.app.Activity.bt_add_again_device: android.widget.Button
    get() = findViewById<android.widget.Button>(R.id.bt_add_again_device)

val android.app.Activity.fr_no_found: android.widget.FrameLayout
    get() = findViewById<android.widget.FrameLayout>(R.id.fr_no_found)

val android.app.Activity.rv_zigbee: androidx.recyclerview.widget.RecyclerView
    get() = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_zigbee)

val android.app.Activity.search_ble_result_progress_bar: android.widget.ProgressBar
    get() = findViewById<android.widget.ProgressBar>(R.id.search_ble_result_progress_bar)

val android.app.Activity.title_bar: cn.com.cynoro.tool.widget.EasyTitleBar
    get() = findViewById<cn.com.cynoro.tool.widget.EasyTitleBar>(R.id.title_bar)

val android.app.Activity.tv_add_device_over: android.widget.TextView
    get() = findViewById<android.widget.TextView>(R.id.tv_add_device_over)

val android.app.Activity.tv_searching_zigbee_device_result: android.widget.TextView
    get() = findViewById<android.widget.TextView>(R.id.tv_searching_zigbee_device_result)
