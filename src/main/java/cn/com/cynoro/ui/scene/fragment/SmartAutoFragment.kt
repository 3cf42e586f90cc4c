/*
 * Shows the current family's automations in one list and recommended scene links in a second list,
 * and toggles a shared empty placeholder and a recommend header between them. Loading is lazy:
 * loadData waits 200 ms, shows the spinner and calls fetchData, which resolves a family id and
 * asks the presenter for automations. The presenter answers through onGetAutoListSuccess or
 * onGetAutoListFailed, and both end in updateList. Scene links arrive from outside through
 * setSceneList. Each list reads the other's cached copy (mSmartAutoList, mSmartAutoSceneList) to
 * decide visibility, so the placeholder's state depends on which call came last. Switch taps
 * update the row before the request and roll back if it fails.
 */
package cn.com.cynoro.ui.scene.fragment

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.log.ULog
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.tool.component.base.eventbus.BindEventBus
import cn.com.cynoro.tool.component.base.mvp.BaseMVPLazyFragment
import cn.com.cynoro.tool.utils.CollectionUtils
import cn.com.cynoro.tool.utils.DensityUtils
import cn.com.cynoro.tool.widget.AppSwipeRefreshLayout
import cn.com.cynoro.ui.scene.R
import cn.com.cynoro.ui.scene.adapter.SmartAutoAdapter
import cn.com.cynoro.ui.scene.adapter.SmartSceneAdapter
import cn.com.cynoro.ui.scene.constants.FamilyRoleType
import cn.com.cynoro.ui.scene.constants.TPConstants
import cn.com.cynoro.ui.scene.contract.SmartAutoContract
import cn.com.cynoro.ui.scene.entity.SceneLinkInfo
import cn.com.cynoro.ui.scene.entity.SmartAutoItem
import cn.com.cynoro.ui.scene.event.HomeFamilyChangeEvent
import cn.com.cynoro.ui.scene.event.RefreshSmartAutoListEvent
import cn.com.cynoro.ui.scene.event.RefreshSmartSceneEvent
import cn.com.cynoro.ui.scene.event.SmartFamilySwitchEvent
import cn.com.cynoro.ui.scene.presenter.SmartAutoPresenter
import cn.com.cynoro.ui.scene.utils.SceneHelper

import com.fondesa.recyclerviewdivider.RecyclerViewDivider

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class SmartAutoFragment : BaseMVPLazyFragment<SmartAutoContract.View, SmartAutoPresenter>(),
        SmartAutoContract.View {
    private var adapter: SmartAutoAdapter? = null
    /**
     * Latest scene links from setSceneList. updateList reads it to decide whether to show the
     * placeholder, and it is indexed by the child-click position of mSmartSceneAdapter.
     */
    private var mSmartAutoSceneList: MutableList<SceneLinkInfo> = mutableListOf()
    /**
     * Set only inside updateList's posted runnable, so it can lag what is on screen. setSceneList
     * reads it to choose the header and placeholder visibility.
     */
    private var mSmartAutoList: MutableList<SmartAutoItem> = mutableListOf()
    var mSmartSceneAdapter: SmartSceneAdapter? = null

    override fun getLayoutResId(): Int {
        return R.layout.scene_fragment_smart_automatic
    }

    override fun initData() {
        super.initData()
    }

    override fun initView(rootView: View?, savedInstanceState: Bundle?) {

        val manager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv_smart_automatic).layoutManager = manager
        RecyclerViewDivider.with(requireContext())
                .asSpace()
                .size(DensityUtils.dp2px(20f))
                .build()
                .addTo(requireView().findViewById<RecyclerView>(R.id.rv_smart_automatic))
        adapter = SmartAutoAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_smart_automatic).adapter = adapter
        adapter?.setOnItemBtnClickListener(object : SmartAutoAdapter.OnItemBtnClickListener {
            override fun onEditClicked(item: SmartAutoItem) {
                ULog.d("onEditClicked() called with: item = $item")
                // Ordinary members get a toast instead of the editor. If there is no current
                // family info, the comparison is against null, which fails unless Ordinary's
                // roleId is null, so editing goes ahead.
                if (FamilyRoleType.Ordinary.roleId == SceneHelper.getCurFamilyInfo(requireContext())?.roleId) {
                    showToast(requireContext(), getString(R.string.smart_no_permission))
                } else {
                    val bundle = Bundle()
                    bundle.putString("familyId", item.familyId)
                    bundle.putString("sceneString", GsonUtils.formatString(item))
                    // The edit bundle carries sceneType 2, while toRnScene sends 3 with the same
                    // keys. The item itself travels as a JSON string.
                    bundle.putInt("sceneType", 2)
                    val rnService = ArouterHelper.getInstance().buildService(requireContext(),
                            "/cynoRoRN/RnUsacentService") as ICynoRoService
                    rnService.goRNPage(requireContext(), false, "uagw_app_smart_and_scene", "scene", bundle)
                }
            }

            override fun onSwitchClicked(item: SmartAutoItem, compat: SwitchCompat) {
                ULog.d("onSwitchClicked() called with: item = $item, switch = $compat")
                // The switch is flipped in code before the request, so the row shows the new state
                // at once. onSwitchAutoItemFailed later restores it. A null id or familyId is sent
                // as "".
                compat.isChecked = !compat.isChecked
                adapter?.setItemSwitchFlag(item.id ?: "", compat.isChecked, true)
                mPresenter.switchAutoItem(item.id ?: "", item.familyId ?: "", compat.isChecked)
            }
        })
        mSmartSceneAdapter = SmartSceneAdapter()
        mSmartSceneAdapter?.addChildClickViewIds(R.id.bt_add_scene)
        requireView().findViewById<RecyclerView>(R.id.rv_auto_scene).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv_auto_scene).adapter = mSmartSceneAdapter
        mSmartSceneAdapter?.setOnItemChildClickListener { _, view, i ->
            when (view.id) {
                R.id.bt_add_scene -> {
                    // i indexes mSmartAutoSceneList. This holds because setSceneList passes that
                    // same list to mSmartSceneAdapter.
                    toRnScene(mSmartAutoSceneList[i])
                }
            }
        }
        requireView().findViewById<AppSwipeRefreshLayout>(R.id.smart_auto_refresh_layout).setOnRefreshListener {
            // 场景刷新
            EventBus.getDefault().post(RefreshSmartSceneEvent())
            fetchData()
        }
    }

    private fun toRnScene(sceneLinkInfo: SceneLinkInfo) {
        val bundle = Bundle()
        bundle.putString("familyId", sceneLinkInfo.familyId)
        bundle.putString("sceneString", GsonUtils.formatString(sceneLinkInfo))
        bundle.putInt("sceneType", 3)
        val rnService = ArouterHelper.getInstance().buildService(requireContext(),
                "/cynoRoRN/RnUsacentService") as ICynoRoService
        rnService.goRNPage(requireContext(), false, "uagw_app_smart_and_scene", "scene", bundle)

    }

    override fun createPresenter(): SmartAutoPresenter {
        return SmartAutoPresenter()
    }

    override fun loadData() {
        requireView().findViewById<AppSwipeRefreshLayout>(R.id.smart_auto_refresh_layout).postDelayed({
            // Checked because the fragment may be detached during the 200 ms delay, and
            // requireView would then throw.
            if (isAdded) {
                requireView().findViewById<AppSwipeRefreshLayout>(R.id.smart_auto_refresh_layout).isRefreshing = true
                fetchData()
            }
        }, 200)
    }

    private fun fetchData() {
        var familyId: String? = SceneHelper.getCurFamilyInfo(requireContext())?.id
        if (TextUtils.isEmpty(familyId)) {
            ULog.w("smart auto list: 当前家庭info为空，获取上次选择的familyId")
            // If there is no current family, the id comes from the stored user string under a key
            // from TPConstants, parsed as FamilyInfo. An empty or unparsable value leaves familyId
            // null.
            familyId = GsonUtils.getObject(SceneHelper.getInstance().getUserString(requireContext(), TPConstants.getCurrentFamilyId(requireContext()), ""), cn.com.cynoro.ui.scene.entity.FamilyInfo::class.java)?.id
        }
        if (!TextUtils.isEmpty(familyId)) {
            ULog.d("smart auto list: 家庭id不为空，获取列表")
            mPresenter.getAutoList(familyId!!)
        } else {
            ULog.e("smart auto list: 家庭id为空！")
            // With no family id, the spinner stops and updateList(null) clears the automation list
            // without any request.
            requireView().findViewById<AppSwipeRefreshLayout>(R.id.smart_auto_refresh_layout).isRefreshing = false
            updateList(null)
        }
    }

    /**
     * Nothing to do: the switch state was already applied in onSwitchClicked.
     */
    override fun onSwitchAutoItemSuccess(id: String) {
    }

    override fun onGetAutoListSuccess(list: MutableList<SmartAutoItem>?) {
        requireView().findViewById<AppSwipeRefreshLayout>(R.id.smart_auto_refresh_layout).isRefreshing = false
        updateList(list)
    }

    override fun onGetAutoListFailed(e: String?) {
        requireView().findViewById<AppSwipeRefreshLayout>(R.id.smart_auto_refresh_layout).isRefreshing = false
        if (null != e) {
            showToast(requireContext(), e)
        }
        // Re-applies the rows already in the adapter, so the visibility flags match what stays on
        // screen.
        updateList(adapter?.data)
    }

    /**
     * All three subscribers re-fetch only while the fragment is added.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshList(event: RefreshSmartAutoListEvent) {
        if (isAdded) {
            fetchData()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomeFamilyChanged(event: HomeFamilyChangeEvent) {
        if (isAdded) {
            fetchData()
        }
    }

    /**
     * Without a threadMode this runs on the thread that posted the event, which is EventBus's
     * default, unlike the two MAIN subscribers.
     */
    @Subscribe
    fun onSmartFamilyChanged(event: SmartFamilySwitchEvent) {
        if (isAdded) {
            fetchData()
        }
    }

    /**
     * Lets another component push an automation list without going through the presenter.
     */
    fun setSmartAutoList(list: MutableList<SmartAutoItem>?) {
        updateList(list)
    }

    override fun onSwitchAutoItemFailed(id: String, isOn: Boolean, e: String?) {
        if (null != e) {
            showToast(requireContext(), e)
        }
        // isOn is the requested state, so !isOn restores the previous one. For example, turning a
        // switch on that then fails sets it back to off.
        adapter?.setItemSwitchFlag(id, !isOn, true)
    }

    fun setSceneList(list: MutableList<SceneLinkInfo>) {
        if (!isAdded) return
        // The recommend header shows only when both lists are non-empty. For example, 3
        // automations and 0 links hides it, and 3 and 2 shows it.
        if (mSmartAutoList.isNotEmpty()) {
            if (list.isEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_recommend).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tv_recommend).visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_recommend).visibility = View.GONE
        }
        mSmartAutoSceneList = list
        if (list.isNotEmpty()) {
            requireView().findViewById<View>(R.id.layout_smart_automatic_empty).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_auto_scene).visibility = View.VISIBLE
            mSmartSceneAdapter?.setNewInstance(mSmartAutoSceneList)
        } else {
            // list is empty in this branch, so the placeholder appears only if no automations are
            // cached either.
            if (mSmartAutoList.isEmpty() && list.isEmpty())
                requireView().findViewById<View>(R.id.layout_smart_automatic_empty).visibility = View.VISIBLE
            else
                requireView().findViewById<View>(R.id.layout_smart_automatic_empty).visibility = View.GONE
            // The adapter gets no new data here, and the list is hidden just after.
            mSmartSceneAdapter?.notifyDataSetChanged()
            requireView().findViewById<RecyclerView>(R.id.rv_auto_scene).visibility = View.GONE
        }
    }

    fun updateList(list: MutableList<SmartAutoItem>?) {
        val emptyShow = CollectionUtils.isEmpty(list)
        if (!emptyShow) {
            requireView().findViewById<View>(R.id.layout_smart_automatic_empty).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_smart_automatic).visibility = View.VISIBLE
        } else {
            // The placeholder shows only when there are no scene links either. This branch never
            // hides it, so a placeholder shown earlier stays visible.
            if (mSmartAutoSceneList.isEmpty())
                requireView().findViewById<View>(R.id.layout_smart_automatic_empty).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv_smart_automatic).visibility = View.GONE
        }
        // Visibility changes apply at once, but the cache and adapter update on the next pass of
        // this thread's Looper (a no-arg Handler binds to the current thread). A setSceneList call
        // in between still sees the old mSmartAutoList.
        Handler().post {
            if (isAdded) {
                // null is cached as an empty list so setSceneList's emptiness checks work, while
                // the adapter gets list unchanged.
                mSmartAutoList = list ?: mutableListOf()
                adapter?.setList(list)
            }
        }
    }
}
