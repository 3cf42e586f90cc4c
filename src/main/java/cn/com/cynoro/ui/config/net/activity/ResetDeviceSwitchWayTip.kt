/*
 * A popup tied to an anchor view that lists the reset ways of the owning ResetDeviceTipsActivity.
 * It reads the activity's curWay and resetWays when its view is built, so both must be set before
 * the popup is shown. Tapping a way closes the popup and passes the chosen item to
 * activity.switchWay.
 */
package cn.com.cynoro.ui.config.net.activity

import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.transformerstip.TransformersTip
import cn.com.cynoro.tool.utils.DensityUtils
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.adapter.ResetDeviceWaySwitchAdapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.fondesa.recyclerviewdivider.RecyclerViewDivider

/**
 * Popup listing the reset ways the user can switch to.
 */
class ResetDeviceSwitchWayTip(private val activity: ResetDeviceTipsActivity, view: View, id: Int) : TransformersTip(view, id) {
    override fun initView(contentView: View) {
        val rvResetDeviceWaySwitch: RecyclerView = contentView.findViewById(R.id.rv_popup_reset_device_switch_way)
        rvResetDeviceWaySwitch.layoutManager = LinearLayoutManager(activity)
        // The adapter gets the current way and the activity's full list of ways, so it can mark
        // which way is already in use.
        val adapter = ResetDeviceWaySwitchAdapter(activity.curWay)
        adapter.setList(activity.resetWays)
        adapter.run {
            rvResetDeviceWaySwitch.adapter = this
        }
        // Dividers are indented by 45 dp and left out after the last row.
        RecyclerViewDivider.with(activity)
            .color(ContextCompat.getColor(activity, R.color.confignet_divider))
            .inset(DensityUtils.dp2px(45f), 0)
            .hideLastDivider()
            .build()
            .addTo(rvResetDeviceWaySwitch)

        adapter.run {
            setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // Closes the popup before switching, so the popup is gone before the activity
                    // changes state.
                    dismissTip()

                    activity.switchWay(getItem(position))
                }
            })
        }
    }
}
