// Replaces what the Kotlin Android Extensions plugin (kotlin-android-extensions, removed from Kotlin) generated
// for layout confignet_layout_wifi_input: one property per view id, looked up with findViewById.
// Used by WifiInputView (import kotlinx.android.synthetic.main.confignet_layout_wifi_input.view.*).
package kotlinx.android.synthetic.main.confignet_layout_wifi_input.view

import cn.com.cynoro.iot.R

val android.view.View.et_wifi_input_pwd: android.widget.EditText
    get() = findViewById<android.widget.EditText>(R.id.et_wifi_input_pwd)

val android.view.View.iv_wifi_input_pwd_eye: android.widget.ImageView
    get() = findViewById<android.widget.ImageView>(R.id.iv_wifi_input_pwd_eye)

val android.view.View.iv_wifi_input_ssid_changed: android.widget.ImageView
    get() = findViewById<android.widget.ImageView>(R.id.iv_wifi_input_ssid_changed)

val android.view.View.tv_wifi_input_ssid: android.widget.EditText
    get() = findViewById<android.widget.EditText>(R.id.tv_wifi_input_ssid)
