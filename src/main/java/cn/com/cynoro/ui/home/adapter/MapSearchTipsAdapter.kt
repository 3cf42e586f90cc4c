/*
 * Binds each AMap search tip to a row showing its name and district. It keeps no state and handles
 * no clicks itself.
 */
package cn.com.cynoro.ui.home.adapter

import cn.com.cynoro.ui.home.R
import com.amap.api.services.help.Tip
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 地图选点页的输入提示列表：名称 + 所在区域
 */
class MapSearchTipsAdapter :
    BaseQuickAdapter<Tip, BaseViewHolder>(R.layout.home_item_map_search_tips) {
    override fun convert(holder: BaseViewHolder, item: Tip) {
        holder.setText(R.id.tv_map_search_tip_name, item.name)
        holder.setText(R.id.tv_map_search_tip_district, item.district)
    }
}
