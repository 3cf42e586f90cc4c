package cn.com.cynoro.ui.config.net.activity

import android.view.View

internal object FindZigBeeDevicesActivityInitListnerClosure : View.OnClickListener {
    override fun onClick(v: View?) {
    }

}
