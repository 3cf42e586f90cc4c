/*
 * Shows the current family's scenes in two swipeable tabs, automatic and manual, under a header
 * for switching or creating a family and an add button that opens a scene page through a routed
 * service. initView resets and builds the pager and header. loadData asks the presenter for the
 * family's home page, and onGetFamilyHomePageSuccess splits the returned scenes by hotKey between
 * the two child fragments. The current family and the family list are read from SceneHelper on
 * every use, so a choice must be written back there before the header is redrawn. EventBus events
 * refetch data, redraw the header, inject scene data as JSON, or select a tab.
 */
package cn.com.cynoro.ui.scene.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.log.ULog
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.tool.component.base.BaseFragmentPagerAdapter
import cn.com.cynoro.tool.component.base.eventbus.BindEventBus
import cn.com.cynoro.tool.component.base.mvp.BaseMVPLazyFragment
import cn.com.cynoro.tool.utils.CollectionUtils
import cn.com.cynoro.ui.scene.R
import cn.com.cynoro.ui.scene.constants.FamilyRoleType
import cn.com.cynoro.ui.scene.contract.SmartContract
import cn.com.cynoro.ui.scene.dialog.FamilySwitchDialog
import cn.com.cynoro.ui.scene.entity.FamilyInfo
import cn.com.cynoro.ui.scene.entity.RecommendSceneInfo
import cn.com.cynoro.ui.scene.entity.SceneLinkInfo
import cn.com.cynoro.ui.scene.event.HomeFamilyChangeEvent
import cn.com.cynoro.ui.scene.event.RefreshFromHomeSmartSceneEvent
import cn.com.cynoro.ui.scene.event.RefreshSmartSceneEvent
import cn.com.cynoro.ui.scene.event.SmartFamilySwitchEvent
import cn.com.cynoro.ui.scene.event.SwitchSceneIndexEvent
import cn.com.cynoro.ui.scene.presenter.SmartPresenter
import cn.com.cynoro.ui.scene.utils.SceneHelper

import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 智能
 */
@BindEventBus
class SmartFragment : BaseMVPLazyFragment<SmartContract.View, SmartPresenter>(), SmartContract.View {
    private val TAG = "SmartFragment"

    /**
     * Assigned in initView; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var pagerAdapter: BaseFragmentPagerAdapter

    /**
     * 自动页面
     */
    var smartAutoFragment: SmartAutoFragment? = null

    /**
     * 手动页面
     */
    var smartManualFragment: SmartManualFragment? = null

    /**
     * Page order matters: index 0 is automatic and index 1 is manual, and the sceneType mapping in
     * the add button and SwitchSceneIndexEvent both rely on it.
     */
    var fragments: MutableList<Fragment> = ArrayList<Fragment>()

    override fun getLayoutResId(): Int {
        return R.layout.scene_fragment_smart
    }

    override fun initView(rootView: View?, savedInstanceState: Bundle?) {
        // The family name and the switch icon both open the same switch-or-create flow.
        requireView().findViewById<TextView>(R.id.tv_smart_family_name).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                switchFamily()
            }
        })
        requireView().findViewById<ImageView>(R.id.iv_smart_family_switch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                switchFamily()
            }
        })
        requireView().findViewById<ImageView>(R.id.iv_smart_add).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val curFamilyInfo: FamilyInfo? = SceneHelper.getCurFamilyInfo(requireContext())
                // Ordinary members get a toast and no navigation; with no stored family the
                // comparison is against null, so the check passes.
                if (FamilyRoleType.Ordinary.roleId == curFamilyInfo?.roleId) {
                    showToast(requireContext(), this@SmartFragment.getString(R.string.smart_no_permission))
                    return
                }
                // With no stored family or an empty id the click does nothing.
                val curFamilyId: String? = SceneHelper.getCurFamilyInfo(requireContext())?.id
                if (!TextUtils.isEmpty(curFamilyId)) {
                    val bundle = Bundle()
                    bundle.putString("familyId", curFamilyId)
                    bundle.putString("sceneString", "")
                    // first tab (automatic) -> 2, second tab (manual) -> 1
                    bundle.putInt("sceneType", if (requireView().findViewById<ViewPager>(R.id.vp_smart).getCurrentItem() == 0) 2 else 1)
                    // The scene page is reached through a service looked up by route path and cast
                    // to ICynoRoService.
                    val mService: ICynoRoService = ArouterHelper.getInstance().buildService(requireContext(), "/cynoRoRN/RnUsacentService") as ICynoRoService
                    mService.goRNPage(requireContext(), false, "uagw_app_smart_and_scene", "scene", bundle)
                }
            }
        })

        // Clears the old pages, tabs and adapter first so that running initView again does not add
        // a second pair of fragments.
        fragments.clear()
        requireView().findViewById<TabLayout>(R.id.tablayout_smart).removeAllTabs()
        requireView().findViewById<ViewPager>(R.id.vp_smart).setAdapter(null)
        smartAutoFragment = SmartAutoFragment()
        smartManualFragment = SmartManualFragment()
        fragments.add(smartAutoFragment!!)
        fragments.add(smartManualFragment!!)

        val titleList = mutableListOf<String>(
            this@SmartFragment.getString(R.string.smart_automatic),
            this@SmartFragment.getString(R.string.smart_manual)
        )
        // childFragmentManager makes the two pages children of this fragment.
        pagerAdapter = BaseFragmentPagerAdapter(childFragmentManager, fragments, titleList)
        requireView().findViewById<ViewPager>(R.id.vp_smart).setAdapter(pagerAdapter)

        // Tabs are created from the pager's pages, labelled with the adapter's page titles.
        requireView().findViewById<TabLayout>(R.id.tablayout_smart).setupWithViewPager(requireView().findViewById(R.id.vp_smart))
        updateCurFamilyInfo()
        ULog.d("init")
    }

    /**
     * 切换家庭 或者创建家庭
     */
    private fun switchFamily() {
        //如果家庭列表是空的
        if (getCurFamilyInfo() == null || CollectionUtils.isEmpty(getFamilyList())) { //去创建家庭
            // No current family or an empty list sends the user to the family page instead of the
            // dialog.
            ULog.d(TAG, "switchFamily data null")
            val mService: ICynoRoService = ArouterHelper.getInstance().buildService(requireContext(), "/cynoRoRN/RnUsacentService") as ICynoRoService
            mService.goRNPage(requireContext(), false, "uagw_app_home_and_settings", "family", null)
        } else {
            // The non-null assertions rely on the check above, although both values are read again
            // from SceneHelper.
            val familyDialog = FamilySwitchDialog(requireContext(), getCurFamilyInfo()!!, getFamilyList()!!)
            familyDialog.listener = (object : FamilySwitchDialog.OnFamilyChangedListener {
                override fun onFamilyChanged(familyInfo: FamilyInfo) {
                    // The choice is stored before updateCurFamilyInfo runs, because that method
                    // reads the family back from SceneHelper.
                    SceneHelper.setCurFamilyInfo(requireContext(), familyInfo)
                    updateCurFamilyInfo()
                    familyDialog.dismiss()
                    val mService: ICynoRoService = ArouterHelper.getInstance().buildService(requireContext(),
                        "/cynoRoHome/HomeService") as ICynoRoService
                    // The home service and EventBus subscribers are told of the switch after the
                    // local header is updated.
                    mService.onSmartFamilyChanged()
                    EventBus.getDefault().post(SmartFamilySwitchEvent(),)
                }
            } )
            familyDialog.show()
        }
    }

    private fun updateAdditon() {
        // Hides the add button only for the Ordinary role; with no stored family roleId is null,
        // so the button stays visible unless Ordinary's own roleId is null.
        val info: FamilyInfo? = SceneHelper.getCurFamilyInfo(requireContext())
        if (info?.roleId == FamilyRoleType.Ordinary.roleId) {
            requireView().findViewById<ImageView>(R.id.iv_smart_add).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.iv_smart_add).visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so role changes made elsewhere are reflected in the add button.
        onVisible()
    }

    fun onVisible() {
        // isVisible is false while the fragment is hidden, so the status bar is configured only
        // for the shown page.
        if (isAdded && isVisible) {
            ULog.d("init status bar")
            ImmersionBar.with(this@SmartFragment).statusBarColor(R.color.transparent).statusBarView(R.id.smart_status_bar)
                .statusBarDarkFont(true).init()
            updateAdditon()
        }
    }

    override fun loadData() {
        getData()
    }

    private fun getData() {
        val curFamilyId: String? = SceneHelper.getCurFamilyInfo(requireContext())?.id
        // A null family id is passed to the presenter unchanged; mPresenter!! throws if no
        // presenter exists.
        mPresenter!!.familyHomePage(curFamilyId, "")
    }

    /**
     * 当前家庭信息
     */
    private fun updateCurFamilyInfo() {
        // Falls back to the create-family label when no family is stored.
        requireView().findViewById<TextView>(R.id.tv_smart_family_name)
            .text = getCurFamilyInfo()?.familyName ?: getString(R.string.create_family)

        //如果家庭列表个数大于1
        if (CollectionUtils.size(getFamilyList()) > 1) {
            // With two or more families the switch icon is always shown.
            ULog.d(TAG, "updateCurFamilyInfo CollectionUtils.size(getFamilyList()) > 1")
            requireView().findViewById<ImageView>(R.id.iv_smart_family_switch).visibility = View.VISIBLE
        } else {
            ULog.d(TAG, "updateCurFamilyInfo ")
            // With zero or one family the icon shows only if the current family has a name, e.g.
            // one family with a name shows it, no family hides it.
            val curFamilyInfo: FamilyInfo? = SceneHelper.getCurFamilyInfo(requireContext())
            requireView().findViewById<ImageView>(R.id.iv_smart_family_switch)
                .visibility = if (TextUtils.isEmpty(curFamilyInfo?.familyName)) View.GONE else View.VISIBLE
        }
        updateAdditon()
    }

    /************************************数据  */
    private fun getCurFamilyInfo(): FamilyInfo? {
        // Not cached: each call reads the stored value again.
        return SceneHelper.getCurFamilyInfo(requireContext())
    }

    private fun getFamilyList(): MutableList<FamilyInfo>? {
        return SceneHelper.getFamilyList(requireContext())
    }

    /**
     * Sticky, so the last HomeFamilyChangeEvent posted before this fragment registered is
     * delivered on registration and the header still catches up.
     */
    @Subscribe(sticky = true)
    fun onHomeFamilyChanged(event: HomeFamilyChangeEvent) {
        if (isAdded) {
            updateCurFamilyInfo()
        }
    }

   /************************************presenter  */
    override fun createPresenter(): SmartPresenter {
        return SmartPresenter()
    }

    override fun onGetFamilyHomePageFailed(errorMsg: String?) {
        // Failure is only logged; both child lists keep whatever they showed before.
        ULog.d("")
    }

    override fun onGetFamilyHomePageSuccess(familyId: String, data: RecommendSceneInfo?) {
        val sceneRecommendList: MutableList<SceneLinkInfo> = ArrayList<SceneLinkInfo>()
        val sceneCommonList: MutableList<SceneLinkInfo> = ArrayList<SceneLinkInfo>()
        // Scenes with hotKey true go to the manual page; false or null go to the automatic page.
        // For [A true, B false, C null], manual gets [A] and automatic gets [B, C].
        if (data?.recommendSceneList != null) {
            if (data?.recommendSceneList?.isEmpty() == false) {
                for (info in data?.recommendSceneList!!) {
                    if (info.hotKey == true) {
                        sceneRecommendList.add(info)
                    } else {
                        sceneCommonList.add(info)
                    }
                }
            }
        }
        // Both lists are always pushed, so null or empty data clears both pages.
        smartManualFragment?.setSceneList(sceneRecommendList)
        smartAutoFragment?.setSceneList(sceneCommonList)
    }

    @Subscribe(threadMode = ThreadMode.MAIN )
    fun onRefreshList(event : RefreshSmartSceneEvent){
        // Refetches from the presenter for the stored family.
        if(isAdded)getData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN )
    fun onRefreshList(event : RefreshFromHomeSmartSceneEvent){
        if(isAdded){
            var info:RecommendSceneInfo?
            if(TextUtils.isEmpty(event.data)){
                info=null
            }else{
                info= GsonUtils.getObject<RecommendSceneInfo>(event.data,RecommendSceneInfo::class.java)
            }
            // Reuses the presenter success path, with an empty id when no family is stored.
            onGetFamilyHomePageSuccess(SceneHelper.getCurFamilyInfo(requireContext())?.id?:"",info)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN )
    fun onRefreshList(event : SwitchSceneIndexEvent){
        // tabType 2 selects the automatic page at index 0, matching the sceneType 2 sent by the
        // add button; any other value selects manual.
        if(event.tabType==2){
            requireView().findViewById<ViewPager>(R.id.vp_smart).currentItem=0
        }else{
            requireView().findViewById<ViewPager>(R.id.vp_smart).currentItem=1
        }
    }

}
