/*
 * Runs the smart-home home screen: it loads the user's families, picks a current one, and rebuilds
 * room tabs, weather, the device list and role-dependent controls from it. Presenter callbacks
 * (HomeContract.View) write results into the HomeDataManager singleton and pass JSON copies to
 * other modules through ArouterHelper services. EventBus events, network changes and a websocket
 * run by DeviceStatusManger lead back to updateCurFamily, updateDeviceList or getFamilyList.
 * Socket pushes for the topics in mTopics go to the HomeSubFragment on the current ViewPager page.
 * Most update methods read HomeDataManager.curFamilyInfo, so updateCurFamily must set it before
 * they run.
 */
package cn.com.cynoro.ui.home.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.business.websocket.DeviceStatusManger
import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.distribution.event.IUEventListener
import cn.com.cynoro.distribution.event.UEventCenter
import cn.com.cynoro.imageloader.loadImage
import cn.com.cynoro.log.ULog
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.tool.component.base.eventbus.BindEventBus
import cn.com.cynoro.tool.component.base.mvp.BaseMVPLazyFragment
import cn.com.cynoro.tool.utils.CollectionUtils
import cn.com.cynoro.tool.utils.ConfigUtil
import cn.com.cynoro.tool.utils.NetworkUtils
import cn.com.cynoro.tool.widget.VpSwipeRefreshLayout
import cn.com.cynoro.ui.home.R
import cn.com.cynoro.ui.home.activity.MapSelectActivity
import cn.com.cynoro.ui.home.adapter.ManualTaskAdapter
import cn.com.cynoro.ui.home.constants.FamilyRoleType
import cn.com.cynoro.ui.home.constants.SmartManualTaskStatus
import cn.com.cynoro.ui.home.constants.TPConstants
import cn.com.cynoro.ui.home.constants.TemperatureUnitType
import cn.com.cynoro.ui.home.contract.HomeContract
import cn.com.cynoro.ui.home.dialog.DevicesFoundDialog
import cn.com.cynoro.ui.home.dialog.FamilySwitchDialog
import cn.com.cynoro.ui.home.dialog.RecommendSceneDialog
import cn.com.cynoro.ui.home.entity.FamilyInfo
import cn.com.cynoro.ui.home.entity.HomeDevice
import cn.com.cynoro.ui.home.entity.MapSelectResult
import cn.com.cynoro.ui.home.entity.NetworkChangedEvent
import cn.com.cynoro.ui.home.entity.RecommendSceneInfo
import cn.com.cynoro.ui.home.entity.RoomInfo
import cn.com.cynoro.ui.home.entity.SceneLinkInfo
import cn.com.cynoro.ui.home.entity.SmartFamilySwitchEvent
import cn.com.cynoro.ui.home.entity.SmartManualItem
import cn.com.cynoro.ui.home.entity.WeatherInfo
import cn.com.cynoro.ui.home.events.BindDeviceSuccessEvent
import cn.com.cynoro.ui.home.events.DeviceInfoChangedEvent
import cn.com.cynoro.ui.home.events.DeviceRemovedPushEvent
import cn.com.cynoro.ui.home.events.FamilyInfoChanged
import cn.com.cynoro.ui.home.events.ManualListEvent
import cn.com.cynoro.ui.home.events.OwnDeviceChangedEvent
import cn.com.cynoro.ui.home.events.ReSubscribeDeviceStatus
import cn.com.cynoro.ui.home.events.RefreshDeviceListEvent
import cn.com.cynoro.ui.home.events.RemoveDeviceEvent
import cn.com.cynoro.ui.home.events.SetDeviceInfoIdEvent
import cn.com.cynoro.ui.home.events.UserInfoChangedEvent
import cn.com.cynoro.ui.home.manager.HomeDataManager
import cn.com.cynoro.ui.home.presenter.HomePresenter
import cn.com.cynoro.ui.home.utils.SPUtils
import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar
import com.yuyh.library.EasyGuide
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import zhy.com.highlight.HighLight

/**
 * 智能家居 - 首页
 */
@BindEventBus
class HomeFragment : BaseMVPLazyFragment<HomeContract.View, HomePresenter>(), HomeContract.View,
    IUEventListener {

    /**
     * Log tag taken from the runtime class name.
     */
    val TAG = javaClass.name
    /**
     * Last gateway list from onqueryGatewayDeviceSuccess; it is passed again to the room page each
     * time a page is selected.
     */
    internal var mGatewayData: List<HomeDevice>? = null

    /**
     * Created on first need and then reused; onGetOwnDeviceListSuccess dismisses it when no
     * recommended scene qualifies.
     */
    var mRecommendSceneDialog: RecommendSceneDialog? = null

    /**
     * Kept so updateCurRooms can remove the previous listener before adding a new one; without
     * this, each rebuild would add another listener to the same ViewPager.
     */
    var pageListener: ViewPager.SimpleOnPageChangeListener? = null
    /**
     * Id of the room on the selected page, or "ALL_ROOM_ID" for the all-devices page;
     * updateCurRooms uses it to return to the same room after rebuilding the tabs.
     */
    var lastRoomId: String? = null
    /**
     * Registered as a property initializer, so registration happens while the fragment is being
     * created, which the Activity Result API requires. Only a RESULT_OK result whose
     * "extra_select_address" extra is a MapSelectResult, while a current family exists, reaches
     * the presenter; null fields are sent as empty strings.
     */
    private val addressForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                if (data != null) {
                    val selectResult = data.getSerializableExtra("extra_select_address")
                    if (selectResult is MapSelectResult) {
                        // Local copy because the property reads the singleton on every access; the
                        // local value allows the smart cast below.
                        val curFamilyInfo = curFamilyInfo
                        if (curFamilyInfo != null) {
                            // On success, onSetFamilyAddressSuccess updates the cached family and
                            // redraws the weather block.
                            mPresenter.setFamilyAddress(
                                selectResult.address ?: "",
                                curFamilyInfo.id ?: "",
                                selectResult.city ?: "",
                                selectResult.latitude ?: "",
                                selectResult.longitude ?: ""
                            )
                        }
                    }
                }
            }
        }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment; onDetach
     * drops all of its pending messages.
     */
    private val uiHandler = Handler()

    /**
     * Backs ManualTaskAdapter; the child-click handler reads this list by adapter position, so
     * setManualList replaces the list and the adapter data together.
     */
    var mManualListData: MutableList<SmartManualItem> = ArrayList()
    var mManualTaskAdapter: ManualTaskAdapter? = null
    /**
     * Set together with mProductID from SetDeviceInfoIdEvent and passed straight to the RN
     * service.
     */
    private var mDeviceID: String? = null
    private var mProductID: String? = null
    /**
     * First recommended scene marked both hotKey and showFirstPage; the add-scene button sends it
     * as JSON.
     */
    var mScenelinkinfo: SceneLinkInfo? = null
    /**
     * Last device-list response. Pull-to-refresh clears it, so a socket that opens before the new
     * response arrives does not resubscribe.
     */
    var currentRecommendSceneInfo: RecommendSceneInfo? = null

    /**
     * updateCurRooms clears it on each rebuild; onReceiveEvent forwards socket messages only while
     * it holds entries.
     */
    var fragments: MutableList<Fragment> = mutableListOf()

    override fun getLayoutResId(): Int {
        return R.layout.home_fragment_home
    }

    /**
     * Lazy-load entry point; the family-list callbacks then drive the rest of the screen.
     */
    override fun loadData() {
        mPresenter.getFamilyList()
    }

    override fun initData() {
        super.initData()
    }


    /**
     * Copies the endpoint and id settings from ConfigUtil into the singleton before connecting, so
     * each reconnect uses current config. Called from initView, pull-to-refresh and when the
     * network comes back.
     */
    private fun setSocketConnect() {
        DeviceStatusManger.getInstance().apply {
            mClientId = ConfigUtil.getClientId()
            mOpenUrl = ConfigUtil.getOpenUrl()
            mBaseWsUrl = ConfigUtil.getBaseWsUrl()
            mSecurityId = ConfigUtil.getSecurityId()
            connectSocketByToken(mSocketMessageCallback)
        }
    }

    /**
     * Binds UEventCenter for mTopics (onDetach unbinds with the same array), starts the socket and
     * wires every click and refresh listener. Data loading itself starts in loadData.
     */
    override fun initView(rootView: View, savedInstanceState: Bundle?) {
        UEventCenter.onBindEvent(true, this, mTopics)
        setSocketConnect()

        val appBarLayout: AppBarLayout = requireView().findViewById(R.id.appbar_home)
        // Pull-to-refresh is enabled only while the app bar is fully expanded (offset 0); at
        // offset -120, for example, it is disabled so scrolling the collapsed bar does not start a
        // refresh. The flag is left alone during a refresh so a running spinner is not cut off.
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                val enable = verticalOffset == 0
                if (requireView().findViewById<VpSwipeRefreshLayout>(R.id.home_swipe_refresh_layout) != null && !requireView().findViewById<VpSwipeRefreshLayout>(
                        R.id.home_swipe_refresh_layout
                    ).isRefreshing
                ) {
                    requireView().findViewById<VpSwipeRefreshLayout>(R.id.home_swipe_refresh_layout).isEnabled =
                        enable
                }
            }
        })

        // Only the iv_b_switch_off child is registered, so the when below handles just that id.
        mManualTaskAdapter = ManualTaskAdapter()
        mManualTaskAdapter?.addChildClickViewIds(R.id.iv_b_switch_off)
        val linearLayoutManager = LinearLayoutManager(requireContext())
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        val rvScene: RecyclerView = requireView().findViewById(R.id.rv_scene)
        rvScene.layoutManager = linearLayoutManager
        rvScene.adapter = mManualTaskAdapter
        // position indexes mManualListData, which must match the data given to the adapter.
        mManualTaskAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val item: SmartManualItem = mManualListData.get(position)
            when (view.id) {
                R.id.iv_b_switch_off -> toRnScene(adapter, view, item)
                else -> {}
            }
        }
        requireView().findViewById<VpSwipeRefreshLayout>(R.id.home_swipe_refresh_layout)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                // Reconnects the socket and reloads families. The spinner is stopped in
                // onGetShareToMeDeviceListSuccess or in a failure callback.
                override fun onRefresh() {
                    currentRecommendSceneInfo = null
                    setSocketConnect()
                    mPresenter.getFamilyList()
                }
            })
        requireView().findViewById<TextView>(R.id.tv_home_family_name).setOnClickListener {
            switchFamily()
        }
        requireView().findViewById<ImageView>(R.id.iv_home_family_switch)
            .setOnClickListener { switchFamily() }
        requireView().findViewById<ImageView>(R.id.iv_home_more_menu)
            .setOnClickListener { showPopupMenu() }
        // Clears the saved "add_device_room_id" before opening device discovery. The gateway list
        // comes from the room page now shown and is sent as JSON, or as an empty string when there
        // is none.
        requireView().findViewById<ImageView>(R.id.iv_home_scan).setOnClickListener {
            SPUtils.removeString(requireContext(), "add_device_room_id")
            val vp: ViewPager = requireView().findViewById(R.id.vp_home)
            // Asks the pager adapter for the fragment at the current item; a page that is not a
            // HomeSubFragment gives null and so an empty list.
            val homeSubFragment =
                (vp.adapter as? FragmentStatePagerAdapter)?.instantiateItem(vp, vp.currentItem) as? HomeSubFragment
            val list = homeSubFragment?.getGatewayList()
            val bundle = Bundle()
            bundle.putString(
                "HomeDeviceSectionEntity_list",
                if (list.isNullOrEmpty()) "" else GsonUtils.formatString(list)
            )
            ArouterHelper.getInstance().build(
                requireContext(),
                "/cynoRoDevice/FindDeviceHomeActivity",
                bundle
            )
        }

        requireView().findViewById<ImageView>(R.id.iv_home_listen).setOnClickListener {
            val service =
                ArouterHelper.getInstance()
                    .buildService(requireContext(), "/cynoRoHost/CynoRoHostService") as ICynoRoService
            service.openAlexaAppToAppUrl(requireContext())
        }


        // With an address set, any role may open the map picker.
        requireView().findViewById<ConstraintLayout>(R.id.rl_home_weather_has_address)
            .setOnClickListener {
                addressForResult.launch(Intent(requireContext(), MapSelectActivity::class.java))
            }
        // With no address, Ordinary members get a permission toast instead of the picker; a null
        // family has no roleId, so the picker opens.
        requireView().findViewById<LinearLayout>(R.id.rl_home_weather_no_address)
            .setOnClickListener {
                if (FamilyRoleType.Ordinary.roleId != curFamilyInfo?.roleId) {
                    addressForResult.launch(Intent(requireContext(), MapSelectActivity::class.java))
                } else {
                    showToast(requireContext(), getString(R.string.family_no_permission))
                }
            }




        // Ordinary members are refused; other roles need a non-empty family id. mScenelinkinfo
        // gets showHomePage = 1 before it is serialized, and sceneType 3 is passed unchanged to
        // the RN scene page.
        requireView().findViewById<Button>(R.id.bt_add_scene).setOnClickListener {
            if (FamilyRoleType.Ordinary.roleId == HomeDataManager.getInstance()
                    .curFamilyInfo?.roleId
            ) {
                showToast(requireContext(), getString(R.string.smart_no_permission))
                return@setOnClickListener
            }
            val mFamilyId = HomeDataManager.getInstance().curFamilyInfo?.id
            if (!TextUtils.isEmpty(mFamilyId)) {
                val bundle = Bundle()
                bundle.putString("familyId", mFamilyId)
                mScenelinkinfo?.showHomePage = 1
                bundle.putString("sceneString", GsonUtils.formatString(mScenelinkinfo))
                bundle.putInt("sceneType", 3)
                val service =
                    ArouterHelper.getInstance()
                        .buildService(
                            requireContext(),
                            "/cynoRoRN/RnUsacentService"
                        ) as ICynoRoService
                service.goRNPage(
                    requireContext(),
                    false,
                    "uagw_app_smart_and_scene",
                    "scene",
                    bundle
                )
            }
        }
    }

    /**
     * A tap counts only while the task is Ready, so repeated taps during Processing are ignored.
     * The start time is stored before the state turns Processing; onExecuteSmartManualTaskSuccess
     * uses it to hold Processing for at least 1500 ms, and the failure path removes it and
     * restores Ready. A null id becomes the key "", and a null familyId throws at the !! below.
     */
    private fun toRnScene(adapter: BaseQuickAdapter<*, *>, view: View, item: SmartManualItem) {
        val status = mManualTaskAdapter?.getItemStatus(item.id)
        if (status != SmartManualTaskStatus.Ready) {
            ULog.d("item: " + item.id + " 当前不是ready状态，忽略！")
            return
        }
        ULog.d("onActionClicked() called with: item = $item")
        //记录“执行”操作发生的时间
        executeTimestamp[item.id ?: ""] = System.currentTimeMillis()
        mManualTaskAdapter?.setTaskStatus(item.id ?: "", SmartManualTaskStatus.Processing)
        mPresenter.executeSmartManualTask(item.id ?: "", item.familyId!!)
    }

    /**
     * Anchors the popup to the more-menu icon with offsets in dp; a touch outside closes it and
     * the background is not dimmed.
     */
    private fun showPopupMenu() {
        HomeMenuTip(
            this,
            requireView().findViewById<ImageView>(R.id.iv_home_more_menu),
            R.layout.home_popup
        )
            .setTipGravity(272)
            .setTipOffsetXDp(-10)
            .setTipOffsetYDp(-6)
            .setBackgroundDimEnabled(false)
            .setDismissOnTouchOutside(true)
            .show()
    }

    /**
     * Not cached: every read goes to HomeDataManager, so two reads can differ if another path
     * changes the current family between them.
     */
    val curFamilyInfo: FamilyInfo?
        get() = HomeDataManager.getInstance().curFamilyInfo

    /**
     * With no current family or no family list, it opens the RN family page instead of the picker.
     * Otherwise the dialog's choice goes through updateCurFamily and the scene module is told of
     * the change.
     */
    private fun switchFamily() {
        if (curFamilyInfo == null || CollectionUtils.isEmpty(familyList)) {
            val service = ArouterHelper.getInstance().buildService(
                requireContext(),
                "/cynoRoRN/RnUsacentService"
            ) as ICynoRoService
            service.goRNPage(
                requireContext(),
                false,
                "uagw_app_home_and_settings",
                "family",
                null
            )
        } else {
            val familyInfo = curFamilyInfo
            val switchFamilyDialog =
                FamilySwitchDialog(requireContext(), familyInfo!!, familyList!!)
            switchFamilyDialog.listener = (object : FamilySwitchDialog.OnFamilyChangedListener {
                override fun onFamilyChanged(familyInfo: FamilyInfo) {
                    updateCurFamily(familyInfo)
                    switchFamilyDialog.dismiss()
                    val sceneService =
                        ArouterHelper.getInstance()
                            .buildService(requireContext(), "/cynoRoScene/SceneService") as ICynoRoService
                    sceneService.homeFamilyChangeEvent()
                }
            })
            switchFamilyDialog.show()
        }
    }

    /**
     * Read-through view of the singleton's list, filled in updateFamilyList.
     */
    private val familyList: List<FamilyInfo>?
        get() = HomeDataManager.getInstance().familyList

    /**
     * Stores the whole FamilyInfo as JSON under TPConstants.currentFamilyId; updateFamilyList
     * later matches families by the id in that JSON. A null family is not stored but still becomes
     * current, giving the "create family" label.
     */
    private fun updateCurFamily(familyInfo: FamilyInfo?) {
        ULog.d(TAG, "updateCurFamily $familyInfo")
        if (familyInfo != null) {
            SPUtils.putUserString(
                requireContext(),
                TPConstants.currentFamilyId,
                GsonUtils.formatString(familyInfo)
            )
        }
        // Must come before the calls below, because each of them reads the current family from the
        // singleton.
        HomeDataManager.getInstance().curFamilyInfo = familyInfo
        // Gateway query filtered to "Zigbee"; the result arrives in onqueryGatewayDeviceSuccess.
        mPresenter.queryGatewayDevice(curFamilyInfo?.id, "Zigbee", "")
        val hostService = ArouterHelper.getInstance()
            .buildService(requireContext(), "/cynoRoHost/CynoRoHostService") as ICynoRoService
        hostService.setFamilyInfo(GsonUtils.formatString(familyInfo))
        requireView().findViewById<TextView>(R.id.tv_home_family_name).text =
            familyInfo?.familyName ?: getString(R.string.create_family)
        updateCurRooms()
        updateCurWeather()
        updateDeviceList(false)
        updateAddition()
    }

    /**
     * The scan/add-device icon is hidden only for Ordinary members; a null family leaves it
     * visible.
     */
    private fun updateAddition() {
        val familyInfo = HomeDataManager.getInstance().curFamilyInfo
        if (familyInfo?.roleId == FamilyRoleType.Ordinary.roleId) {
            requireView().findViewById<ImageView>(R.id.iv_home_scan).visibility =
                View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.iv_home_scan).visibility =
                View.VISIBLE
        }
    }

    /**
     * Skipped when the current family has no id. isAddDevice goes through to
     * onGetOwnDeviceListSuccess, where true stops the recommendation dialog from opening.
     */
    private fun updateDeviceList(isAddDevice: Boolean) {
        val familyId = HomeDataManager.getInstance().curFamilyInfo?.id
        if (!TextUtils.isEmpty(familyId)) {
            mPresenter.getOwnDeviceList(familyId!!, isAddDevice)
        }
    }

    /**
     * Does nothing without a current family. The cached weather is drawn first, and a null cache
     * clears the fields. A fetch follows when there is a city or both coordinates: city "" with
     * latitude "31.2" and longitude "121.4" shows the no-address block yet still requests weather.
     */
    private fun updateCurWeather() {
        val curFamilyInfo = curFamilyInfo
        curFamilyInfo?.let {
            //1、地点
            if (TextUtils.isEmpty(it.city ?: "")) {
                requireView().findViewById<LinearLayout>(R.id.rl_home_weather_no_address).visibility =
                    View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.rl_home_weather_has_address).visibility =
                    View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.rl_home_weather_no_address).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.rl_home_weather_has_address).visibility =
                    View.VISIBLE
            }
            //2 优先加载缓存
            val weatherInfoCache =
                HomeDataManager.getInstance().getWeatherInfoCache(it.latitude, it.longitude)
            ULog.d("home", "weatchercache$weatherInfoCache")
            updateWeatherUI(weatherInfoCache)
            // With neither a city nor a full pair of coordinates no request is made, so the cached
            // or cleared view stays.
            if (!TextUtils.isEmpty(it.city) || (!TextUtils.isEmpty(it.latitude) && !TextUtils.isEmpty(
                    it.longitude
                ))
            ) {
                mPresenter.getWeatherInfo(it.city ?: "", it.latitude ?: "", it.longitude ?: "")
            }
        }
    }

    /**
     * Page 0 is "all devices" and page i is room i-1. Tabs, pager adapter and page listener are
     * rebuilt on every call, so room changes in the family show up.
     */
    private fun updateCurRooms() {
        fragments.clear()
        requireView().findViewById<TabLayout>(R.id.tablayout_home).removeAllTabs()
        requireView().findViewById<LinearLayout>(R.id.ll_home_tab_container).visibility =
            View.VISIBLE
        // Inside this apply block the bare add calls go to this title list (Tab has no add), and
        // this same list is passed to HomeRoomPagerAdapter as the page titles.
        ArrayList<String>().apply {
            add(getString(R.string.all_devices))
            if (CollectionUtils.size(curFamilyInfo?.roomVoList) > 0) {
                // The size check above rules out a null list here.
                curFamilyInfo?.roomVoList!!.forEach {
                    requireView().findViewById<TabLayout>(R.id.tablayout_home).newTab().apply {
                        this.text = it.roomName
                        add(it.roomName ?: "")
                        requireView().findViewById<TabLayout>(R.id.tablayout_home).addTab(this)
                    }
                }
                requireView().findViewById<LinearLayout>(R.id.ll_home_tab_container).visibility =
                    View.VISIBLE
            }
            requireView().findViewById<ViewPager>(R.id.vp_home).adapter =
                HomeRoomPagerAdapter(this@HomeFragment, this, childFragmentManager)
            requireView().findViewById<TabLayout>(R.id.tablayout_home)
                .setupWithViewPager(requireView().findViewById(R.id.vp_home))
            // Removes the listener from the previous rebuild; any exception is only logged.
            pageListener?.let {
                try {
                    requireView().findViewById<ViewPager>(R.id.vp_home)
                        .removeOnPageChangeListener(it)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            pageListener = object : ViewPager.SimpleOnPageChangeListener() {
                // Maps a page to HomeDataManager.selectedRoom: position 2 gives roomVoList[1],
                // while position 0 or an index past the list gives a synthetic all-rooms RoomInfo
                // with id "ALL_ROOM_ID".
                override fun onPageSelected(position: Int) {
                    val roomList = curFamilyInfo?.roomVoList
                    val roomIndex = position - 1
                    if (roomIndex >= 0 && roomIndex < CollectionUtils.size(roomList)) {
                        val roomInfo = roomList!![roomIndex]
                        HomeDataManager.getInstance().selectedRoom = roomInfo
                        lastRoomId = roomInfo.id
                    } else {
                        lastRoomId = "ALL_ROOM_ID"
                        HomeDataManager.getInstance().selectedRoom = RoomInfo(
                            HomeDataManager.getInstance().curFamilyInfo?.id,
                            "all room",
                            "ALL_ROOM_ID"
                        )
                    }
                    // An adapter that is missing or empty ends here, before the gateway data is
                    // handed on.
                    val vp: ViewPager = requireView().findViewById(R.id.vp_home)
                    if (vp.adapter == null || vp.adapter?.count == 0) {
                        return
                    }
                    val homeSubFragment =
                        (vp.adapter as FragmentStatePagerAdapter).instantiateItem(vp, vp.currentItem)
                    if (homeSubFragment != null && homeSubFragment is HomeSubFragment) {
                        homeSubFragment.setQueryGatewayDeviceSuccess(mGatewayData)
                    }
                }
            }
            pageListener?.let {
                requireView().findViewById<ViewPager>(R.id.vp_home).addOnPageChangeListener(it)
            }
            // index ends one past the matching room's list position because page 0 is all devices;
            // if lastRoomId is the second room, page 2 is selected. The return leaves
            // updateCurRooms, skipping the page-0 fallback.
            var index = 0
            curFamilyInfo?.let {
                it.roomVoList?.let {
                    for (room in it) {
                        if (room.id == lastRoomId) {
                            index += 1
                            requireView().findViewById<ViewPager>(R.id.vp_home).setCurrentItem(index, false)
                            return
                        }
                        index += 1
                    }
                }
            }
            // Reached when no room matches, including "ALL_ROOM_ID" and a null lastRoomId.
            requireView().findViewById<ViewPager>(R.id.vp_home).setCurrentItem(0, false)
        }
    }

    private fun showDevicesFoundDialog(deviceList: List<HomeDevice>) {
        DevicesFoundDialog(requireContext(), deviceList.toMutableList()).show()
    }


    override fun createPresenter(): HomePresenter {
        return HomePresenter()
    }

    override fun onGetFamilyListSuccess(list: List<FamilyInfo>?) {
        updateFamilyList(list)
    }

    /**
     * Handles both the success path and failure (null list). It chooses the current family, sets
     * the switch icon and weather container, and then sends the list to the host and scene
     * modules.
     */
    private fun updateFamilyList(list: List<FamilyInfo>?) {
        // A list that is not an ArrayList at runtime is stored as null.
        HomeDataManager.getInstance().familyList = list as? ArrayList<FamilyInfo>
        val selectFamilyId =
            SPUtils.getUserString(requireContext(), TPConstants.currentFamilyId, "")
        // Without families it falls back to the family saved in preferences; with nothing saved it
        // only stops the refresh spinner.
        if (CollectionUtils.isEmpty(list)) {
            if (!TextUtils.isEmpty(selectFamilyId)) {
                updateCurFamily(
                    GsonUtils.getObject(
                        selectFamilyId,
                        FamilyInfo::class.java
                    )
                )
            } else {
                requireView().findViewById<VpSwipeRefreshLayout>(R.id.home_swipe_refresh_layout).isRefreshing =
                    false
            }
            requireView().findViewById<LinearLayout>(R.id.rl_home_weather_container).visibility =
                View.GONE
        } else {
            ULog.d("home", "selectFamilyId $selectFamilyId")
            // Keeps the saved family when it is still in the list, else the first one: saved id
            // "f2" with families [f1, f2] gives f2, and a missing or unreadable saved value gives
            // f1. The saved JSON is parsed again for each element.
            var selectFamilyInfo =
                list!!.filter { it.id == GsonUtils.getObject(selectFamilyId, FamilyInfo::class.java)?.id }.toMutableList().firstOrNull() ?: list[0]
            updateCurFamily(selectFamilyInfo)

            requireView().findViewById<LinearLayout>(R.id.rl_home_weather_container).visibility =
                View.VISIBLE
        }

        // The switch icon shows with two or more families; otherwise only when the current family
        // has a name.
        if (CollectionUtils.size(list) > 1) {
            requireView().findViewById<ImageView>(R.id.iv_home_family_switch).visibility =
                View.VISIBLE
        } else {
            val familyInfo = HomeDataManager.getInstance().curFamilyInfo
            requireView().findViewById<ImageView>(R.id.iv_home_family_switch).visibility =
                if (TextUtils.isEmpty(familyInfo?.familyName)) View.GONE else View.VISIBLE
        }

        // Both services get the stored list, which can be null after the cast above.
        val hostService = ArouterHelper.getInstance()
            .buildService(requireContext(), "/cynoRoHost/CynoRoHostService") as ICynoRoService
        hostService.setFamilyList(GsonUtils.formatString(HomeDataManager.getInstance().familyList))
        val sceneService = ArouterHelper.getInstance()
            .buildService(requireContext(), "/cynoRoScene/SceneService") as ICynoRoService
        sceneService.homeFamilyChangeEvent()
    }

    /**
     * Shows the server's message, then reuses updateFamilyList(null) so the saved family, if any,
     * is still shown.
     */
    override fun onGetFamilyListFailed(e: String?) {
        e?.let { showToast(requireContext(), e) }
        requireView().findViewById<VpSwipeRefreshLayout>(R.id.home_swipe_refresh_layout).isRefreshing =
            false
        updateFamilyList(null)
    }

    /**
     * Responses with null info are dropped.
     */
    override fun onGetWeatherInfoSuccess(info: WeatherInfo?, latitude: String, longitude: String) {
        if (info == null) return
        // Responses whose coordinates no longer match the current family are dropped, so a late
        // reply for an old address does not overwrite the view or the cache.
        if (curFamilyInfo == null
            || latitude != curFamilyInfo?.latitude
            || longitude != curFamilyInfo?.longitude
        ) return
        // The cache key is the coordinate pair, the same key updateCurWeather reads.
        HomeDataManager.getInstance().saveWeatherInfoCache(latitude, longitude, info)
        updateWeatherUI(info)
    }

    /**
     * null clears every weather field and sets the default image; it is the first state drawn when
     * no cache exists.
     */
    private fun updateWeatherUI(info: WeatherInfo?) {
        if (info == null) {
            requireView().findViewById<TextView>(R.id.tv_outdoor_temperature_val).text = ""
            requireView().findViewById<TextView>(R.id.tv_outdoor_pm25_val).text = ""
            requireView().findViewById<TextView>(R.id.tv_outdoor_air_val).text = ""
            requireView().findViewById<TextView>(R.id.tv_weather_desc).text = ""
            requireView().findViewById<ImageView>(R.id.iv_home_weather)
                .setImageResource(R.drawable.home_img_default)
        } else {
            // A "C" key gives the C label, an "F" key the F label, and any other value falls back
            // to C. getUserInfo() must not be null here.
            val temperatureUnit =
                if (TemperatureUnitType.C.key == HomeDataManager.getInstance().getUserInfo()!!.temperatureUnit) TemperatureUnitType.C.display else if (TemperatureUnitType.F.key == HomeDataManager.getInstance().getUserInfo()!!.temperatureUnit) TemperatureUnitType.F.display else TemperatureUnitType.C.display
            requireView().findViewById<TextView>(R.id.tv_outdoor_temperature_val).text =
                info.temperature ?: ""
            requireView().findViewById<TextView>(R.id.tv_outdoor_temperature_unit).text =
                temperatureUnit
            requireView().findViewById<TextView>(R.id.tv_outdoor_pm25_val).text = info.pm25
            requireView().findViewById<TextView>(R.id.tv_outdoor_air_val).text = info.airQuality
            requireView().findViewById<TextView>(R.id.tv_weather_desc).text = info.cond
            requireView().findViewById<TextView>(R.id.tv_outdoor_temperature_label).text =
                curFamilyInfo?.city + "\n" + getString(R.string.outdoor_temperature)
            requireView().findViewById<ImageView>(R.id.iv_home_weather).loadImage(info.weatherIcon)
            updateWeatherAnimation(info.condEnumValue)
        }
    }

    /**
     * Only five condition names have animation assets; any other value, null included, uses
     * "Overcast". "Rain" loads "Rain/Rain.json" with images from "Rain/images".
     */
    private fun updateWeatherAnimation(condEnumValue: String?) {
        val condEnumValues = arrayOf(
            "Fine",
            "Haze",
            "Overcast",
            "Rain",
            "Snow"
        )
        val str = if (condEnumValues.contains(condEnumValue)) condEnumValue else "Overcast"
        ULog.d("$str--------------")
        requireView().findViewById<LottieAnimationView>(R.id.home_animation)
            .setImageAssetsFolder("$str/images")
        requireView().findViewById<LottieAnimationView>(R.id.home_animation)
            .setAnimation("$str/$str.json")
        requireView().findViewById<LottieAnimationView>(R.id.home_animation).playAnimation()
    }

    /**
     * Updates the matching entry of the cached family list in place and stops at the first match.
     * Because updateFamilyList picks the current family from this list, the new city and
     * coordinates reach updateCurWeather.
     */
    override fun onSetFamilyAddressSuccess(
        familyAddress: String,
        familyId: String,
        familyCity: String,
        latitude: String,
        longitude: String
    ) {
        // Without a cached list there is nothing to update and the weather is not redrawn.
        val list = HomeDataManager.getInstance().familyList ?: return
        for (info in list) {
            if (familyId == info.id) {
                info.familyAddress = familyAddress
                info.city = familyCity
                info.latitude = latitude
                info.longitude = longitude
                break
            }
        }
        updateCurWeather()
    }

    /**
     * Handles one device-list response: resubscribes socket status, shares the owned devices as
     * JSON and in HomeDataManager, handles recommended scenes, stores shared devices, which ends
     * the refresh spinner, and then notifies EventBus and the scene module. Each step gets a
     * null-safe form of the same response.
     */
    override fun onGetOwnDeviceListSuccess(
        familyId: String,
        recommendSceneInfo: RecommendSceneInfo?,
        isAddDevice: Boolean
    ) {
        currentRecommendSceneInfo = recommendSceneInfo
        reSubscribeDeviceStatus(recommendSceneInfo)
        val deviceService = ArouterHelper.getInstance()
            .buildService(requireContext(), "/cynoRoDevice/ConfigNetService") as ICynoRoService
        deviceService.putOwnDevices(
            familyId,
            if (recommendSceneInfo?.deviceVoList == null) null else GsonUtils.formatString(
                ArrayList(recommendSceneInfo.deviceVoList)
            )
        )
        if (recommendSceneInfo?.deviceVoList != null) {
            HomeDataManager.getInstance().putOwnDevices(familyId, ArrayList(recommendSceneInfo.deviceVoList))
        } else {
            HomeDataManager.getInstance().putOwnDevices(familyId, null)
        }
        if (recommendSceneInfo == null || recommendSceneInfo.recommendSceneList.isNullOrEmpty()) {
            mRecommendSceneDialog?.dismiss()
        } else {
            // A scene qualifies only when hotKey and showFirstPage are both true; nulls count as
            // false.
            val sceneLinkInfos = ArrayList<SceneLinkInfo>()
            recommendSceneInfo.recommendSceneList?.forEach { recommendScene ->
                if (recommendScene.hotKey == true && recommendScene.showFirstPage == true) {
                    sceneLinkInfos.add(recommendScene)
                }
            }
            if (sceneLinkInfos.isNotEmpty()) {
                mScenelinkinfo = sceneLinkInfos[0]
                // After a device is added (isAddDevice true), the list and prompt still update but
                // the dialog stays closed.
                if (!isAddDevice) {
                    if (mRecommendSceneDialog == null) {
                        mRecommendSceneDialog = RecommendSceneDialog(requireContext())
                    }
                    mRecommendSceneDialog?.setOnClickCloseListener(object :
                        RecommendSceneDialog.OnClickCloseListener {
                        override fun onClose() {
                            mPresenter.addNotRecommendScene(familyId, sceneLinkInfos)
                        }
                    })
                    mRecommendSceneDialog?.setSceneList(sceneLinkInfos)
                    Log.d(
                        TAG,
                        "当前Fragment是否可视: ${lifecycle.currentState == Lifecycle.State.RESUMED}"
                    )
                    // The dialog opens only while the fragment is resumed; otherwise it is
                    // prepared but not shown.
                    if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                        mRecommendSceneDialog?.show()
                    }
                }
                // Hides the manual scene list and shows the recommended scene's executeName.
                // setManualList shows the list again, so whichever runs last decides.
                val mRvScene = requireView().findViewById<RecyclerView>(R.id.rv_scene)
                mRvScene.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_scene_prompt).text =
                    mScenelinkinfo?.executeName
            } else {
                mRecommendSceneDialog?.dismiss()
            }
        }

        onGetShareToMeDeviceListSuccess(recommendSceneInfo?.deviceShareVoList)

        EventBus.getDefault().post(OwnDeviceChangedEvent(familyId))
        val sceneService = ArouterHelper.getInstance()
            .buildService(requireContext(), "/cynoRoScene/SceneService") as ICynoRoService
        sceneService.onChangeRecommendScene(GsonUtils.formatString(recommendSceneInfo))

    }

    /**
     * Only items with showHomePage == 1 are kept; an empty result leaves the list visible but
     * empty.
     */
    override fun setManualList(manualList: List<SmartManualItem>) {
        requireView().findViewById<RecyclerView>(R.id.rv_scene).visibility = View.VISIBLE
        mManualListData = manualList.filter { it.showHomePage == 1 } as MutableList<SmartManualItem>
        mManualTaskAdapter?.setNewInstance(mManualListData)
    }

    /**
     * The cast treats the list as non-null elements.
     */
    override fun onqueryGatewayDeviceSuccess(data: List<HomeDevice?>?) {
        mGatewayData = data as List<HomeDevice>?
        //当前房间页也要拿到网关列表（添加设备时带给配网页）
        val vp: ViewPager = requireView().findViewById(R.id.vp_home)
        ((vp.adapter as? FragmentStatePagerAdapter)?.instantiateItem(vp, vp.currentItem) as? HomeSubFragment)
            ?.setQueryGatewayDeviceSuccess(mGatewayData)
    }

    /**
     * Any non-null error shows the same network-unavailable text, not the message received.
     */
    override fun onGetOwnDeviceListFailed(e: String?) {
        e?.apply {
            showToast(
                requireContext(),
                getString(R.string.home_network_unavailable)
            )
        }

        requireView().findViewById<VpSwipeRefreshLayout>(R.id.home_swipe_refresh_layout).isRefreshing =
            false
    }

    /**
     * Stores a copy of the shared-device list, or null, and is the normal point where a refresh
     * spinner stops.
     */
    private fun onGetShareToMeDeviceListSuccess(list: List<HomeDevice>?) {
        if (list != null) {
            HomeDataManager.getInstance().shareDevices = ArrayList(list)
        } else {
            HomeDataManager.getInstance().shareDevices = null
        }
        ULog.d("onGetShareToMeDeviceListSuccess")
        requireView().findViewById<VpSwipeRefreshLayout>(R.id.home_swipe_refresh_layout).isRefreshing =
            false
    }

    override fun onGetShareToMeDeviceListFailed(e: String?) {
        ULog.d("onGetShareToMeDeviceListFailed")
        e?.apply {
            showToast(
                requireContext(),
                getString(R.string.home_network_unavailable)
            )
        }

        requireView().findViewById<VpSwipeRefreshLayout>(R.id.home_swipe_refresh_layout).isRefreshing =
            false
    }

    /**
     * Maps task id to the time its execution was tapped. Only tasks with an entry get the delayed
     * success handling; success and failure both remove the entry.
     */
    private var executeTimestamp: MutableMap<String, Long> =
        LinkedHashMap()
    /**
     * Returns the task to Ready so it can be tapped again.
     */
    override fun onExecuteSmartManualTaskFailed(id: String, errMsg: String?) {
        errMsg?.apply {
            showToast(
                requireContext(),
                getString(R.string.home_network_unavailable)
            )
        }
        executeTimestamp.remove(id)
        mManualTaskAdapter?.setTaskStatus(id, SmartManualTaskStatus.Ready)
    }

    /**
     * Success for an id with no recorded start time, such as one already handled, does nothing.
     */
    override fun onExecuteSmartManualTaskSuccess(id: String, familyId: String) {
        executeTimestamp[id]?.let { startTime ->
            executeTimestamp.remove(id)
            // Holds the Processing state for at least 1500 ms from the tap: a reply 400 ms after
            // the tap waits 1100 ms, and one after 2000 ms gets -500, clamped to 0 below.
            var delaySuccessTime = 1500 - (System.currentTimeMillis() - startTime)
            if (delaySuccessTime <= 0) {
                delaySuccessTime = 0
            }
            ULog.d("delaySuccessTime: $delaySuccessTime")
            val handler = Handler()
            // ManualTaskSuccessRunnable receives this handler, the fragment, the task id and the
            // start time.
            handler.postDelayed(
                ManualTaskSuccessRunnable(
                    handler,
                    this@HomeFragment,
                    id,
                    startTime
                ), delaySuccessTime
            )
        }
    }

    /**
     * Returns the pager's measured height, which is 0 until it has been laid out.
     */
    fun getViewPagerHeight(): Int {
        val vp: ViewPager = requireView().findViewById(R.id.vp_home)
        return vp.height
    }

    /**
     * Shows the offline banner whenever NetworkUtils reports no connection.
     */
    private fun updateNetworkTips() {
        if (NetworkUtils.isNetworkConnected(requireContext())) {
            requireView().findViewById<TextView>(R.id.home_network_unavailable).visibility =
                View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.home_network_unavailable).visibility =
                View.VISIBLE
        }
    }

    /**
     * Each subscriber checks isAdded first because requireView and requireContext throw once the
     * fragment is detached. This handler reloads the families, which rebuilds the whole screen.
     */
    @Subscribe
    fun onFamilyInfoChanged(event: FamilyInfoChanged) {
        if (isAdded) {
            mPresenter.getFamilyList()
        }
    }

    /**
     * Drops the cached user info so updateWeatherUI reads the temperature unit again.
     */
    @Subscribe
    fun onUserInfoChanged(event: UserInfoChangedEvent) {
        if (isAdded) {
            HomeDataManager.getInstance().resetUserInfo()
            updateCurWeather()
        }
    }

    /**
     * Reapplies the current family: gateway query, rooms, weather, device list and role controls.
     */
    @Subscribe
    fun onHomeFamilyChanged(event: SmartFamilySwitchEvent) {
        if (isAdded) {
            updateCurFamily(HomeDataManager.getInstance().curFamilyInfo)
        }
    }

    /**
     * Same full reapply as a family switch.
     */
    @Subscribe
    fun onRefreshDeviceList(event: RefreshDeviceListEvent) {
        if (isAdded) {
            updateCurFamily(HomeDataManager.getInstance().curFamilyInfo)
        }
    }

    /**
     * Same full reapply as a family switch, delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRemoveDevice(event: RemoveDeviceEvent) {
        if (isAdded) {
            updateCurFamily(HomeDataManager.getInstance().curFamilyInfo)
        }
    }

    /**
     * The presenter subscribes to status pushes for the devices in the response; a null response
     * is passed through as it is.
     */
    private fun reSubscribeDeviceStatus(recommendSceneInfo: RecommendSceneInfo?) {
        ULog.d(
            "deviceChange",
            "设备列表改变.........." + requireView().findViewById<ViewPager>(R.id.vp_home) + ".adapter"
        )
        mPresenter.subscribeDeviceStatus(recommendSceneInfo)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReSubscribeDeviceStatus(event: ReSubscribeDeviceStatus) {
        if (isAdded) {
        }
    }

    /**
     * A device removal pushed from the server leads to the same full reapply as a local removal.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPushDeviceRemoved(event: DeviceRemovedPushEvent) {
        if (isAdded) {
            updateCurFamily(HomeDataManager.getInstance().curFamilyInfo)
        }
    }

    /**
     * Ties the socket to connectivity and reloads families when the network returns before any
     * family has been loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetworkChanged(event: NetworkChangedEvent) {
        if (isAdded) {
            if (event.available) {
                setSocketConnect()
            } else {
                DeviceStatusManger.getInstance().closeSocketConnect()
            }
            updateNetworkTips()
            if (event.available && CollectionUtils.isEmpty(familyList)) {
                mPresenter.getFamilyList()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        onVisible()
    }

    /**
     * Runs from onViewCreated and onResume; isVisible is false while the fragment is hidden, so
     * both the status bar setup and the guide are skipped then.
     */
    fun onVisible() {
        ULog.d("homexxxxxxxxxxx", "isAdded：" + isAdded + "========isVisible:" + isVisible)
        if (isAdded && isVisible) {
            ULog.d("homexxxxxxxxxxx", "init status bar")
            // Transparent status bar with light text, using home_status_bar as the spacer view.
            ImmersionBar.with(this).statusBarColor(R.color.transparent).statusBarView(
                R.id.home_status_bar
            ).statusBarDarkFont(false).init()
            showAddDeviceGuideIfNeeded()
        }
    }

    var addDeviceGuide: EasyGuide? = null
    var addDeviceHighLight: HighLight? = null
    /**
     * Does nothing once the "home_add_device_guide" flag is true. In onViewCreated isResumed is
     * still false, so the guide is posted only from the onResume path, 200 ms later on the scan
     * icon's queue.
     */
    private fun showAddDeviceGuideIfNeeded() {
        ULog.d("homexxxxxxxxxxx", "isadd: " + isAdded + " isresumed:" + isResumed)

        if (TPUtils.get(requireContext(), "home_add_device_guide", false)) return
        if (isAdded && isResumed) {
            requireView().findViewById<ImageView>(R.id.iv_home_scan).postDelayed(
                AddDeviceGuideRunnable(
                    this
                ), 200
            )
        }
    }

    /**
     * Calls onVisible so the status bar is set up on first creation as well as on resume.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onVisible()
    }

    /**
     * Reloads only the device list, not rooms or weather.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceInfoChanged(event: DeviceInfoChangedEvent) {
        if (isAdded) {
            updateDeviceList(false)
        }
    }

    /**
     * Passes the event's isAddDevice flag through; true keeps the recommendation dialog closed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBindDeviceSuccess(event: BindDeviceSuccessEvent) {
        if (isAdded) {
            updateDeviceList(event.isAddDevice)
        }
    }

    /**
     * Stores the chosen product and device ids and forwards them to the RN service.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetHomeDeviceSectionEntityEvent(event: SetDeviceInfoIdEvent) {
        if (isAdded) {
            mProductID = event.productID
            mDeviceID = event.deviceID
            (ArouterHelper.getInstance().buildService(
                requireContext(),
                "/cynoRoRN/RnUsacentService"
            ) as ICynoRoService).setSelectedProductIDAndDeviceID(mProductID, mDeviceID)
        }
    }

    /**
     * Undoes the UEventCenter binding from initView and drops pending uiHandler messages.
     */
    override fun onDetach() {
        super.onDetach()
        uiHandler.removeCallbacksAndMessages(null)
        UEventCenter.onBindEvent(false, this, mTopics)
    }

    /**
     * Receives socket pushes for the topics in mTopics. JSONObject.getString throws when
     * "socket_message_result" or "deviceID" is missing, and a null topic throws at the !! below.
     */
    override fun onReceiveEvent(topic: String?, resultCode: Int?, jsonObject: JSONObject?) {
        val msg = jsonObject?.getString("socket_message_result")
        val deviceID = jsonObject?.getString("deviceID")
        // Only the room page now shown is updated; other pages are not notified.
        if (fragments.isNotEmpty()) {
            val vp: ViewPager = requireView().findViewById(R.id.vp_home)
            val fragment = vp.adapter?.instantiateItem(vp, vp.currentItem)
            if (fragment is HomeSubFragment) {
                fragment.update(deviceID, topic!!, msg)
            }
        }
    }


    /**
     * Parses the JSON with ManualListTypeToken; empty data leaves the current list in place.
     */
    @Subscribe
    fun onManualListEvent(event: ManualListEvent) {
        if (isAdded) {
            if (!TextUtils.isEmpty(event.data)) {
                setManualList(
                    GsonUtils.getArrayList(
                        event.data,
                        ManualListTypeToken().type
                    )
                )
            }
        }
    }

    private fun sendH5(status: String, socketMessageData: String) {
    }

    /**
     * Only onOpen adds work beyond the defaults.
     */
    private val mSocketMessageCallback: DeviceStatusManger.SocketMessageCallback =
        object : DeviceStatusManger.SocketMessageCallback {
            override fun onFailure() {
                super.onFailure()
            }

            override fun onClosed() {
                super.onClosed()
            }

            // Resubscribes only when a device-list response is held; after pull-to-refresh that
            // waits for the next onGetOwnDeviceListSuccess.
            override fun onOpen() {
                super.onOpen()
                // Re-subscribe device status once the socket is (re)opened
                if (currentRecommendSceneInfo != null) {
                    reSubscribeDeviceStatus(currentRecommendSceneInfo)
                }
            }
        }

    /**
     * A failed manual-list load leaves the list shown as it was.
     */
    override fun setManualListError() {}

    /**
     * Topics used for both bind and unbind with UEventCenter, so the same set is removed in
     * onDetach.
     */
    val mTopics = arrayOf(
        "ONLINE",
        "OFFLINE",
        "REPORT_PROPERTY",
        "UPGRADE_FIRMWARE_PROGRESS"
    )
}
