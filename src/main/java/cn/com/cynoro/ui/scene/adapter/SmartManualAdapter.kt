/*
 * Renders manual scenes with a name, a task count and an action button whose look follows a status
 * per item in taskStatus, Ready by default. setTaskStatus changes a status and rebinds every row.
 * convert then shows the off icon, a spinning on icon or the success icon. Spinning animators are
 * kept in taskAnimators and matched by target view, so a recycled view stops any spin it ran for
 * another item.
 */
package cn.com.cynoro.ui.scene.adapter

import android.animation.ObjectAnimator
import android.widget.ImageView
import android.view.animation.LinearInterpolator
import cn.com.cynoro.log.ULog
import cn.com.cynoro.ui.scene.R
import cn.com.cynoro.ui.scene.constants.SmartManualTaskStatus
import cn.com.cynoro.ui.scene.entity.SmartManualItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 手动场景（一键执行）列表：点击卡片编辑，点击执行按钮执行任务
 * 执行按钮状态：待执行 -> 执行中（转圈）-> 执行成功 -> 待执行
 */
class SmartManualAdapter :
    BaseQuickAdapter<SmartManualItem, BaseViewHolder>(R.layout.scene_item_smart_manual) {

    private val taskStatus = mutableMapOf<String, SmartManualTaskStatus>()
    private val taskAnimators = mutableMapOf<String, ObjectAnimator>()
    private var listener: OnItemBtnClickListener? = null

    override fun convert(holder: BaseViewHolder, item: SmartManualItem) {
        holder.setText(R.id.tv_smart_manual_name, item.executeName)
        holder.setText(
            R.id.tv_smart_manual_task_count,
            context.getString(R.string.smart_manual_task_count, item.taskCount ?: 0)
        )
        holder.itemView.setOnClickListener { listener?.onEditClicked(item) }
        val ivAction = holder.getView<ImageView>(R.id.iv_smart_manual_action)
        // The check uses the status at tap time, not at bind time.
        ivAction.setOnClickListener {
            if (getItemStatus(item.id) != SmartManualTaskStatus.Ready) {
                ULog.d("item: ${item.id} 当前不是ready状态，忽略！")
                return@setOnClickListener
            }
            listener?.onActionClicked(item)
        }
        when (getItemStatus(item.id)) {
            SmartManualTaskStatus.Ready -> {
                clearAnimation(ivAction)
                ivAction.setImageResource(R.mipmap.home_ic_switch_off)
            }
            SmartManualTaskStatus.Processing -> {
                ivAction.setImageResource(R.mipmap.home_ic_switch_on)
                val curAnim = taskAnimators[item.id]
                // Rebinding the same view while its animator runs leaves the spin alone instead of
                // restarting it from 0°.
                if (curAnim != null && curAnim.isRunning && curAnim.target == ivAction) {
                    return
                }
                clearAnimation(ivAction)
                // 匀速旋转直到执行结束
                val rotateAnimator = ObjectAnimator.ofFloat(ivAction, "rotation", 0f, 360f * 1000)
                rotateAnimator.duration = 1000L * 1000
                rotateAnimator.interpolator = LinearInterpolator()
                rotateAnimator.start()
                // A null id is stored under the empty-string key, the same key that getItemStatus
                // uses.
                taskAnimators[item.id ?: ""] = rotateAnimator
            }
            SmartManualTaskStatus.Success -> {
                clearAnimation(ivAction)
                ivAction.setImageResource(R.mipmap.home_ic_smart_manual_success)
            }
        }
    }

    /**
     * Every animator targeting this view is cancelled and removed, whichever item started it, and
     * the view's angle is reset.
     */
    private fun clearAnimation(actionImg: ImageView) {
        val iterator = taskAnimators.entries.iterator()
        while (iterator.hasNext()) {
            val animator = iterator.next().value
            if (animator.target == actionImg) {
                animator.cancel()
                iterator.remove()
            }
        }
        actionImg.rotation = 0f
    }

    fun clearAllAnimation() {
        // Cancels without resetting the views' rotation, and the statuses in taskStatus are kept.
        taskAnimators.values.forEach { it.cancel() }
        taskAnimators.clear()
    }

    fun getItemStatus(id: String?): SmartManualTaskStatus {
        return taskStatus[id ?: ""] ?: SmartManualTaskStatus.Ready
    }

    fun setTaskStatus(id: String, status: SmartManualTaskStatus) {
        // Every change rebinds all rows; other rows still in Processing keep spinning because of
        // the isRunning check.
        taskStatus[id] = status
        notifyDataSetChanged()
    }

    fun setOnItemBtnClickListener(listener: OnItemBtnClickListener?) {
        this.listener = listener
    }

    interface OnItemBtnClickListener {
        fun onEditClicked(item: SmartManualItem)
        fun onActionClicked(item: SmartManualItem)
    }
}
