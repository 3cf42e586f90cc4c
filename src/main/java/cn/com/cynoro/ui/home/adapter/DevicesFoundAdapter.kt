/*
 * Binds each HomeDevice row of a BaseQuickAdapter list: the item's deviceIcon is loaded into the
 * row's image view through the loadImage extension, and deviceName becomes the label text.
 */
package cn.com.cynoro.ui.home.adapter

import android.widget.ImageView
import cn.com.cynoro.imageloader.loadImage
import cn.com.cynoro.ui.home.R
import cn.com.cynoro.ui.home.entity.HomeDevice
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class DevicesFoundAdapter : BaseQuickAdapter<HomeDevice, BaseViewHolder>(R.layout.home_item_devices_found) {
    override fun convert(holder: BaseViewHolder, item: HomeDevice) {
        holder.getView<ImageView>(R.id.iv_item_devices_found).loadImage(item.deviceIcon)
        holder.setText(R.id.tv_item_devices_found_name, item.deviceName)
    }
}
