/*
 * Shows each room as a selectable label and highlights the chosen one, matching rooms by id when
 * they have one and by name otherwise; both setters store the choice and redraw every row.
 */
package cn.com.cynoro.ui.config.net.adapter

import android.text.TextUtils
import android.view.View
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.entity.RoomInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class AddDeviceSuccessRoomAdapter :
    BaseQuickAdapter<RoomInfo, BaseViewHolder>(R.layout.confignet_item_add_device_success_room) {

    var checkRoomId: String? = null

    var checkRoomName: String? = null

    override fun convert(holder: BaseViewHolder, item: RoomInfo) {
        holder.setText(R.id.tv_item_add_device_success_room, item.roomName)
        val addDeviceSuccessRoom = holder.getView<View>(R.id.tv_item_add_device_success_room)
        when {
            // A room with a non-empty id is matched only on its id, so a name match cannot select
            // it; a room with a null or empty id falls back to checkRoomName.
            !TextUtils.isEmpty(item.id) -> {
                addDeviceSuccessRoom.isSelected = item.id == checkRoomId
            }
            else -> {
                addDeviceSuccessRoom.isSelected = item.roomName == checkRoomName
            }
        }
    }

    fun setCheckedRoom(roomId: String?) {
        checkRoomId = roomId
        notifyDataSetChanged()
    }

    fun setCheckedRoomName(roomName: String?) {
        checkRoomName = roomName
        notifyDataSetChanged()
    }
}
