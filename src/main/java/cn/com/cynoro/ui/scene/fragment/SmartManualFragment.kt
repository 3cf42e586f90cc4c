/*
 * Shows the current family's manual smart tasks in a two-column grid above a list of recommended
 * scenes, and opens an RN page to edit a task or add a scene. Loading runs from loadData or a
 * refresh or event through fetchData to the presenter, which answers through
 * onGetManualListSuccess or onGetManualListFailed; both end in updateList. Running a task stores a
 * timestamp in executeTimestamp and marks the task Processing. The success callback then posts a
 * ManualTaskSuccessRunnable on handler, and the failure callback puts the task back to Ready.
 * setSceneList is called from outside, and together with updateList it decides whether the shared
 * empty-state view shows.
 */
package cn.com.cynoro.ui.scene.fragment

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.log.ULog
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.tool.component.base.eventbus.BindEventBus
import cn.com.cynoro.tool.component.base.mvp.BaseMVPLazyFragment
import cn.com.cynoro.tool.utils.CollectionUtils
import cn.com.cynoro.tool.utils.DensityUtils
import cn.com.cynoro.tool.widget.AppSwipeRefreshLayout
import cn.com.cynoro.tool.widget.GridSpaceItemDecoration
import cn.com.cynoro.ui.scene.R
import cn.com.cynoro.ui.scene.adapter.SmartManualAdapter
import cn.com.cynoro.ui.scene.adapter.SmartSceneAdapter
import cn.com.cynoro.ui.scene.constants.FamilyRoleType
import cn.com.cynoro.ui.scene.constants.SmartManualTaskStatus
import cn.com.cynoro.ui.scene.constants.TPConstants
import cn.com.cynoro.ui.scene.contract.SmartManualContract
import cn.com.cynoro.ui.scene.entity.SceneLinkInfo
import cn.com.cynoro.ui.scene.entity.SmartManualItem
import cn.com.cynoro.ui.scene.event.HomeFamilyChangeEvent
import cn.com.cynoro.ui.scene.event.RefreshSmartManualListEvent
import cn.com.cynoro.ui.scene.event.RefreshSmartSceneEvent
import cn.com.cynoro.ui.scene.event.SmartFamilySwitchEvent
import cn.com.cynoro.ui.scene.presenter.SmartManualPresenter
import cn.com.cynoro.ui.scene.utils.SceneHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class SmartManualFragment : BaseMVPLazyFragment<SmartManualContract.View, SmartManualPresenter>(),
    SmartManualContract.View {
    internal var adapter: SmartManualAdapter? = null
    private var mSmartSceneAdapter: SmartSceneAdapter? = null
    /**
     * Delayed success runnables are posted here. initView makes a new one because onDestroyView
     * sets it to null.
     */
    internal var handler: Handler? = Handler()
    /**
     * Maps a task id to the time its action was clicked. onExecuteSmartManualTaskSuccess ignores
     * any id that has no entry.
     */
    internal var executeTimestamp: MutableMap<String, Long> = LinkedHashMap()
    /**
     * Click positions in the scene adapter index this list, so it must stay the same list the
     * adapter holds.
     */
    internal var mSmartManualSceneList: MutableList<SceneLinkInfo> = ArrayList<SceneLinkInfo>()
    override fun getLayoutResId(): Int {
        return R.layout.scene_fragment_smart_manual
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        handler = Handler()
        // Two columns; the item decoration below must use the same span count of 2 so its spacing
        // matches.
        val layoutManager = GridLayoutManager(requireContext(), 2, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_smart_manual).layoutManager = layoutManager
        val itemDecoration = GridSpaceItemDecoration(
            2,
            DensityUtils.dp2px(20f),
            DensityUtils.dp2px(20f)
        )
        requireView().findViewById<RecyclerView>(R.id.rv_smart_manual).addItemDecoration(itemDecoration)
        adapter = SmartManualAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_smart_manual).adapter = adapter
        adapter?.setOnItemBtnClickListener(object : SmartManualAdapter.OnItemBtnClickListener {
            override fun onEditClicked(item: SmartManualItem) {
                ULog.d("onEditClicked() called with: item = $item")
                //编辑前判断权限
                if (FamilyRoleType.Ordinary.roleId == SceneHelper.getCurFamilyInfo(requireContext())?.roleId) {
                    showToast(requireContext(), getString(R.string.smart_no_permission))
                    return
                }
                val args = Bundle()
                args.putString("familyId", item.familyId)
                args.putString("sceneString", GsonUtils.formatString(item))
                // Editing a task passes sceneType 1, while toRnScene passes 3 for a recommended
                // scene.
                args.putInt("sceneType", 1)
                val iCynoRoService =
                    ArouterHelper.getInstance().buildService(
                        requireContext(),
                        "/cynoRoRN/RnUsacentService"
                    ) as ICynoRoService
                iCynoRoService.goRNPage(
                    requireContext(),
                    false,
                    "uagw_app_smart_and_scene",
                    "scene",
                    args
                )
            }

            override fun onActionClicked(item: SmartManualItem) {
                ULog.d("onActionClicked() called with: item = $item")
                // A null id falls back to "", so all items without an id share one timestamp
                // entry. The time is recorded before the request so the success callback can
                // measure how long it took.
                executeTimestamp[item.id ?: ""] = System.currentTimeMillis()
                // Processing shows at once and stays until the failure callback or the delayed
                // success runnable changes it.
                adapter?.setTaskStatus(item.id ?: "", SmartManualTaskStatus.Processing)
                mPresenter.executeSmartManualTask(item.id ?: "")
            }
        })
        mSmartSceneAdapter = SmartSceneAdapter()
        mSmartSceneAdapter?.addChildClickViewIds(R.id.bt_add_scene)
        requireView().findViewById<RecyclerView>(R.id.rv_manual_scene).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv_manual_scene).adapter =
            mSmartSceneAdapter
        mSmartSceneAdapter?.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.bt_add_scene) {
                // This is valid only because setSceneList hands this same list object to the
                // adapter through setNewInstance.
                toRnScene(mSmartManualSceneList[position])
            }
        }
        requireView().findViewById<AppSwipeRefreshLayout>(R.id.smart_manual_refresh_layout)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // A pull-to-refresh also asks listeners to reload scenes, then refetches this
                    // fragment's tasks.
                    EventBus.getDefault().post(RefreshSmartSceneEvent())
                    fetchData()
                }
            })
    }

    private fun toRnScene(sceneLinkInfo: SceneLinkInfo) {
        val args = Bundle()
        args.putString("familyId", sceneLinkInfo.familyId)
        args.putString("sceneString", GsonUtils.formatString(sceneLinkInfo))
        args.putInt("sceneType", 3)
        val iCynoRoService =
            ArouterHelper.getInstance().buildService(
                requireContext(),
                "/cynoRoRN/RnUsacentService"
            ) as ICynoRoService
        iCynoRoService.goRNPage(requireContext(), false, "uagw_app_smart_and_scene", "scene", args)
    }

    override fun createPresenter(): SmartManualPresenter {
        return SmartManualPresenter()
    }

    override fun loadData() {
        // The spinner and fetch start 200 ms later. The isAdded check stops the runnable from
        // touching a view that is gone if the fragment was detached in the meantime.
        requireView().findViewById<AppSwipeRefreshLayout>(R.id.smart_manual_refresh_layout).postDelayed(object : Runnable {
            override fun run() {
                if (isAdded) {
                    requireView().findViewById<AppSwipeRefreshLayout>(R.id.smart_manual_refresh_layout).isRefreshing =
                        true
                    fetchData()
                }
            }
        }, 200)
    }

    private fun fetchData() {
        var familyId = SceneHelper.getCurFamilyInfo(requireContext())?.id
        // If the live family info has no id, the id comes from the FamilyInfo JSON saved under the
        // current-family key for the user.
        if (TextUtils.isEmpty(familyId)) {
            ULog.w("smart auto list: 当前家庭info为空，获取上次选择的familyId")
            familyId = GsonUtils.getObject(SceneHelper.getInstance()
                .getUserString(
                    requireContext(),
                    TPConstants.getCurrentFamilyId(requireContext()),
                    ""
                ), cn.com.cynoro.ui.scene.entity.FamilyInfo::class.java)?.id
        }
        if (!TextUtils.isEmpty(familyId)) {
            ULog.d("smart manual list: 家庭id不为空，获取列表")
            // The isEmpty check has already ruled out null, so the !! cannot fail here.
            mPresenter.getManualList(familyId!!)
        } else {
            // With no family id there is no request, so the spinner is stopped here and the empty
            // state is drawn directly.
            ULog.e("smart manual list: 家庭id为空！")
            requireView().findViewById<AppSwipeRefreshLayout>(R.id.smart_manual_refresh_layout).isRefreshing = false
            updateList(null)
        }
    }

    var mSmartManualList: MutableList<SmartManualItem> = ArrayList<SmartManualItem>()
    /**
     * An empty list hides the grid, but the empty view is shown only if there are also no scenes.
     * A non-empty list hides the empty view. mSmartManualList keeps the list so setSceneList can
     * decide about the recommend header.
     */
    fun updateList(list: MutableList<SmartManualItem>?) {
        if (CollectionUtils.isEmpty(list)) {
            if (mSmartManualSceneList.isEmpty()) {
                requireView().findViewById<View>(R.id.layout_smart_manual_empty).visibility = View.VISIBLE
            }
            requireView().findViewById<RecyclerView>(R.id.rv_smart_manual).visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.layout_smart_manual_empty).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_smart_manual).visibility = View.VISIBLE
        }
        if (list.isNullOrEmpty()) {
            // Clearing keeps the same list instance instead of storing null.
            mSmartManualList.clear()
        } else {
            mSmartManualList = list
        }
        adapter?.setList(list)
    }

    override fun onGetManualListSuccess(list: MutableList<SmartManualItem>?) {
        requireView().findViewById<AppSwipeRefreshLayout>(R.id.smart_manual_refresh_layout).isRefreshing = false
        val iHomeService = ArouterHelper.getInstance()
            .buildService(requireContext(), "/cynoRoHome/HomeService") as ICynoRoService
        // The fetched list is also passed as JSON to the home service before the grid is drawn.
        iHomeService.setManualList(GsonUtils.formatString(list))
        updateList(list)
    }

    override fun onGetManualListFailed(errorMsg: String?) {
        requireView().findViewById<AppSwipeRefreshLayout>(R.id.smart_manual_refresh_layout).isRefreshing = false
        errorMsg?.let {
            showToast(requireContext(), it)
        }
        // On failure, the adapter's current data is drawn again, so tasks already shown stay
        // visible.
        updateList(adapter?.data)
    }

    override fun onExecuteSmartManualTaskSuccess(id: String) {
        // No timestamp means this fragment did not start the task, or it has already finished, so
        // the callback does nothing.
        val startTime = executeTimestamp[id] ?: return
        val timeUsed = System.currentTimeMillis() - startTime
        executeTimestamp.remove(id)
        // Processing lasts at least 1500 ms from the click. A reply after 400 ms waits 1100 ms
        // more; a reply after 2000 ms gives -500, which is clamped to 0.
        var delaySuccessTime = 1500 - timeUsed
        if (delaySuccessTime <= 0) {
            delaySuccessTime = 0
        }
        ULog.d("delaySuccessTime: $delaySuccessTime")
        // After onDestroyView the handler is null, so nothing is posted.
        handler?.postDelayed(
            ManualTaskSuccessRunnable(
                this,
                id,
                startTime
            ), delaySuccessTime
        )
    }

    override fun onExecuteSmartManualTaskFailed(id: String, errorMsg: String?) {
        errorMsg?.let {
            showToast(requireContext(), it)
        }
        // Failure drops the timestamp and shows Ready again straight away, with no minimum delay.
        executeTimestamp.remove(id)
        adapter?.setTaskStatus(id, SmartManualTaskStatus.Ready)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Animations and pending runnables are cancelled so nothing touches the adapter after the
        // view is destroyed. The handler is set to null so later success callbacks skip posting.
        adapter?.clearAllAnimation()
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    /**
     * Each event below refetches only while the fragment is added.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshList(event: RefreshSmartManualListEvent) {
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
     * No threadMode is given here, so EventBus calls this on the posting thread, unlike the two
     * MAIN handlers above.
     */
    @Subscribe
    fun onSmartFamilyChanged(event: SmartFamilySwitchEvent) {
        if (isAdded) {
            fetchData()
        }
    }

    /**
     * The recommend header shows only when both tasks and scenes are non-empty. It reads
     * mSmartManualList as of the last updateList, so if scenes arrive before tasks, the header
     * stays hidden until the next setSceneList call.
     */
    fun setSceneList(list: MutableList<SceneLinkInfo>) {
        if (!isAdded) return
        if (mSmartManualList.isNotEmpty()) {
            if (list.isEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_recommend).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tv_recommend).visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_recommend).visibility = View.GONE
        }
        mSmartManualSceneList = list
        if (list.isNotEmpty()) {
            requireView().findViewById<View>(R.id.layout_smart_manual_empty).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_manual_scene).visibility = View.VISIBLE
            // The same list object goes to the adapter, which keeps click positions in line with
            // mSmartManualSceneList.
            mSmartSceneAdapter?.setNewInstance(mSmartManualSceneList)
        } else {
            // The empty view shows only when neither tasks nor scenes remain.
            if (mSmartManualList.isEmpty() && list.isEmpty()) {
                requireView().findViewById<View>(R.id.layout_smart_manual_empty).visibility = View.VISIBLE
            } else {
                requireView().findViewById<View>(R.id.layout_smart_manual_empty).visibility = View.GONE
            }
            requireView().findViewById<RecyclerView>(R.id.rv_manual_scene).visibility = View.GONE
        }
    }
}
