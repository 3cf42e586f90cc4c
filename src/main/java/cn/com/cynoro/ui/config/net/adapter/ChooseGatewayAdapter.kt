/*
 * Binds each HomeDevice gateway to a list row, loading its icon from deviceIcon and showing its
 * name and room. It keeps no state beyond the list held by its base class.
 */
package cn.com.cynoro.ui.config.net.adapter

import android.widget.ImageView
import cn.com.cynoro.imageloader.loadImage
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.entity.HomeDevice
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 选择网关：添加 ZigBee 子设备时的网关列表
 */
class ChooseGatewayAdapter :
    BaseQuickAdapter<HomeDevice, BaseViewHolder>(R.layout.confignet_item_choose_gateway) {

    override fun convert(holder: BaseViewHolder, item: HomeDevice) {
        holder.getView<ImageView>(R.id.iv_item_choose_gateway_icon).loadImage(item.deviceIcon)
        holder.setText(R.id.tv_item_choose_gateway_name, item.deviceName)
        holder.setText(R.id.tv_item_choose_gateway_room, item.roomName)
    }
}
