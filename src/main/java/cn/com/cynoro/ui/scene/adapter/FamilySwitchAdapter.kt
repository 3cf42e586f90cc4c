/*
 * Lists families, checking the one whose id equals curFamily's and tagging those whose roleId is
 * the owner role. curFamily is mutable, and a change shows only when rows are rebound.
 */
package cn.com.cynoro.ui.scene.adapter

import cn.com.cynoro.ui.scene.R
import cn.com.cynoro.ui.scene.constants.FamilyRoleType
import cn.com.cynoro.ui.scene.entity.FamilyInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 切换家庭列表，当前家庭打勾，家庭所有者显示标签
 */
class FamilySwitchAdapter(var curFamily: FamilyInfo) :
    BaseQuickAdapter<FamilyInfo, BaseViewHolder>(R.layout.scene_item_family_switch) {
    override fun convert(holder: BaseViewHolder, item: FamilyInfo) {
        holder.setVisible(R.id.iv_family_switch_check, item.id == curFamily.id)
        holder.setText(R.id.tv_family_switch_name, item.familyName)
        holder.setVisible(R.id.tv_family_owner, FamilyRoleType.Owner.roleId == item.roleId)
    }
}
