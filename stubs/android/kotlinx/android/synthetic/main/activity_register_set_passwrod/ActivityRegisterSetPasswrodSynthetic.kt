// Replaces what the Kotlin Android Extensions plugin (kotlin-android-extensions, removed from Kotlin) generated
// for layout activity_register_set_passwrod: one property per view id, looked up with findViewById.
// Used by RegisterSetPasswordActivity.
package kotlinx.android.synthetic.main.activity_register_set_passwrod

import cn.com.cynoro.iot.R

val android.app.Activity.btn_register_finish: android.widget.TextView
    get() = findViewById<android.widget.TextView>(R.id.btn_register_finish)

val android.app.Activity.et_set_pwd: cn.com.cynoro.tool.widget.ClearEditText
    get() = findViewById<cn.com.cynoro.tool.widget.ClearEditText>(R.id.et_set_pwd)

val android.app.Activity.iv_set_pwd_eye: android.widget.ImageView
    get() = findViewById<android.widget.ImageView>(R.id.iv_set_pwd_eye)

val android.app.Activity.tv_set_pwd_error_tips: android.widget.TextView
    get() = findViewById<android.widget.TextView>(R.id.tv_set_pwd_error_tips)
