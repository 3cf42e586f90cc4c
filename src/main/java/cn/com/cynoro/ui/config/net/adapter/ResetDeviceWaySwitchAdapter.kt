/*
 * Lists the reset ways a user can switch between. Each row shows the way's name and a check mark
 * when its networkType matches curWay. A default label appears only on the SmartConfig way.
 */
package cn.com.cynoro.ui.config.net.adapter

import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.constants.DeviceConfigWay
import cn.com.cynoro.ui.config.net.entity.DeviceResetWayInfo
import cn.com.cynoro.ui.config.net.utils.ConfigNetHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ResetDeviceWaySwitchAdapter(var curWay: DeviceResetWayInfo) :
    BaseQuickAdapter<DeviceResetWayInfo, BaseViewHolder>(
        R.layout.confignet_item_reset_device_switch,
        null
    ) {

    override fun convert(holder: BaseViewHolder, item: DeviceResetWayInfo) {
        // The match is by networkType, not by object identity. Moving the check mark means
        // reassigning curWay and refreshing the list.
        holder.setVisible(R.id.iv_reset_device_switch_check, curWay.networkType == item.networkType)
        holder.setText(R.id.tv_reset_device_switch_name, ConfigNetHelper.getRestDeviceWayName(item))
        // The default label is gone for a null type or any type other than SmartConfig's.
        holder.setGone(
            R.id.tv_reset_device_switch_default,
            item.networkType == null || item.networkType != DeviceConfigWay.SmartConfig.way
        )
    }

}
