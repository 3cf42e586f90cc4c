/*
 * Binds SubCategoryWithHeader entries into a sectioned list. The section base adapter sends header
 * entries to convertHeader, which uses the header layout, and all other entries to convert, which
 * uses the item layout. Each ordinary row shows the icon and name of the subcategory behind the
 * entry.
 */
package cn.com.cynoro.ui.config.net.adapter

import android.widget.ImageView
import cn.com.cynoro.imageloader.loadImage
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.constants.DeviceCategoryNetworkWay
import cn.com.cynoro.ui.config.net.entity.SubCategoryWithHeader
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The first layout is for header entries and the second for ordinary entries. Passing null starts
 * the adapter with an empty list, which callers fill later.
 */
class ManualAddDeviceRightAdapter : BaseSectionQuickAdapter<SubCategoryWithHeader, BaseViewHolder>(
    R.layout.confignet_layout_manual_add_device_right_header,
    R.layout.confignet_item_manual_add_device_right, null
) {
    override fun convertHeader(helper: BaseViewHolder, item: SubCategoryWithHeader) {
        helper.setText(R.id.tv_manual_add_device_header, item.headerTitle)
    }

    override fun convert(holder: BaseViewHolder, item: SubCategoryWithHeader) {
        val ivItemManualScanResult = holder.getView<ImageView>(R.id.iv_item_manual_add_device_right)

        // subCategoryInfo is nullable, so a missing info passes null to loadImage instead of
        // failing here.
        ivItemManualScanResult.loadImage(item.subCategoryInfo?.cateIcon)
        val list = item.subCategoryInfo?.networkConfigModel?.split(",")
        val tagList = mutableListOf<String>()
        list?.apply {
            if (this.contains(DeviceCategoryNetworkWay.BLEConfig.way)) {
                tagList.add(context.getString(R.string.manual_find_device_way_bluetooth))
            }
            if (this.contains(DeviceCategoryNetworkWay.SmartConfig.way) || this.contains(DeviceCategoryNetworkWay.APConfig.way)) {
                tagList.add(context.getString(R.string.manual_find_device_way_wifi))
            }
            if (this.contains(DeviceCategoryNetworkWay.BlueToothConfig.way)) {
                tagList.add(context.getString(R.string.manual_find_device_way_bluetooth))
            }
        }

        // The name comes from the same nullable subCategoryInfo, so a missing info sets null text
        // on the row.
        holder.setText(R.id.tv_item_manual_add_device_right, item.subCategoryInfo?.cateName)
    }
}
