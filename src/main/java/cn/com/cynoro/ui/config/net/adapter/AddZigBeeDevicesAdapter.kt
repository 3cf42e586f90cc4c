/*
 * Lists found ZigBee devices, each with its picture and a display name.
 */
package cn.com.cynoro.ui.config.net.adapter

import android.text.TextUtils
import cn.com.cynoro.imageloader.loadImage
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.entity.ZigBeePropertiesInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class AddZigBeeDevicesAdapter :
    BaseQuickAdapter<ZigBeePropertiesInfo, BaseViewHolder>(R.layout.confignet_item_find_zigbee_device) {
    override fun convert(holder: BaseViewHolder, item: ZigBeePropertiesInfo) {
        // Passes the default app icon to the image loader along with photoUrl.
        loadImage(
            holder.getView(R.id.iv_zigbee_device),
            item.photoUrl,
            R.mipmap.confignet_app_icon_default
        )
        // Uses the MAC address as the name when productName is null or empty, since
        // TextUtils.isEmpty is true for both.
        holder.setText(
            R.id.tv_zigbee_device_name,
            if (TextUtils.isEmpty(item.productName)) item.mac else item.productName
        )
    }
}
