/*
 * Shows each added ZigBee device with its picture, its name and a wrapped row of rooms to choose
 * from. Every bind builds a new flexbox layout manager and room adapter for that row and fills it
 * from item.rooms. A click moves the single checked room and writes both the RoomInfo.isChecked
 * flags and item.checkRoomIndex back onto the device item, so the choice survives rebinding.
 */
package cn.com.cynoro.ui.config.net.adapter

import androidx.recyclerview.widget.RecyclerView
import cn.com.cynoro.imageloader.loadImage
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.entity.ZigBeePropertiesInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

class AddZigBeeDevicesSuccessAdapter :
    BaseQuickAdapter<ZigBeePropertiesInfo, BaseViewHolder>(R.layout.confignet_item_add_zigbee_success) {
    override fun convert(holder: BaseViewHolder, item: ZigBeePropertiesInfo) {
        loadImage(
            holder.getView(R.id.iv_zigbee_device),
            item.photoUrl,
            R.mipmap.confignet_app_icon_default
        )
        holder.setText(R.id.tv_zigbee_device_name, item.productName)
        val recyclerView = holder.getView<RecyclerView>(R.id.rv_rooms)
        // Rooms flow left to right, wrap onto new lines and align to the start.
        val layoutManager = FlexboxLayoutManager(context)
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.flexWrap = FlexWrap.WRAP
        layoutManager.justifyContent = JustifyContent.FLEX_START
        recyclerView.layoutManager = layoutManager
        val zigBeeDeviceSuccessRoomAdapter = AddZigBeeDeviceSuccessRoomAdapter()
        // This local copy of the chosen index is shared by the click closure and starts from the
        // stored index each time the row is bound.
        var oldCheckIndex: Int? = item.checkRoomIndex
        recyclerView.adapter = zigBeeDeviceSuccessRoomAdapter
        zigBeeDeviceSuccessRoomAdapter.setOnItemClickListener { adapter, view, position ->
            val roomInfo = item.rooms?.get(position)
            // Clicking the room that is already chosen does nothing.
            if (oldCheckIndex == null || oldCheckIndex != position) {
                // An index of -1 means no room was chosen yet, so there is nothing to uncheck.
                if (oldCheckIndex == null || oldCheckIndex != -1) {
                    item.rooms?.get(oldCheckIndex!!)?.isChecked = false
                    zigBeeDeviceSuccessRoomAdapter.notifyItemChanged(oldCheckIndex!!)
                }
                if (oldCheckIndex == null || oldCheckIndex != position) {
                    roomInfo?.isChecked = true
                    zigBeeDeviceSuccessRoomAdapter.notifyItemChanged(position)
                    item.checkRoomIndex = position
                    oldCheckIndex = position
                }
            }
        }
        zigBeeDeviceSuccessRoomAdapter.setList(item.rooms)
    }
}
