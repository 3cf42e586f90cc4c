/*
 * Renders the family list for switching, ticking the row whose id equals curFamily's id and
 * marking rows whose roleId matches the Owner role.
 */
package cn.com.cynoro.ui.home.adapter

import cn.com.cynoro.ui.home.R
import cn.com.cynoro.ui.home.constants.FamilyRoleType
import cn.com.cynoro.ui.home.entity.FamilyInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Reassigning curFamily does not rebind rows, so the visible tick changes only after a notify
 * call.
 */
class FamilySwitchAdapter(var curFamily: FamilyInfo) :
    BaseQuickAdapter<FamilyInfo, BaseViewHolder>(R.layout.home_item_family_switch) {
    override fun convert(holder: BaseViewHolder, item: FamilyInfo) {
        holder.setVisible(R.id.iv_family_switch_check, item.id == curFamily.id)
        holder.setText(R.id.tv_family_switch_name, item.familyName)
        holder.setVisible(R.id.tv_family_owner,FamilyRoleType.Owner.roleId == item.roleId)
    }


}
