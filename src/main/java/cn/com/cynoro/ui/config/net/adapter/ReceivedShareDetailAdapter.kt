/*
 * Shows each ReceivedShareDevice as one row with its name and icon, using a single item layout.
 * The list starts empty and callers fill it.
 */
package cn.com.cynoro.ui.config.net.adapter

import android.widget.ImageView
import cn.com.cynoro.imageloader.loadImage
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.entity.ReceivedShareDevice
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ReceivedShareDetailAdapter :
    BaseQuickAdapter<ReceivedShareDevice, BaseViewHolder>(R.layout.confignet_item_received_share_detail, null) {

    override fun convert(holder: BaseViewHolder, item: ReceivedShareDevice) {
        holder.setText(R.id.tv_item_share_detail_name, item.deviceName)
        // The icon value is passed to loadImage as it is, with no fallback chosen here.
        holder.getView<ImageView>(R.id.iv_item_share_detail_logo).loadImage(
            item.deviceIcon
        )
    }
}
