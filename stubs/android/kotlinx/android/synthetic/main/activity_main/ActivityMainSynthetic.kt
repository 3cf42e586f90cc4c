// Replaces what the Kotlin Android Extensions plugin (kotlin-android-extensions, removed from Kotlin) generated
// for layout activity_main: one property per view id, looked up with findViewById.
// Used by MainActivity.
package kotlinx.android.synthetic.main.activity_main

import cn.com.cynoro.iot.R

val android.app.Activity.cynoroViewPager: cn.com.cynoro.tool.widget.CynoroViewPager
    get() = findViewById<cn.com.cynoro.tool.widget.CynoroViewPager>(R.id.cynoroViewPager)

val android.app.Activity.tab_layout: com.google.android.material.tabs.TabLayout
    get() = findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout)
