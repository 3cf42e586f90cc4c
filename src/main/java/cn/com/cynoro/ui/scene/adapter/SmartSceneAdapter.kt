/*
 * Binds each recommended scene (SceneLinkInfo) to a scene_item_smart_scene card. convert sets the
 * prompt text and the colour of the add button from the item. It then loads bgUrl through the
 * image view's loadImage helper. On success the loaded drawable becomes the background of the
 * RelativeLayout, and on failure a default mipmap is used instead.
 */
package cn.com.cynoro.ui.scene.adapter

import android.graphics.Color
import android.widget.ImageView
import android.widget.RelativeLayout
import cn.com.cynoro.imageloader.loadImage
import cn.com.cynoro.ui.scene.R
import cn.com.cynoro.ui.scene.entity.SceneLinkInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 智能页的推荐场景卡片（点击 bt_add_scene 去添加该场景）
 */
class SmartSceneAdapter :
    BaseQuickAdapter<SceneLinkInfo, BaseViewHolder>(R.layout.scene_item_smart_scene) {
    override fun convert(holder: BaseViewHolder, item: SceneLinkInfo) {
        val rlRecommendedScene = holder.getView<RelativeLayout>(R.id.rl_recommended_scene)
        val ivSceneRecommend = holder.getView<ImageView>(R.id.iv_scene_recommend)
        holder.setText(R.id.tv_scene_prompt, item.executeName)
        holder.setTextColor(R.id.bt_add_scene, parseColor(item.textTheme))
        ivSceneRecommend.loadImage(item.bgUrl) {
            onSuccess {
                rlRecommendedScene.background = it
            }
            onFail {
                rlRecommendedScene.setBackgroundResource(R.mipmap.home_ic_recommend_default_bg)
            }
        }
    }

    /**
     * A null textTheme falls back to #5482D1. So does a value that Color.parseColor rejects with
     * IllegalArgumentException, such as "5482D1" without the '#' or an unknown colour name.
     */
    private fun parseColor(color: String?): Int {
        return try {
            Color.parseColor(color ?: DEFAULT_TEXT_COLOR)
        } catch (e: IllegalArgumentException) {
            Color.parseColor(DEFAULT_TEXT_COLOR)
        }
    }

    companion object {
        private const val DEFAULT_TEXT_COLOR = "#5482D1"
    }
}
