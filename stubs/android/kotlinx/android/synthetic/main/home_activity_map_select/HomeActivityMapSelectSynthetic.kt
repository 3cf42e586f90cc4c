// Replaces what the Kotlin Android Extensions plugin (kotlin-android-extensions, removed from Kotlin) generated
// for layout home_activity_map_select: one property per view id, looked up with findViewById.
// Used by MapSelectActivity.
package kotlinx.android.synthetic.main.home_activity_map_select

import cn.com.cynoro.iot.R

val android.app.Activity.et_map_select: cn.com.cynoro.tool.widget.ClearEditText
    get() = findViewById<cn.com.cynoro.tool.widget.ClearEditText>(R.id.et_map_select)

val android.app.Activity.ll_edit_root: android.widget.LinearLayout
    get() = findViewById<android.widget.LinearLayout>(R.id.ll_edit_root)

val android.app.Activity.map_select_title_bar: cn.com.cynoro.tool.widget.EasyTitleBar
    get() = findViewById<cn.com.cynoro.tool.widget.EasyTitleBar>(R.id.map_select_title_bar)

val android.app.Activity.map_view: com.amap.api.maps2d.MapView
    get() = findViewById<com.amap.api.maps2d.MapView>(R.id.map_view)

val android.app.Activity.rv_map_select_search_tips: androidx.recyclerview.widget.RecyclerView
    get() = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_map_select_search_tips)

val android.app.Activity.tv_cur_location_bubble: android.widget.TextView
    get() = findViewById<android.widget.TextView>(R.id.tv_cur_location_bubble)
