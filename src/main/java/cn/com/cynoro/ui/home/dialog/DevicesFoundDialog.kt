/*
 * Shows a bottom dialog listing discovered devices in one horizontal row, with a title stating how
 * many there are. The cancel and OK buttons both just cancel the dialog.
 */
package cn.com.cynoro.ui.home.dialog

import android.content.Context
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.com.cynoro.tool.dialog.CommonBottomDialog
import cn.com.cynoro.tool.utils.CollectionUtils
import cn.com.cynoro.tool.utils.DensityUtils
import cn.com.cynoro.ui.home.R
import cn.com.cynoro.ui.home.adapter.DevicesFoundAdapter
import cn.com.cynoro.ui.home.entity.HomeDevice

import com.fondesa.recyclerviewdivider.RecyclerViewDivider

class DevicesFoundDialog constructor(
    context: Context,
    deviceList: MutableList<HomeDevice>
) : CommonBottomDialog(context, R.layout.home_dialog_devices_found) {

    /**
     * Set once in init from the constructor argument. The same list feeds both the adapter and the
     * title count.
     */
    private var deviceList: MutableList<HomeDevice>

    init {
        this.deviceList = deviceList

        findViewById<RecyclerView>(R.id.rv_devices_found_dialog)
            .layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        val adapter = DevicesFoundAdapter()
        adapter.setList(this.deviceList)

        // Adds a 60 dp space between items but none after the last, so the row has no trailing
        // gap.
        val decoration = RecyclerViewDivider.with(context)
            .asSpace()
            .hideLastDivider()
            .size(DensityUtils.dp2px(60f))
            .build()
        decoration.addTo(findViewById(R.id.rv_devices_found_dialog))

        findViewById<RecyclerView>(R.id.rv_devices_found_dialog).adapter = adapter

        // The count is formatted into devices_found_title as text, so three devices give "3".
        findViewById<TextView>(R.id.tv_devices_found_dialog_title).text =
            context.getString(
                R.string.devices_found_title,
                CollectionUtils.size(this.deviceList).toString()
            )

        findViewById<TextView>(R.id.tv_devices_found_dialog_cancel).setOnClickListener {
            cancel()
        }

        findViewById<TextView>(R.id.tv_devices_found_dialog_ok).setOnClickListener {
            cancel()
        }
    }
}
