/*
 * Hosts the tabbed main screen and the work done when it opens or comes back to the front.
 * initView asks the router for the home, smart and mine fragments and builds pager pages and
 * custom tabs only for those that arrive as Fragments. initData refreshes user info, starts module
 * preloads, then opens any push message carried in the intent. Each onResume refreshes the red
 * point through the presenter, tries the RN update fetch and checks for an app update, while
 * resultReceiver retries the fetch once preloaded assets report ready. EventBus events switch
 * tabs, refresh the red point or clear login info.
 */
package cn.com.cynoro.iot.page.main.activity

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.iot.R
import cn.com.cynoro.iot.entity.PushInfo
import cn.com.cynoro.iot.entity.RnUpdateInfo
import cn.com.cynoro.iot.event.RefreshRedPonitEvent
import cn.com.cynoro.iot.event.SwitchHomeTabEvent
import cn.com.cynoro.iot.page.main.contract.MainContract
import cn.com.cynoro.iot.page.main.presenter.MainPresenter
import cn.com.cynoro.iot.update.helper.AppUpdateHelper
import cn.com.cynoro.log.ULog
import cn.com.cynoro.tool.component.base.BaseFragmentPagerAdapter
import cn.com.cynoro.tool.component.base.eventbus.BindEventBus
import cn.com.cynoro.tool.component.base.mvp.BaseMVPActivity
import cn.com.cynoro.tool.event.UserLoginState
import cn.com.cynoro.tool.utils.ToastUtils
import cn.com.cynoro.tool.widget.CynoroViewPager
import cn.com.cynoro.update.manager.DownloadManager

import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class MainActivity :  BaseMVPActivity<MainContract.View, MainPresenter>(), View.OnClickListener,
    MainContract.View {

    /**
     * Time of the last back press that showed the exit tip. Starting at 0 makes the first press
     * always show it.
     */
    var lastCheckBackTime: Long = 0


    override fun getLayoutResId(): Int {
        return R.layout.activity_main
    }

    //主页下Fragment适配器
    lateinit var mPagerAdapter: BaseFragmentPagerAdapter
    var manager: DownloadManager? = null

    //主页下Fragment集合
    var mFragments: MutableList<Fragment> = java.util.ArrayList()
    /**
     * initView fills mTitles, mTabImages and mFragments together, so entry i of each list belongs
     * to the same tab, and setTabs indexes them in step.
     */
    var mTitles: MutableList<String> = java.util.ArrayList()
    var mTabImages: ArrayList<Int> = java.util.ArrayList()

    override fun initView() {
        var fragment = ArouterHelper.getInstance().buildService(this,"/cynoRoHome/HomeFragment")
        // A route whose service is not a Fragment adds nothing, so the pager can hold fewer than
        // three pages.
        if (fragment is  Fragment) {
            mTitles.add(getString(R.string.home))
            mTabImages.add(R.drawable.ic_home_tab_selector)
            mFragments.add(fragment)
        }

        fragment = ArouterHelper.getInstance().buildService(this,"/cynoRoScene/SmartFragment")
        if (fragment is  Fragment) {
            mTitles.add(getString(R.string.smart))
            mTabImages.add(R.drawable.ic_smart_tab_selector)
            mFragments.add(fragment)
        }

        fragment = ArouterHelper.getInstance().buildService(this,"/cynoRoMine/MineFragment")
        if (fragment is  Fragment) {
            mTitles.add(getString(R.string.mine))
            mTabImages.add(R.drawable.ic_mine_tab_selector)
            mFragments.add(fragment)
        }

        //将上述Fragment集合传入Adapter
        mPagerAdapter = BaseFragmentPagerAdapter(supportFragmentManager, mFragments, mTitles)
        cynoroViewPager.adapter = mPagerAdapter

        tab_layout.setTabRippleColor(ColorStateList.valueOf(ContextCompat.getColor(this,
            R.color.transparent)))
        // setupWithViewPager creates one tab per adapter page, and setTabs then fills those tabs
        // in, so it has to run first.
        tab_layout.setupWithViewPager(cynoroViewPager)
        setTabs(mTitles, mTabImages)

        cynoroViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                onTabChange(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        // The limit equals the page count, so with three pages every fragment stays created as the
        // user switches tabs.
        cynoroViewPager.setOffscreenPageLimit(mFragments.size)

    }

    private fun onTabChange(position: Int) {

    }

    /**
     * Gives each tab an inflated tab_item view with its title and icon. tabImgs must hold at least
     * as many entries as titles, and an index with no tab is skipped by the safe calls.
     */
    private fun setTabs(titles:List<String>, tabImgs:List<Int>) {
        val tabCount = titles.size
        for(i in 0 until  tabCount) {
            var tabAt = tab_layout.getTabAt(i)
            var inflatedView = layoutInflater.inflate(R.layout.tab_item, null)
            tabAt?.customView = inflatedView
            inflatedView.findViewById<TextView>(R.id.tv_tab).text = titles[i]
            inflatedView.findViewById<ImageView>(R.id.iv_tab).setImageResource(tabImgs[i])
            tabAt?.setIcon(tabImgs[i])
        }
    }


    /**
     * Only an extra_push_info value that is a PushInfo opens anything: after 100 ms the RN message
     * page is opened with the push's msgType in the bundle.
     */
    private fun handlePushMsg() {
        val serializableExtra = intent.getSerializableExtra("extra_push_info")
        if (serializableExtra is PushInfo) {
            Handler().postDelayed(Runnable {
                val bundle = Bundle().apply {
                    putString("msgType", serializableExtra.msgType)
                }
                (ArouterHelper.getInstance().buildService(
                    this,
                    "/cynoRoRN/RnUsacentService"
                ) as ICynoRoService).goRNPage(
                    this@MainActivity, false,
                    "uagw_app_home_and_settings", "message", bundle
                )
            }, 100)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        ULog.d("MainActivity", "onNewIntent() called with: intent = $intent")
        // setIntent must come first, because handlePushMsg reads the activity's intent, which
        // would otherwise still hold the one it was started with.
        setIntent(intent)
        handlePushMsg()
    }

    /**
     * The preload passes resultReceiver so the RN module can report when its assets are ready. The
     * handlePushMsg call at the end covers a cold start from a notification tap.
     */
    override fun initData() {
        super.initData()
        (ArouterHelper.getInstance().buildService(this,"/cynoRoLogin/LoginService") as ICynoRoService).updateUserInfo(this)
        (ArouterHelper.getInstance()
            .buildService( this,
                "/cynoRoRN/RnUsacentService"
            ) as ICynoRoService).rnPreload(
            this,
            "uagw_app_home_and_settings",
            "family",
            null,
            true, resultReceiver
        )

        (ArouterHelper.getInstance()
            .buildService( this,
                "/cynoRoRN/RnUsacentService"
            ) as ICynoRoService).checkServerVersion(
            this,
            "uagw_app_smart_and_scene",
            "scene"
        )
        handlePushMsg() // 点击通知跳转
    }


    override fun onClick(v: View?) {
        when (v?.id) {

        }
    }

    override fun onResume() {
        super.onResume()
        updateRedPoint()
        fetchRnUpdateInfo()
        //在首页中检查升级，通知更新
        AppUpdateHelper.checkAppUpdateInfo()
    }

    private fun updateRedPoint() {
        if (!isFinishing) {
            mPresenter.getRedPoint()
        }
    }

    override fun createPresenter(): MainPresenter {
        return MainPresenter()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshRedPoint(event: RefreshRedPonitEvent) {
        updateRedPoint()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSwitchHomeTab(event: SwitchHomeTabEvent) {
        // The event must carry a pageIndex; the !! throws if it is null.
        val pageIndex = event.pageIndex!!
        setCurrentItem(pageIndex)
    }

    /**
     * Any UserLoginState event clears the stored login info, whatever the event holds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserLoginState(event: UserLoginState) {
        (ArouterHelper.getInstance().buildService(this,"/cynoRoLogin/LoginService") as ICynoRoService).clearLoginInfo(this)
    }

    /**
     * 设置ViewPager显示状态
     */
    private fun setCurrentItem(index: Int) {
        // Passing false switches the page without the scroll animation.
        cynoroViewPager.setCurrentItem(index, false)
    }

    val RNASSETS_READY_CODE = 1

    /**
     * mHandler must be declared above resultReceiver, because Kotlin runs property initialisers in
     * order and the receiver is built with it. It delivers results on the main thread.
     */
    private var mHandler = Handler(Looper.getMainLooper());

    var resultReceiver: ResultReceiver? = object : ResultReceiver(mHandler) {

        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            super.onReceiveResult(resultCode, resultData)
            // Only code 1 (RNASSETS_READY_CODE) is acted on; other result codes are ignored.
            if (resultCode == RNASSETS_READY_CODE) {
                onRNAssetsReady()
            }
        }
    }

    fun onRNAssetsReady() {
        ULog.d("onRNAssetsReady");
        fetchRnUpdateInfo()
    }

    /**
     * Runs from onResume and from onRNAssetsReady. The presenter request is made only while the
     * activity is not finishing and the home module's assets are ready, so whichever call comes
     * after the assets are ready triggers it.
     */
    private fun fetchRnUpdateInfo() {
        if (!isFinishing) {
            var service = ArouterHelper.getInstance()
                .buildService(this, "/cynoRoRN/RnUsacentService") as ICynoRoService
            if (null != service && service.isModuleAssetsReady("uagw_app_home_and_settings")) {
                ULog.d("start fetchRnUpdateInfo");
                mPresenter.getRnUpdateInfo(
                    this,
                    "uagw_app_home_and_settings",
                    "family"
                )
            }
        } else {
            ULog.d("not ready fetchRnUpdateInfo");
        }
    }

    /**
     * 获取升级信息成功
     */
    override fun onRnUpdateInfoSuccess(info: RnUpdateInfo) {
    }

    override fun onBackPressed() {
        // Two presses within 2000 ms leave the app. A press at 10000 shows the tip, and a second
        // at 11500 (1500 ms later) sends the home intent. A second press at 12500 would instead
        // show the tip again and restart the window.
        if (System.currentTimeMillis() - lastCheckBackTime > 2000) {
            ToastUtils.showShort(this, getString(R.string.back_exit_app_tips))
            lastCheckBackTime = System.currentTimeMillis()
        } else {
            // Going to the home screen puts the app in the background rather than finishing this
            // activity.
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AppUpdateHelper.release()
        // Removes anything still queued on mHandler, so results posted to resultReceiver are not
        // handled after destroy.
        mHandler.removeCallbacksAndMessages(null)
    }

}
