/*
 * Draws a row of numbered step indicators, one for each entry in the reset way's step list, and
 * highlights the current step. The data items are only the indices 0 to n-1 built in init. convert
 * turns each index into a label and compares it with currentStepIndex. setCurrentStepIndex updates
 * that index and redraws every row. The background depends on the way's networkType and on whether
 * its first step has an image.
 */
package cn.com.cynoro.ui.config.net.adapter

import android.widget.TextView
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.constants.DeviceConfigWay
import cn.com.cynoro.ui.config.net.entity.DeviceResetWayInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 恢复出厂设置指示器
 */
class ResetDeviceIndicatorAdapter(var curWay: DeviceResetWayInfo) :
    BaseQuickAdapter<Any, BaseViewHolder>(
        R.layout.confignet_item_reset_device_indicator,
        null
    ) {
    /**
     * This index is compared against the item indices, so it is zero-based.
     */
    private var currentStepIndex: Int = 0

    init {
        // With three steps the list becomes [0, 1, 2]. A null step list gives an empty list, and
        // no indicator is drawn.
        setList((0 until (curWay.list?.size ?: 0)).toList())
    }

    /**
     * Implement this method and use the helper to adapt the view to the given item.
     *
     * @param helper A fully initialized helper.
     * @param item The item that needs to be displayed.
     */
    override fun convert(helper: BaseViewHolder, item: Any) {
        // The items are always the Int indices set in init, so this cast holds for the list this
        // adapter builds.
        convert(helper, item as Int)
    }

    protected fun convert(holder: BaseViewHolder, item: Int) {

        val tvItemResetDeviceIndicator =
            holder.getView<TextView>(R.id.tv_item_reset_device_indicator)
        if (DeviceConfigWay.BLEConfig.way == curWay.networkType) {
            // Only the first step's image is checked. When that step has an imgResId, every
            // indicator gets the BLE-specific background.
            if (curWay.list?.get(0)?.imgResId != null) {
                tvItemResetDeviceIndicator.setBackgroundResource(R.drawable.confignet_bg_reset_device_ble_indicator)
            } else {
                tvItemResetDeviceIndicator.setBackgroundResource(R.drawable.confignet_bg_reset_device_indicator)
            }

        } else {
            tvItemResetDeviceIndicator.setBackgroundResource(R.drawable.confignet_bg_reset_device_indicator)
        }
        // Labels are one-based, so index 0 is shown as 1.
        tvItemResetDeviceIndicator.text = (item + 1).toString()

        // Exactly one row is selected. After setCurrentStepIndex(1), only the indicator labelled 2
        // is marked.
        tvItemResetDeviceIndicator.isSelected = item == currentStepIndex
    }

    fun setCurrentStepIndex(index: Int) {
        currentStepIndex = index
        // The whole list is redrawn because both the previously selected row and the newly
        // selected row change state.
        notifyDataSetChanged()
    }


}
