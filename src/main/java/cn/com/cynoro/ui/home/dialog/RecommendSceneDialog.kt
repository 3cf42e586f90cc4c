/*
 * Bottom dialog showing recommended scenes in a horizontal list. Tapping an item's add button
 * opens the scene page for the current family, unless the user's role there is Ordinary. Callers
 * fill it through setSceneList, which stores the list used for click lookups and also hands it to
 * the adapter. The close icon notifies mCloseListener before dismissing.
 */
package cn.com.cynoro.ui.home.dialog

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.tool.dialog.CommonBottomDialog
import cn.com.cynoro.tool.utils.DensityUtils
import cn.com.cynoro.tool.utils.LinearSpacingItemDecoration
import cn.com.cynoro.tool.utils.ToastUtils
import cn.com.cynoro.ui.home.R
import cn.com.cynoro.ui.home.adapter.HomeSmartSceneAdapter
import cn.com.cynoro.ui.home.constants.FamilyRoleType
import cn.com.cynoro.ui.home.entity.SceneLinkInfo
import cn.com.cynoro.ui.home.manager.HomeDataManager

class RecommendSceneDialog(context: Context) :
    CommonBottomDialog(context, R.layout.home_dialog_recommend_scene) {

    /**
     * Public, and also set by setOnClickCloseListener. Only the close icon's handler invokes it.
     */
    var mCloseListener: OnClickCloseListener? = null

    /**
     * Starts empty. Click positions index into this list, so it must match the adapter's contents,
     * which setSceneList keeps in step.
     */
    private var mSceneList: MutableList<SceneLinkInfo>? = ArrayList()

    var adapter: HomeSmartSceneAdapter? = HomeSmartSceneAdapter()

    init {
        adapter?.hasSceneDialog = true
        // Registers bt_add_scene so that its clicks reach the child click listener below.
        adapter?.addChildClickViewIds(R.id.bt_add_scene)
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.rv_recommend_scene).layoutManager = manager
        findViewById<RecyclerView>(R.id.rv_recommend_scene)
            .addItemDecoration(LinearSpacingItemDecoration(context, DensityUtils.dp2px(14f)))
        findViewById<RecyclerView>(R.id.rv_recommend_scene).adapter = adapter
        adapter?.setOnItemChildClickListener { _, _, position ->
            val data = mSceneList?.get(position)
            // Ordinary family members are not allowed to add scenes
            if (FamilyRoleType.Ordinary.roleId == HomeDataManager.getInstance().curFamilyInfo?.roleId) {
                // The role check runs before the family id is read, so Ordinary members never
                // reach navigation.
                ToastUtils.showCenterLong(context, context.getString(R.string.smart_no_permission))
                return@setOnItemChildClickListener
            }
            val familyId = HomeDataManager.getInstance().curFamilyInfo?.id
            // A missing current family, a missing id or an empty id makes the tap do nothing.
            if (!TextUtils.isEmpty(familyId)) {
                val extras = Bundle()
                extras.putString("familyId", familyId)
                // Sets the flag on the shared list item before serialising, so the change also
                // persists in mSceneList.
                data?.showHomePage = 1
                // The page receives familyId, the scene as a JSON string from GsonUtils and a
                // fixed sceneType of 3.
                extras.putString("sceneString", GsonUtils.formatString(data))
                extras.putInt("sceneType", 3)
                (ArouterHelper.getInstance()
                    .buildService(context, "/cynoRoRN/RnUsacentService") as ICynoRoService)
                    .goRNPage(
                        context,
                        false,
                        "uagw_app_smart_and_scene",
                        "scene",
                        extras
                    )
            }

        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            mCloseListener?.onClose()
            dismiss()
        }
    }

    fun setOnClickCloseListener(listener: OnClickCloseListener) {
        mCloseListener = listener
    }

    /**
     * Returns this so the call can be chained with further calls on the same dialog.
     */
    fun setSceneList(list: MutableList<SceneLinkInfo>): RecommendSceneDialog {
        this.mSceneList = list
        adapter?.setList(mSceneList)
        return this
    }

    interface OnClickCloseListener {
        fun onClose()
    }
}
