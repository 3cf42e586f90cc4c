/*
 * Shows rooms as labels whose selected state comes from each RoomInfo's own isChecked flag, so the
 * caller changes the selection by editing the list items and notifying rows.
 */
package cn.com.cynoro.ui.config.net.adapter

import android.view.View
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.entity.RoomInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class AddZigBeeDeviceSuccessRoomAdapter :
    BaseQuickAdapter<RoomInfo, BaseViewHolder>(R.layout.confignet_item_add_device_success_room) {

    override fun convert(holder: BaseViewHolder, item: RoomInfo) {
        holder.setText(R.id.tv_item_add_device_success_room, item.roomName)
        val view = holder.getView<View>(R.id.tv_item_add_device_success_room)
        holder.setBackgroundResource(
            R.id.tv_item_add_device_success_room,
            R.drawable.confignet_bg_item_add_zigbee_device_success_room
        )
        // A null isChecked counts as unchecked, the same as false.
        view.isSelected = item.isChecked == true
    }
}
