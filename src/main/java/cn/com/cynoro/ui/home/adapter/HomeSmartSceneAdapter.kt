/*
 * Binds recommended-scene cards: each card shows the item's executeName, tints the add button from
 * textTheme and uses the image loaded from bgUrl as the card's background. Card width depends on
 * the list size, so a lone card fills the row while several cards each take the screen width minus
 * a fixed margin.
 */
package cn.com.cynoro.ui.home.adapter

import android.graphics.Color
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import cn.com.cynoro.imageloader.loadImage
import cn.com.cynoro.tool.utils.DensityUtils
import cn.com.cynoro.ui.home.R
import cn.com.cynoro.ui.home.entity.SceneLinkInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class HomeSmartSceneAdapter : BaseQuickAdapter<SceneLinkInfo, BaseViewHolder>(R.layout.home_scene_fragment_add_scene_item) {
    var hasSceneDialog: Boolean?=false
    override fun convert(holder: BaseViewHolder, item: SceneLinkInfo) {
        val rlRecommendedScene = holder.getView<RelativeLayout>(R.id.rl_recommended_scene)
        var layoutParams = rlRecommendedScene.layoutParams
        var ivSceneRecommend = holder.getView<ImageView>(R.id.iv_scene_recommend)
        // Width is decided on each bind from data.size, so cards bound earlier keep their old
        // width until they are rebound.
        if (data.size == 1) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            rlRecommendedScene.layoutParams = layoutParams
        } else {
            layoutParams.width = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(90f)
            rlRecommendedScene.layoutParams = layoutParams
        }
        holder.setText(R.id.tv_scene_prompt,item.executeName)
        // A null textTheme falls back to the fixed default colour; a malformed string makes
        // Color.parseColor throw.
        holder.setTextColor(R.id.bt_add_scene, Color.parseColor(item.textTheme ?: "#5482D1"))
        ivSceneRecommend.loadImage(item.bgUrl) {
            onSuccess {
                rlRecommendedScene.setBackground(it)
            }
            onFail {
                rlRecommendedScene.setBackgroundResource(R.mipmap.home_ic_recommend_default_bg)
            }
        }
    }

    fun setHasSceneDialog(hasSceneDialog: Boolean) {
        this.hasSceneDialog = hasSceneDialog
    }
}
