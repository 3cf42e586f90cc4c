/*
 * Renders home devices in a sectioned grid, binding each entity's normal or shared device to its
 * icon, name, room, online dot and power switch. startCircleAnim spins a switch view and keeps the
 * animator in circleAnimators, keyed by deviceId. update applies socket statuses to the device
 * fields, stops the spin on a property report and refreshes the row. convert cancels the spin of
 * any entity whose isPlayAnimation is not true, so that flag and the map have to change together.
 */
package cn.com.cynoro.ui.home.adapter

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import cn.com.cynoro.imageloader.loadImage
import cn.com.cynoro.log.ULog
import cn.com.cynoro.ui.home.R
import cn.com.cynoro.ui.home.entity.HomeDevice
import cn.com.cynoro.ui.home.entity.HomeDeviceSectionEntity
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import org.json.JSONObject

/**
 * 首页设备网格列表：我的设备 + “共享设备”分组（header）
 * 子 view iv_circle_switch 为一键开关，点击后转圈直到设备上报属性（REPORT_PROPERTY）或超时
 */
class DeviceGridAdapter(data: List<HomeDeviceSectionEntity>) :
    BaseSectionQuickAdapter<HomeDeviceSectionEntity, BaseViewHolder>(
        R.layout.home_item_device_grid_header,
        R.layout.home_item_device_grid,
        data.toMutableList()
    ) {

    private val TAG = "DeviceGridAdapter"

    // 当前点击的开关
    private var currentImage: ImageView? = null

    // 正在转圈的开关动画，key 为设备 deviceId
    private val circleAnimators = mutableMapOf<String, ObjectAnimator>()

    /**
     * Every header shows the same shared-device title; the header entity's content is not read.
     */
    override fun convertHeader(helper: BaseViewHolder, item: HomeDeviceSectionEntity) {
        helper.setText(R.id.tv_device_grid_header, R.string.home_share_device)
    }

    override fun convert(holder: BaseViewHolder, item: HomeDeviceSectionEntity) {
        // normalDevice takes precedence over shareDevice, and an entity with neither binds
        // nothing.
        val device = item.normalDevice ?: item.shareDevice ?: return
        holder.getView<ImageView>(R.id.iv_grid_device_icon).loadImage(device.deviceIcon)
        holder.setText(R.id.tv_grid_device_name, device.deviceName)
        holder.setText(R.id.tv_grid_device_room, device.roomName ?: "")
        // Online means exactly onLineState 1; null or any other value shows as offline.
        val online = device.onLineState == ONLINE
        holder.getView<View>(R.id.grid_device_status_dot).isSelected = online
        // Updating takes priority over the online state in the status text, so a device in an
        // upgrade shows updating even while offline.
        holder.setText(
            R.id.grid_device_online_status,
            if (device.isUpdating == true) R.string.device_updating
            else if (online) R.string.device_online else R.string.device_offline
        )
        // 有开关属性的设备才显示一键开关
        val circleSwitch = holder.getView<ImageView>(R.id.iv_circle_switch)
        // The switch appears only when the metadata names a power switch property. update looks up
        // that same name in REPORT_PROPERTY payloads.
        val hasPowerSwitch = device.metaMap?.powerSwitch?.name != null
        holder.setGone(R.id.iv_circle_switch, !hasPowerSwitch)
        circleSwitch.isSelected = device.isPowerOn == true
        // An offline device's switch stays visible but disabled.
        circleSwitch.isEnabled = online
        // Rebinding a row whose flag was cleared, by a report or the timeout, cancels any leftover
        // spinner for that device.
        if (item.isPlayAnimation != true) {
            stopCircleAnim(device.deviceId)
        }
    }

    fun setCurrentImage(view: ImageView) {
        currentImage = view
    }

    /**
     * 开关点击后转圈，等待设备上报，超时 10s 自动停止
     */
    fun startCircleAnim(view: ImageView, item: HomeDeviceSectionEntity, position: Int) {
        // Entities without a device or device id are ignored, and no spinner starts for them.
        val device = item.normalDevice ?: item.shareDevice ?: return
        val key = device.deviceId ?: return
        // Cancelling first keeps one animator per device, so a second tap restarts the spin
        // instead of stacking a second one.
        stopCircleAnim(key)
        item.isPlayAnimation = true
        val animator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f)
        animator.duration = 1000
        // One full turn per second, repeated until cancelled.
        animator.repeatCount = ValueAnimator.INFINITE
        animator.interpolator = LinearInterpolator()
        animator.start()
        circleAnimators[key] = animator
        // The timeout acts only if this exact animator is still registered. A later tap replaces
        // it and a report removes it, so a stale callback does nothing.
        view.postDelayed({
            if (circleAnimators[key] === animator) {
                ULog.d(TAG, "device $key 开关超时未上报，停止动画")
                item.isPlayAnimation = false
                stopCircleAnim(key)
                // Refreshes the row so that convert rebinds it with the cleared flag.
                if (position in 0 until itemCount) notifyItemChanged(position)
            }
        }, ANIM_TIMEOUT)
    }

    private fun stopCircleAnim(deviceId: String?) {
        // A null id or a device with no registered animator is a no-op; otherwise the entry is
        // removed before cancelling.
        val animator = circleAnimators.remove(deviceId ?: return) ?: return
        // Cancel leaves the view at whatever angle it reached, so its rotation is reset to 0
        // below.
        animator.cancel()
        (animator.target as? View)?.rotation = 0f
    }

    /**
     * 根据 socket 推送更新设备状态
     * @param status ONLINE / OFFLINE / REPORT_PROPERTY / UPGRADE_FIRMWARE_PROGRESS
     */
    fun update(position: Int, status: String, socketMessageData: String?) {
        // Out-of-range positions are ignored, and so are entities with no device.
        if (position !in data.indices) return
        val item = data[position]
        val device: HomeDevice = item.normalDevice ?: item.shareDevice ?: return
        // Only the payload object is used; missing data, malformed JSON or a missing payload all
        // yield null.
        val payload = try {
            socketMessageData?.let { JSONObject(it).optJSONObject("payload") }
        } catch (e: Exception) {
            ULog.d(TAG, e)
            null
        }
        when (status) {
            "ONLINE" -> device.onLineState = ONLINE
            "OFFLINE" -> device.onLineState = OFFLINE
            "REPORT_PROPERTY" -> {
                val powerSwitch = device.metaMap?.powerSwitch
                val properties = payload?.optJSONObject("properties")
                // The switch state changes only when the report includes the configured property.
                // The value is compared as a string with powerSwitch.open, e.g. a reported 1
                // matches an open value of "1".
                if (powerSwitch?.name != null && properties != null && properties.has(powerSwitch.name)) {
                    device.isPowerOn = properties.opt(powerSwitch.name).toString() == powerSwitch.open
                }
                // Any property report also marks the device online and ends its switch spinner.
                device.onLineState = ONLINE
                item.isPlayAnimation = false
                stopCircleAnim(device.deviceId)
            }
            "UPGRADE_FIRMWARE_PROGRESS" -> {
                // isUpdating stays true until a payload reports complete as true; a missing
                // payload or field keeps the device marked as updating.
                device.isUpdating = payload?.optBoolean("complete", false) != true
            }
            else -> return
        }
        // Unknown statuses return earlier, so only handled ones refresh the row.
        notifyItemChanged(position)
    }

    companion object {
        /**
         * Same values as DeviceStatus Online and Offline, compared with onLineState.
         */
        const val ONLINE = 1
        const val OFFLINE = 0
        /**
         * Spinner timeout in milliseconds, 10 seconds.
         */
        private const val ANIM_TIMEOUT = 10_000L
    }
}
