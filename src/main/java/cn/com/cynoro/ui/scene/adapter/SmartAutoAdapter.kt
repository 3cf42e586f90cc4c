/*
 * Renders automation scenes with condition and task icon strips and an enable switch, and forwards
 * row and switch taps to a single listener. The switch's state comes from switchFlags when a local
 * entry exists and otherwise from the item's onOff. setItemSwitchFlag records a toggle locally,
 * and setList drops all such entries.
 */
package cn.com.cynoro.ui.scene.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import cn.com.cynoro.imageloader.loadImage
import cn.com.cynoro.tool.utils.DensityUtils
import cn.com.cynoro.ui.scene.R
import cn.com.cynoro.ui.scene.entity.SmartAutoItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 自动化场景列表：名称、条件图标 -> 任务图标、启用开关
 * 开关本身不响应点击（由外层 fl_smart_auto_switch 接收），切换结果由 setItemSwitchFlag 记录
 */
class SmartAutoAdapter :
    BaseQuickAdapter<SmartAutoItem, BaseViewHolder>(R.layout.scene_item_smart_auto) {

    // 本地记录的开关状态（切换中或已切换），key 为自动化 id
    private val switchFlags = mutableMapOf<String, Boolean>()
    private var listener: OnItemBtnClickListener? = null

    override fun convert(holder: BaseViewHolder, item: SmartAutoItem) {
        holder.setText(R.id.tv_smart_auto_name, item.executeName)
        fillIcons(holder.getView(R.id.ll_smart_auto_condition_icons), item.conditionIconList)
        fillIcons(holder.getView(R.id.ll_smart_auto_task_icons), item.taskIconList)
        val switch = holder.getView<SwitchCompat>(R.id.switch_smart_auto)
        // Its checked state is set only from isItemOn on each bind, never by its own tap.
        switch.isClickable = false
        switch.isChecked = isItemOn(item)
        // Listeners are reassigned on every bind, so recycled views refer to the current item.
        holder.getView<View>(R.id.fl_smart_auto_switch).setOnClickListener {
            listener?.onSwitchClicked(item, switch)
        }
        holder.itemView.setOnClickListener { listener?.onEditClicked(item) }
    }

    private fun fillIcons(container: LinearLayout, icons: List<String>?) {
        // Recycled rows still hold earlier icons, so the container is emptied first; a null list
        // leaves it empty. Each icon is 24dp square with a 6dp end margin.
        container.removeAllViews()
        val size = DensityUtils.dp2px(24f)
        icons?.forEach { url ->
            val iv = ImageView(context)
            val lp = LinearLayout.LayoutParams(size, size)
            lp.marginEnd = DensityUtils.dp2px(6f)
            container.addView(iv, lp)
            iv.loadImage(url)
        }
    }

    /**
     * onOff 1 为启用
     */
    fun isItemOn(item: SmartAutoItem): Boolean {
        // A missing id uses the empty-string key. With no local flag the item is on only when
        // onOff equals 1.
        return switchFlags[item.id ?: ""] ?: (item.onOff == ON)
    }

    fun setItemSwitchFlag(id: String, isOn: Boolean, notify: Boolean) {
        switchFlags[id] = isOn
        if (notify) {
            // With notify false the flag is stored without rebinding, so the visible switch keeps
            // its current state.
            notifyDataSetChanged()
        }
    }

    override fun setList(list: Collection<SmartAutoItem>?) {
        // 服务端数据为准
        switchFlags.clear()
        super.setList(list)
    }

    fun setOnItemBtnClickListener(listener: OnItemBtnClickListener?) {
        this.listener = listener
    }

    interface OnItemBtnClickListener {
        fun onEditClicked(item: SmartAutoItem)
        fun onSwitchClicked(item: SmartAutoItem, compat: SwitchCompat)
    }

    companion object {
        const val ON = 1
    }
}
