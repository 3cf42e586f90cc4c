package cn.com.cynoro.ui.home

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import cn.com.cynoro.AppTest
import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.host.CloudServer
import cn.com.cynoro.host.Phone
import cn.com.cynoro.host.saveLogin
import cn.com.cynoro.iot.R
import cn.com.cynoro.iot.page.main.activity.MainActivity
import cn.com.cynoro.ui.config.net.activity.DeviceManageActivity
import cn.com.cynoro.ui.config.net.activity.FindDeviceHomeActivity
import cn.com.cynoro.ui.home.activity.MapSelectActivity
import cn.com.cynoro.ui.home.constants.SmartManualTaskStatus
import cn.com.cynoro.ui.home.fragment.HomeFragment
import cn.com.cynoro.ui.home.fragment.HomeSubFragment
import cn.com.cynoro.ui.home.manager.HomeDataManager
import cn.com.cynoro.ui.rn.activity.RNDynamicActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

class HomeTest : AppTest() {

    private val main get() = phone.current as MainActivity
    /**
     * The first HomeFragment among MainActivity's fragments. It throws if none is attached.
     */
    private val home get() = main.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment

    private fun start(): Phone {
        server.seedDemoAccount()
        // Today is stamped as the last update prompt, so no update dialog covers Home.
        TPUtils.put(phone.app, "last_show_update_time", System.currentTimeMillis()) // the update prompt was seen today
        // Waits until both room devices and manual scenes have loaded, so tests can read them at
        // once.
        return phone.saveLogin().launch().settle(1500).until { devices().isNotEmpty() && home.mManualListData.isNotEmpty() }
    }

    private fun tabs(): List<String> = main.findViewById<TabLayout>(R.id.tablayout_home)
        .let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }

    private fun page(): HomeSubFragment {
        val vp = main.findViewById<ViewPager>(R.id.vp_home)
        // FragmentStatePagerAdapter.instantiateItem returns the fragment already created for the
        // current page.
        return (vp.adapter as FragmentStatePagerAdapter).instantiateItem(vp, vp.currentItem) as HomeSubFragment
    }

    /** The devices the current room page lists (own ones, then shared ones). */
    private fun devices(): List<String> = page().mDeviceList.mapNotNull { (it.normalDevice ?: it.shareDevice)?.deviceName }

    /** Picks the family at that position in the switch dialog and waits for its devices. */
    private fun switchFamily(position: Int) {
        phone.tap("tv_home_family_name")
        // The id is read before the click. The dialog list and familyList must share positions.
        val id = HomeDataManager.getInstance().familyList!![position].id
        phone.dialog!!.findViewById<RecyclerView>(R.id.rv_family_switch_dialog).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Waits for both the page's family argument and the own-devices cache for that family.
        phone.until { page().arguments!!.getString("extra_family_id") == id && HomeDataManager.getInstance().ownDevices.containsKey(id!!) }
    }

    /** The recommended scenes dialog, once Home shows it. */
    private fun recommendDialog(): View = phone.until { home.mRecommendSceneDialog?.isShowing == true }.let { home.mRecommendSceneDialog!!.window!!.decorView }

    private fun tapIn(root: View, id: Int) {
        phone.views(root).first { it.id == id }.performClick()
        phone.settle()
    }

    /** The React Native page opened (the RN service may first fetch its bundle). */
    private fun rnComponent() = (phone.until { phone.current is RNDynamicActivity }.current as RNDynamicActivity).intent.getStringExtra("extra_rn_main_component")

    /** J10: the family's rooms as tabs and their devices (shared ones too); the switch dialog changes family; an empty room offers adding. */
    @Test
    fun roomsAndDevicesFollowTheFamily() {
        start()
        assertEquals(listOf("All devices", "Living room", "Bedroom", "Kitchen"), tabs())
        assertEquals(listOf("Living room light", "Smart plug", "Zigbee gateway", "Door sensor", "Friend's plug"), devices())
        phone.tap("Bedroom")
        assertEquals(listOf("Smart plug"), devices())
        phone.tap("tv_home_family_name").tap("Office")
        // Switching to Office brings up the recommended scenes dialog, which is closed before
        // reading Home.
        tapIn(recommendDialog(), R.id.iv_close)
        assertEquals("Office", main.findViewById<TextView>(R.id.tv_home_family_name).text)
        assertEquals(listOf("All devices", "Meeting room", "Front desk"), tabs())
        // Friend's plug is a shared device, so it appears in both families.
        assertEquals(listOf("Meeting room light", "Friend's plug"), devices())
        phone.tap("Front desk").tap("btn_no_device_add")
        assertTrue(phone.current is FindDeviceHomeActivity)
    }

    /** J12: weather from the family's place; an address picked on the map (search, tip, confirm) is stored and the weather follows. */
    @Test
    fun addressPickedOnMapBringsItsWeather() {
        start()
        val label = { main.findViewById<TextView>(R.id.tv_outdoor_temperature_label).text.toString() }
        switchFamily(1)
        phone.until { label().startsWith("深圳市") }
        // The weather is checked again after the dialog closes, to confirm closing it does not
        // reset the label.
        tapIn(recommendDialog(), R.id.iv_close)
        assertTrue(label(), label().startsWith("深圳市"))
        switchFamily(0)
        phone.tap("rl_home_weather_no_address") // the location prompt is allowed (PhoneSystem)
        val tips = phone.current!!.findViewById<RecyclerView>(R.id.rv_map_select_search_tips)
        phone.type("et_map_select", "西湖").settle(400)
        // Two tips for the query: the place and its district.
        assertEquals(listOf("西湖", "杭州市西湖区"), phone.views(tips).filterIsInstance<TextView>().map { it.text.toString() })
        // An empty query hides the tips.
        phone.type("et_map_select", "").settle(400)
        assertFalse(tips.isShown)
        phone.type("et_map_select", "西湖").settle(400).tap("杭州市西湖区").settle(400).tap("Confirm")
        phone.until { label().startsWith("杭州市") }
        val family = server.family(CloudServer.DEMO_ACCOUNT, "My Home")!!
        // All four values are stored as strings on the server's family record.
        assertEquals(listOf("西湖区北山街道", "杭州市", "30.259244", "120.1488"),
            listOf("familyAddress", "city", "latitude", "longitude").map { family[it] })
        assertTrue(label(), label().startsWith("杭州市"))
        assertTrue(main.findViewById<TextView>(R.id.tv_weather_desc).text.isNotEmpty())
    }

    /** J12: when no place was found, confirming the map sets no family address. */
    @Test
    fun mapConfirmedWithoutAddressSetsNone() {
        System.setProperty("cynoro.location", "Atlantis") // not in the place list: the phone gets no location fix
        try {
            start()
            phone.tap("rl_home_weather_no_address").tap("Confirm")
            assertTrue(phone.current is MainActivity)
            // Real time for the app's background request to finish before the looper settles.
            Thread.sleep(1000)
            phone.settle()
            // With no location fix, the family's city stays empty.
            assertEquals("", server.family(CloudServer.DEMO_ACCOUNT, "My Home")!!["city"])
        } finally {
            // Cleared even on failure, so later tests get a location fix again.
            System.clearProperty("cynoro.location")
        }
    }

    /** J13: a manual scene's quick button runs it (Processing, Success, Ready) and the devices change on the server. */
    @Test
    fun quickButtonRunsManualScene() {
        start()
        // The light must start on, so that turning it off is visible.
        assertEquals(1, server.device("CYL-0001")!!["powerState"])
        val adapter = home.mManualTaskAdapter!!
        val id = home.mManualListData.first { it.executeName == "Leave home" }.id
        // The first quick button found is taken to be Leave home's.
        phone.find("iv_b_switch_off").performClick()
        // The status is Processing at once, before the looper runs.
        assertEquals(SmartManualTaskStatus.Processing, adapter.getItemStatus(id))
        phone.until { adapter.getItemStatus(id) == SmartManualTaskStatus.Success }
        assertEquals(0, server.device("CYL-0001")!!["powerState"])
        assertEquals(0, server.device("CYP-0001")!!["powerState"])
        // After Success, the card returns to Ready on its own.
        phone.until { adapter.getItemStatus(id) == SmartManualTaskStatus.Ready }
        assertEquals(SmartManualTaskStatus.Ready, adapter.getItemStatus(id))
    }

    /** J13: the recommended scenes dialog: adding opens the scene editor with the scene; closing dismisses them on the server. */
    @Test
    fun recommendedScenesAddOrDismiss() {
        start()
        switchFamily(1)
        val dialog = recommendDialog()
        // Only the two scene titles are kept, and their order is checked.
        assertEquals(listOf("Leave home", "Good night"), phone.views(dialog).filterIsInstance<TextView>().map { it.text.toString() }
            .filter { it == "Leave home" || it == "Good night" })
        tapIn(dialog, R.id.bt_add_scene)
        assertEquals("scene", rnComponent())
        // The scene editor is opened with sceneType 3.
        assertEquals(3, phone.current!!.intent.getBundleExtra("extra_rn_launch_options")!!.getInt("sceneType"))
        phone.back()
        tapIn(recommendDialog(), R.id.iv_close)
        switchFamily(0)
        // After switching away and back, the dismissed scenes are not offered again.
        switchFamily(1)
        assertFalse(home.mRecommendSceneDialog!!.isShowing)
    }

    /** The add-device page opened from the first room page gets the family's gateways (for Zigbee devices). */
    @Test
    fun scanPassesTheFamilyGateways() {
        start()
        phone.tap("iv_home_scan")
        // The gateway's id must be in the JSON list passed as an extra.
        assertTrue((phone.current as FindDeviceHomeActivity).intent.getStringExtra("HomeDeviceSectionEntity_list")!!.contains("CYG-0001"))
    }

    /** The user pulls the page down: the spinner shows and the page's refresh listener runs (as when the pull's animation ends). */
    private fun pullDown(layout: SwipeRefreshLayout) {
        // Setting isRefreshing alone does not call the listener. The private mListener is read by
        // reflection and called directly.
        layout.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** An account without a family: pulling to refresh stops its spinner, and the scan still opens adding devices. */
    @Test
    fun homeWithoutFamily() {
        server.seedDemoAccount()
        server.removeFamilies(CloudServer.DEMO_ACCOUNT)
        TPUtils.put(phone.app, "last_show_update_time", System.currentTimeMillis())
        phone.saveLogin().launch().settle(1500)
        val refresh = main.findViewById<SwipeRefreshLayout>(R.id.home_swipe_refresh_layout)
        pullDown(refresh)
        // The spinner is up right after the pull, before the page answers.
        assertTrue(refresh.isRefreshing)
        phone.until { !refresh.isRefreshing }
        assertFalse(refresh.isRefreshing)
        phone.tap("iv_home_scan")
        assertTrue(phone.current is FindDeviceHomeActivity)
    }

    /** The shared devices header is no device: tapping it keeps Home; a removal notice without a device id is dropped,
     *  and a bind without a panel bundle still closes adding devices. */
    @Test
    fun headerAndIncompleteNoticesKeepHomeUp() {
        start()
        val rv = page().requireView().findViewById<RecyclerView>(R.id.rv_home_devices)
        val header = page().mDeviceList.indexOfFirst { it.isHeader }
        // Scrolling binds the header's view holder so it can be clicked.
        rv.scrollToPosition(header)
        phone.settle()
        rv.findViewHolderForAdapterPosition(header)!!.itemView.performClick()
        phone.settle()
        assertTrue(phone.current is MainActivity)
        val service = ArouterHelper.getInstance().buildService(main, "/cynoRoHome/HomeService") as ICynoRoService
        // A null removal notice must be dropped without leaving Home.
        service.onDeviceRemovedPushEvent(null)
        phone.tap("iv_home_scan")
        assertTrue(phone.current is FindDeviceHomeActivity)
        // A bind notice without a panel bundle still closes the add-device page.
        service.onBindDeviceSuccessEvent(null)
        phone.settle()
        assertTrue(phone.current is MainActivity)
    }

    /** J13 on a 2x screen: with two or more manual scenes each card keeps its 124dp width. */
    @Test
    @Config(qualifiers = "xhdpi")
    fun manualSceneCardsKeepTheirWidth() {
        start()
        assertTrue(home.mManualListData.size > 1)
        // dp124 at xhdpi is 248 px. The first card must keep that width.
        assertEquals(main.resources.getDimensionPixelSize(R.dimen.dp124), phone.find("rl_main").layoutParams.width)
    }

    /** J14: the menu switches grid/list and opens device manage and room manage; the switch dialog opens family manage. */
    @Test
    fun menuOpensManagePages() {
        start()
        phone.tap("iv_home_more_menu").tap("List view")
        // The default read here is true, so false proves the list choice was written. The next
        // check reads with false for the same reason.
        assertFalse(TPUtils.get(phone.app, "device_grid_style", true))
        phone.tap("iv_home_more_menu").tap("Grid view")
        assertTrue(TPUtils.get(phone.app, "device_grid_style", false))
        val familyId = home.curFamilyInfo!!.id
        phone.tap("iv_home_more_menu").tap("Device management")
        assertEquals(familyId, (phone.current as DeviceManageActivity).intent.getStringExtra("extra_family_id"))
        phone.back().until { phone.current is MainActivity } // Home reloads behind a loading dialog
        phone.tap("iv_home_more_menu").tap("Room management")
        assertEquals("roomInfo", rnComponent())
        phone.back().until { phone.current is MainActivity } // the panel's loading dialog may still be closing
        phone.tap("tv_home_family_name").tap("Family management")
        assertEquals("family", rnComponent())
    }

    /** The family chosen last is the one Home opens with on the next start. */
    @Test
    fun familyChoiceKeptAcrossRestarts() {
        start()
        switchFamily(1)
        // A fresh Phone launches again without saveLogin. The stored login and family choice must
        // carry over.
        phone = Phone()
        // Office has three tabs, so this waits for its rooms.
        phone.launch().settle(1500).until { tabs().size == 3 }
        assertEquals("Office", main.findViewById<TextView>(R.id.tv_home_family_name).text)
        assertEquals(listOf("All devices", "Meeting room", "Front desk"), tabs())
    }

    /** An ordinary member: no scan, and manage pages, the family address and adding a recommended scene are refused. */
    @Test
    fun ordinaryMemberIsRefused() {
        server.seedDemoAccount()
        server.addFamilyMember(CloudServer.FRIEND_ACCOUNT, CloudServer.DEMO_ACCOUNT, "3")
        start()
        switchFamily(1)
        tapIn(recommendDialog(), R.id.bt_add_scene)
        assertEquals(main.getString(R.string.smart_no_permission), ShadowToast.getTextOfLatestToast())
        tapIn(recommendDialog(), R.id.iv_close)
        assertFalse(main.findViewById<View>(R.id.iv_home_scan).isShown)
        for (item in listOf("Device management", "Room management")) {
            // Reset so each check sees only the toast from this tap.
            ShadowToast.reset()
            phone.tap("iv_home_more_menu").tap(item)
            assertTrue(phone.current is MainActivity)
            assertEquals(main.getString(R.string.family_no_permission), ShadowToast.getTextOfLatestToast())
        }
        phone.tap("rl_home_weather_no_address")
        assertTrue(phone.current is MainActivity)
        assertEquals(main.getString(R.string.family_no_permission), ShadowToast.getTextOfLatestToast())
    }
}
