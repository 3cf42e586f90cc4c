// Replaces what the Kotlin Android Extensions plugin (kotlin-android-extensions, removed from Kotlin) generated
// for layout confignet_activity_add_zigbee_devices_success: one property per view id, looked up with findViewById.
// Used by AddZigBeeDevicesSuccessActivity.
package kotlinx.android.synthetic.main.confignet_activity_add_zigbee_devices_success

import cn.com.cynoro.iot.R

/**
 * Each access calls findViewById again, whereas the Kotlin Android Extensions plugin cached found
 * views per activity and also generated these names for Fragment and View receivers.
 */
val android.app.Activity.iv_add_device_success_logo: android.widget.ImageView
    get() = findViewById<android.widget.ImageView>(R.id.iv_add_device_success_logo)

val android.app.Activity.ll_add_device_edit: android.widget.LinearLayout
    get() = findViewById<android.widget.LinearLayout>(R.id.ll_add_device_edit)

val android.app.Activity.ll_list_zigBee: android.widget.LinearLayout
    get() = findViewById<android.widget.LinearLayout>(R.id.ll_list_zigBee)

val android.app.Activity.ll_one_zigBee: android.widget.LinearLayout
    get() = findViewById<android.widget.LinearLayout>(R.id.ll_one_zigBee)

val android.app.Activity.rv_add_device_success: androidx.recyclerview.widget.RecyclerView
    get() = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_add_device_success)

val android.app.Activity.rv_devices: androidx.recyclerview.widget.RecyclerView
    get() = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_devices)

val android.app.Activity.tv_add_device_finish: android.widget.TextView
    get() = findViewById<android.widget.TextView>(R.id.tv_add_device_finish)

val android.app.Activity.tv_edit_device_name: android.widget.TextView
    get() = findViewById<android.widget.TextView>(R.id.tv_edit_device_name)

val android.app.Activity.tv_save: android.widget.TextView
    get() = findViewById<android.widget.TextView>(R.id.tv_save)
