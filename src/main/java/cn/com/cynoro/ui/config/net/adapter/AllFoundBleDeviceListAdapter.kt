/*
 * Lists Bluetooth LE scan results, each with an icon, a name, its address and an add button that
 * passes the clicked result to the registered listener. Pictures and names come from maps, keyed
 * by device address. updateImage fills maps after the rows are first shown, and a stored name
 * takes precedence over the advertised name.
 */
package cn.com.cynoro.ui.config.net.adapter

import android.bluetooth.le.ScanResult
import android.view.View
import android.widget.ImageView
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.entity.TagPicInfo
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class AllFoundBleDeviceListAdapter :
    BaseQuickAdapter<ScanResult, BaseViewHolder>(R.layout.confignet_item_all_found_devices) {
    /**
     * Entries are looked up by item.device.address; a missing entry leaves the placeholder icon
     * and the advertised name.
     */
    var maps: HashMap<String, TagPicInfo> = hashMapOf()

    private var onAddClickListener: OnAddClickListener? = null

    fun setOnAddClickListener(listener: OnAddClickListener?) { onAddClickListener = listener }

    override fun convert(holder: BaseViewHolder, item: ScanResult) {
        val tagPicInfo = maps[item.device.address]
        Glide.with(context).load(tagPicInfo?.photoUrl)
            .placeholder(R.mipmap.confignet_icon_ble)
            .into(holder.getView<ImageView>(R.id.iv_item_all_found_devices))
        val name = tagPicInfo?.name
        holder.setText(
            R.id.tv_item_all_found_devices_name, name ?: item.scanRecord?.deviceName
        ).setText(R.id.tv_item_all_found_devices_mac, item.device.address)

        // After this chain the add button is shown and the progress, success and failure views are
        // hidden, because the last setGone on the add button wins.
        holder.setGone(R.id.tv_item_all_found_devices_add, true)
            .setGone(R.id.item_all_found_devices_progress_container, true)
            .setGone(R.id.iv_add_device_success, true).setGone(R.id.tv_add_device_failed, true)
            .setGone(R.id.tv_item_all_found_devices_add, false)
        holder.getView<View>(R.id.tv_item_all_found_devices_add).setOnClickListener {
            onAddClickListener?.onAddClick(item)
        }
    }

    fun updateImage(map: HashMap<String, TagPicInfo>) {
        // Merges rather than replaces, so an address already stored keeps its entry unless the new
        // map has the same key.
        maps.putAll(map)
        notifyDataSetChanged()
    }

    interface OnAddClickListener {
        fun onAddClick(item: ScanResult)
    }
}
