/*
 * Shows home devices in a draggable grid with a checkbox on each for batch management. The set of
 * checked device ids is the shared state: toggleChecked edits it, convert redraws checkboxes from
 * it, the two getters read it, and removeCheckedItems drops the checked devices from the list and
 * then empties it. Selection is kept by id rather than by position.
 */
package cn.com.cynoro.ui.config.net.adapter

import android.animation.Animator
import android.view.View
import android.widget.CheckBox
import cn.com.cynoro.imageloader.loadImage
import cn.com.cynoro.log.ULog
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.tool.utils.CollectionUtils
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.constants.DeviceStatus
import cn.com.cynoro.ui.config.net.entity.HomeDevice
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class DeviceManageGridAdapter :
    BaseQuickAdapter<HomeDevice, BaseViewHolder>(R.layout.confignet_item_home_device_grid),
    DraggableModule {
    /**
     * Holds ids only, so a device with a null id can never be checked.
     */
    private val checkedDeviceIds: HashSet<String> = hashSetOf()

    /**
     * Collects every animator passed through startAnim.
     */
    private val animList = mutableListOf<Animator>()
    override fun convert(holder: BaseViewHolder, item: HomeDevice) {
        loadImage(
            holder.getView(R.id.iv_grid_device_icon),
            item.deviceIcon
        )
        holder.setText(R.id.tv_grid_device_name, item.deviceName)
        val online = DeviceStatus.Online.status
        // Online only when onLineState equals the Online status; null or any other value shows
        // offline.
        if (item.onLineState != null && online == item.onLineState) {
            holder.getView<View>(R.id.grid_device_status_dot).isSelected = true
            holder.setText(R.id.grid_device_online_status, R.string.device_online)
        } else {
            holder.getView<View>(R.id.grid_device_status_dot).isSelected = false
            holder.setText(R.id.grid_device_online_status, R.string.device_offline)
        }
        // In this grid the checkbox is shown while the status block and the online text are
        // hidden.
        holder.setGone(R.id.cb_device_manage, false)
        holder.setGone(R.id.fl_grid_device_status_container, true)
        holder.setVisible(R.id.grid_device_online_status, false)
        // Set on every bind because recycled views keep the previous device's checkbox state.
        holder.getView<CheckBox>(R.id.cb_device_manage).isChecked =
            checkedDeviceIds.contains(item.id)
    }

    fun toggleChecked(item: HomeDevice?, view: View?) {
        if (item == null) return
        if (checkedDeviceIds.contains(item.id)) {
            checkedDeviceIds.remove(item.id)
        } else {
            item.id?.let { checkedDeviceIds.add(it) }
        }
        ULog.d(GsonUtils.formatString(checkedDeviceIds))
        // Updates only the clicked cell's checkbox directly, with no notify call, so the grid is
        // not rebound.
        view?.findViewById<CheckBox>(R.id.cb_device_manage)?.isChecked =
            checkedDeviceIds.contains(item.id)
    }

    /**
     * 获取选中item的数量
     */
    fun getCheckedCount(): Int {
        return checkedDeviceIds.size
    }

    /**
     * 获取选中item的ids
     */
    fun getCheckedIds(): MutableList<String> {
        // Walks data in display order, so checked ids whose devices are no longer listed are left
        // out.
        if (getCheckedCount() == 0 || CollectionUtils.size(data) == 0) return mutableListOf()
        val checkedDevices = mutableListOf<HomeDevice>()
        data.forEach {
            if (checkedDeviceIds.contains(it.id)) {
                checkedDevices.add(it)
            }
        }
        return checkedDevices.map { it.id ?: "" }.toMutableList()
    }

    /**
     * 批量删除选中的设备
     */
    fun removeCheckedItems() {
        // The filter must run before the set is cleared, or every device would be kept.
        val unCheckedDevices = data.filter { !checkedDeviceIds.contains(it.id) }.toMutableList()
        setList(unCheckedDevices)
        checkedDeviceIds.clear()
    }

    /**
     * 当前界面item的ids
     */
    fun getIds(): String {
        if (CollectionUtils.isEmpty(data)) return ""
        val ids = data.map { it.id }
        // For example, ids "a" and "b" give "a,b".
        return ids.joinToString(",")
    }

    override fun startAnim(anim: Animator, index: Int) {
        super.startAnim(anim, index)
        animList.add(anim)
    }

    fun stopAnim() {
    }
}
