// Replaces what the Kotlin Android Extensions plugin (kotlin-android-extensions, removed from Kotlin) generated
// for layout confignet_activity_received_share_device: one property per view id, looked up with findViewById.
// Used by ReceivedShareDeviceActivity.
package kotlinx.android.synthetic.main.confignet_activity_received_share_device

import cn.com.cynoro.iot.R

val android.app.Activity.rv_received_share_list: androidx.recyclerview.widget.RecyclerView
    get() = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_received_share_list)

val android.app.Activity.share_swipe_refresh_layout: androidx.swiperefreshlayout.widget.SwipeRefreshLayout
    get() = findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.share_swipe_refresh_layout)
