/*
 * Renders manual-task rows whose switch icon reflects a per-task status kept in the adapter, not
 * in the items. Callers push status changes through setTaskStatus, which stores them by id and
 * rebinds every row; convert then reads the status back with getItemStatus. While a task is
 * Processing its icon spins via an ObjectAnimator remembered per id, so repeated rebinds do not
 * restart the spin, and any other status cancels animators aimed at the row's icon.
 */
package cn.com.cynoro.ui.home.adapter

import android.animation.ObjectAnimator
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import cn.com.cynoro.log.ULog
import cn.com.cynoro.ui.home.R
import cn.com.cynoro.ui.home.constants.SmartManualTaskStatus
import cn.com.cynoro.ui.home.entity.SmartManualItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ManualTaskAdapter : BaseQuickAdapter<SmartManualItem, BaseViewHolder>(R.layout.home_item_manual_task) {
    /**
     * Tasks without an entry count as Ready; null ids share the empty-string key.
     */
    private val taskStatus = mutableMapOf<String, SmartManualTaskStatus>()
    private val taskAnimators = mutableMapOf<String, ObjectAnimator>()
    override fun convert(holder: BaseViewHolder, item: SmartManualItem) {
        holder.setText(R.id.tv_task_name, item.executeName)
        val ivBSwitchOff = holder.getView<ImageView>(R.id.iv_b_switch_off)
        val rlMain = holder.getView<RelativeLayout>(R.id.rl_main)
        val layoutParams = rlMain.layoutParams
        if (data.size == 1) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            rlMain.layoutParams = layoutParams
        } else {
            layoutParams.width = context.resources.getDimensionPixelSize(R.dimen.dp124)
            rlMain.layoutParams = layoutParams
        }
        rlMain.postInvalidate()

        val itemStatus = getItemStatus(item.id)
        when (itemStatus) {
            SmartManualTaskStatus.Ready -> {
                clearAnimation(ivBSwitchOff)
                ivBSwitchOff.setImageResource(R.mipmap.home_ic_switch_off)
            }
            SmartManualTaskStatus.Processing -> {
                ivBSwitchOff.setImageResource(R.mipmap.home_ic_switch_on)
                val curAnim = taskAnimators[item.id]
                // setTaskStatus rebinds all rows, so without this check each status change would
                // restart a spin that is already running.
                if (curAnim != null && curAnim.isRunning) {
                    ULog.d("item: ${item.id}, processing, 正在显示动画，忽略")
                    return
                }
                clearAnimation(ivBSwitchOff)
                // 创建旋转动画
                val rotateAnimator = ObjectAnimator.ofFloat(ivBSwitchOff, "rotation", 0f, 360f * 1000)
                rotateAnimator.duration = 1000 * 1000
                rotateAnimator.interpolator = LinearInterpolator() // 匀速旋转
                rotateAnimator.start()
                taskAnimators[item.id ?: ""] = rotateAnimator
                ULog.d("item: ${item.id}, processing, 添加显示动画")

            }
            SmartManualTaskStatus.Success -> {
                clearAnimation(ivBSwitchOff)
                ivBSwitchOff.setImageResource(R.mipmap.home_ic_smart_manual_success)
            }
        }
    }

    private fun clearAnimation(actionImg: ImageView) {
        // Matching by target rather than by id also stops animators left on a recycled view by
        // another task.
        taskAnimators.forEach { (key, animator) ->
            if (animator.target == actionImg) {
                try {
                    animator.cancel()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Cancel leaves the view at its current angle, so rotation is reset explicitly.
        actionImg.rotation = 0f
    }

    fun getItemStatus(id: String?): SmartManualTaskStatus {
        return taskStatus[id ?: ""] ?: SmartManualTaskStatus.Ready
    }

    fun setTaskStatus(id: String, status: SmartManualTaskStatus) {
        taskStatus[id] = status
        notifyDataSetChanged()
    }

}
