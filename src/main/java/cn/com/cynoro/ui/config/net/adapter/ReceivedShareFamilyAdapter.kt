package cn.com.cynoro.ui.config.net.adapter

import android.text.TextUtils
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.entity.ReceivedShareFamily
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ReceivedShareFamilyAdapter : BaseQuickAdapter<ReceivedShareFamily, BaseViewHolder>(
    R.layout.confignet_item_received_share_family, null
) {

    /**
     * Implement this method and use the helper to adapt the view to the given item.
     *
     * @param holder A fully initialized helper.
     * @param item  The item that needs to be displayed.
     */
    override fun convert(holder: BaseViewHolder, item: ReceivedShareFamily) {
        // A remark set by the user takes priority. When it is null or empty, fromShare is shown
        // instead, because TextUtils.isEmpty treats null and "" alike.
        holder.setText(
            R.id.tv_item_received_share_family,
            if (TextUtils.isEmpty(item.remarks)) item.fromShare else item.remarks
        )
    }

}
