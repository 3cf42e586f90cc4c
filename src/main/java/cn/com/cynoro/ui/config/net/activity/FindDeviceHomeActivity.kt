/*
 * Hosts the two ways of adding a device, automatic discovery and manual entry, as tabs over a
 * ViewPager. The gateway list arrives as a JSON string extra and is parsed once in initView. The
 * same list is handed to both fragments before the pager is built. The screen closes itself when a
 * BindDeviceSuccessEvent is received.
 */
package cn.com.cynoro.ui.config.net.activity

import android.text.TextUtils
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.tool.component.base.BaseActivity
import cn.com.cynoro.tool.component.base.BaseFragmentPagerAdapter
import cn.com.cynoro.tool.component.base.eventbus.BindEventBus
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.entity.HomeDevice
import cn.com.cynoro.ui.home.events.BindDeviceSuccessEvent
import cn.com.cynoro.ui.config.net.fragment.AutoFindDeviceFragment
import cn.com.cynoro.ui.config.net.fragment.ManualAddDeviceFragment

import com.google.android.material.tabs.TabLayout
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 扫描发现设备
 */
@BindEventBus
class FindDeviceHomeActivity : BaseActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.confignet_activity_find_device_home
    }

    override fun initStatusBar() {
        super.initStatusBar()
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init()
    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_find_device_back).setOnClickListener {
            finish()
        }
        // Only passes the scan route to ArouterHelper; this activity is not finished here.
        findViewById<ImageView>(R.id.iv_find_device_scan).setOnClickListener {
            ArouterHelper
                    .getInstance()
                    .build(this@FindDeviceHomeActivity
                            , "/cynoRoScan/ScanActivity")
        }

        // If the extra is missing or empty, mGatewayList stays the empty list it was initialised
        // with.
        val dataStr = intent.getStringExtra("HomeDeviceSectionEntity_list")
        if (!TextUtils.isEmpty(dataStr)) {
            // The TypeToken keeps the List<HomeDevice> element type for Gson, which a plain class
            // reference would lose.
            val gatewayType = object : TypeToken<List<HomeDevice>>() {
            }.type
            mGatewayList = GsonUtils.getArrayList<HomeDevice>(dataStr, gatewayType)
        }
        initViewpager()
    }

    var mGatewayList: List<HomeDevice> = ArrayList()

    /**
     * Delivered on the main thread, so finish can be called directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenDevicePanel(event: BindDeviceSuccessEvent) {
        finish()
    }

    /**
     * Clears the fragment list, the tabs and the pager adapter first, so a repeated call does not
     * append duplicate pages. Fragments and titles are added in the same order, auto then manual,
     * so index 0 pairs with the auto tab. setupWithViewPager then builds the tabs from the new
     * adapter.
     */
    private fun initViewpager() {
        fragments.clear()
        findViewById<TabLayout>(R.id.tab_layout_find_device).removeAllTabs()
        val viewpager = findViewById<ViewPager>(R.id.vp_find_device_home)
        viewpager.adapter = null
        val autoFindDeviceFragment = AutoFindDeviceFragment()
        autoFindDeviceFragment.setGatewayList(mGatewayList)
        val manualAddDeviceFragment = ManualAddDeviceFragment()
        manualAddDeviceFragment.setGatewayList(mGatewayList)
        fragments.add(autoFindDeviceFragment)
        fragments.add(manualAddDeviceFragment)
        val titles = mutableListOf<String>(
                getString(R.string.find_device_home_tab_auto)
                , getString(R.string.find_device_home_tab_manual)
        )
        pagerAdapter = BaseFragmentPagerAdapter(supportFragmentManager
                , fragments
                , titles)
        viewpager.adapter = pagerAdapter
        findViewById<TabLayout>(R.id.tab_layout_find_device).setupWithViewPager(findViewById(R.id.vp_find_device_home))
    }


    /**
     * Assigned only in initViewpager; reading it before initView has run throws.
     */
    lateinit var pagerAdapter: BaseFragmentPagerAdapter
    var fragments: MutableList<androidx.fragment.app.Fragment> = ArrayList()

}
