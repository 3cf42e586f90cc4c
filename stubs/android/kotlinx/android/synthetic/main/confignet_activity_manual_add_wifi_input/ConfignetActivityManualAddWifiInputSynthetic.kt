// Replaces what the Kotlin Android Extensions plugin (kotlin-android-extensions, removed from Kotlin) generated
// for layout confignet_activity_manual_add_wifi_input: one property per view id, looked up with findViewById.
// Used by ManualAddWifiInputActivity.
package kotlinx.android.synthetic.main.confignet_activity_manual_add_wifi_input

import cn.com.cynoro.iot.R

val android.app.Activity.ll_24g_wifi: android.widget.LinearLayout
    get() = findViewById<android.widget.LinearLayout>(R.id.ll_24g_wifi)

val android.app.Activity.manual_add_wifi_input_view: cn.com.cynoro.ui.config.net.widget.WifiInputView
    get() = findViewById<cn.com.cynoro.ui.config.net.widget.WifiInputView>(R.id.manual_add_wifi_input_view)

val android.app.Activity.tv_manual_add_device_wifi_cancel: android.widget.TextView
    get() = findViewById<android.widget.TextView>(R.id.tv_manual_add_device_wifi_cancel)

val android.app.Activity.tv_manual_add_wifi_next_step: android.widget.TextView
    get() = findViewById<android.widget.TextView>(R.id.tv_manual_add_wifi_next_step)

val android.app.Activity.tv_select_24g_wifi_setting: android.widget.TextView
    get() = findViewById<android.widget.TextView>(R.id.tv_select_24g_wifi_setting)
