/*
 * Shows the "mine" tab: a header with nickname, a subtitle and an avatar, a message red dot, and
 * rows that open other screens. initView wires the listeners and paints the header and dot once;
 * after that, the EventBus events UserInfoChangedEvent and RedPointChanged repaint them. User data
 * comes from the MeHelper singleton and the TPUtils store, not from fields of this fragment. Most
 * rows get an ICynoRoService from one router path and call goRNPage with a different page key.
 * Experience users get their own subtitle, the exit button and a profile-completion screen, and
 * onResume styles the status bar.
 */
package cn.com.cynoro.ui.me.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.imageloader.loadImage
import cn.com.cynoro.log.ULog
import cn.com.cynoro.tool.component.base.BaseFragment
import cn.com.cynoro.tool.component.base.eventbus.BindEventBus
import cn.com.cynoro.tool.utils.ConfigUtil
import cn.com.cynoro.tool.utils.ToastUtils
import cn.com.cynoro.tool.widget.EasyTitleBar
import cn.com.cynoro.ui.me.R
import cn.com.cynoro.ui.me.activity.CompleteInfoActivity
import cn.com.cynoro.ui.me.activity.ExitExperienceTipsActivity
import cn.com.cynoro.ui.me.api.ApiConfig
import cn.com.cynoro.ui.me.event.RedPointChanged
import cn.com.cynoro.ui.me.event.UserInfoChangedEvent
import cn.com.cynoro.ui.me.utils.MeHelper
import com.gyf.immersionbar.ImmersionBar
import de.hdodenhof.circleimageview.CircleImageView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class MineFragment : BaseFragment(), View.OnClickListener, View.OnLongClickListener {
    override fun getLayoutResId(): Int {
        return R.layout.mine_fragment
    }

    /**
     * Every lookup goes through requireView(), so this must run once the fragment's view exists;
     * the rootView parameter is not used.
     */
    override fun initView(rootView: View?, savedInstanceState: Bundle?) {
        requireView().findViewById<EasyTitleBar>(R.id.mine_title_bar).onLeftIconClickListener = View.OnClickListener {

        }
        requireView().findViewById<EasyTitleBar>(R.id.mine_title_bar).onRightIconClickListener = View.OnClickListener {

            // The stored add_device_room_id is removed before the scan screen opens, so it is not
            // left over from an earlier visit.
            TPUtils.remove(requireContext(), "add_device_room_id")

            //设备扫码（二维码 条形码 产品说明书上的信息）
            ArouterHelper.getInstance().build(
                requireContext(),
                "/cynoRoScan/ScanActivity"
            )

        }

        // Each row registered here is routed by its id in onClick; an id with no branch there does
        // nothing when tapped.
        requireView().findViewById<LinearLayout>(R.id.ll_mine_family_manage).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_mine_setting).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_mine_user_container).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_mine_exit_experience).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_mine_message_center).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_mine_feedback).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_mine_voice_assistant)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_mine_question).setOnClickListener(this)

        // The long-press on the settings row, which shows the environment toast in onLongClick, is
        // only wired when ConfigUtil.isDebug() is true.
        if (ConfigUtil.isDebug()) {
            requireView().findViewById<LinearLayout>(R.id.ll_mine_setting)
                .setOnLongClickListener(this)
        }

        // false keeps whatever MeHelper currently holds; only the UserInfoChangedEvent path passes
        // true.
        updateUserInfo(false)
        updateRedPoint()

    }

    override fun initData() {
    }

    /**
     * 设置用户信息
     * isUpdateUserInfo : true 同步最新的userInfo数据
     */
    private fun updateUserInfo(isUpdateUserInfo: Boolean) {
        // MeHelper's userInfo is set to null before the reads below, so they go through
        // getUserInfo after the reset rather than using the earlier object.
        if (isUpdateUserInfo){
            MeHelper.getInstance().userInfo = null
        }

        //设置用户名称
        updateNickName()
        //设置用户手机号或者体验用户引导页文案
        updateMobile()
        //设置头像
        loadImage(
            requireView().findViewById<CircleImageView>(R.id.iv_mine_head),
            MeHelper.getInstance().getUserInfo(requireContext())?.headImage,
            R.mipmap.mine_ic_user_default
        )
    }

    private fun updateMobile() {
        // Experience users see the complete-info prompt as subtitle and a visible exit button;
        // other users see their username, and the button is GONE, so it takes no layout space.
        if (MeHelper.isExperienceUser(requireContext())) {//体验用户
            requireView().findViewById<TextView>(R.id.tv_mine_nickname_desc).text =
                getString(R.string.complete_info_now)
            requireView().findViewById<TextView>(R.id.tv_mine_exit_experience).visibility =
                View.VISIBLE
        } else {//正式用户
            // Precondition: for a non-experience user getUserInfo must return non-null, otherwise
            // !! throws NullPointerException.
            requireView().findViewById<TextView>(R.id.tv_mine_nickname_desc).text =
                MeHelper.getInstance().getUserInfo(requireContext())!!.username
            requireView().findViewById<TextView>(R.id.tv_mine_exit_experience).visibility =
                View.GONE
        }
    }

    /**
     * 设置用户昵称
     */
    private fun updateNickName() {
        // Experience users' name comes from the experience_name entry in TPUtils, defaulting to an
        // empty string; other users use UserInfo.nickname.
        val nickName = if (MeHelper.isExperienceUser(requireContext())) {
            TPUtils.get(requireContext(), "experience_name", "")
        } else {
            MeHelper.getInstance().getUserInfo(requireContext())!!.nickname
        }
        // TextUtils.isEmpty covers both null and "", so a nickname of either kind shows
        // mine_nickname_empty instead.
        requireView().findViewById<TextView>(R.id.tv_mine_nickname).text =
            (if (TextUtils.isEmpty(nickName)) getString(R.string.mine_nickname_empty) else nickName)
    }

    override fun onClick(v: View?) {
        // v?.id makes a null view match no branch, so a null view is ignored.
        when (v?.id) {
            //语音助手
            R.id.ll_mine_voice_assistant -> {
                // Every RN row resolves the same service path and differs only in the page key
                // (add, feedback, family, setting, user, message); the hard cast throws if the
                // path yields something that is not an ICynoRoService.
                val cynoRoService: ICynoRoService =
                    ArouterHelper.getInstance().buildService(
                        requireContext(),
                        "/cynoRoRN/RnUsacentService"
                    ) as ICynoRoService
                cynoRoService.goRNPage(requireContext(), false, "uagw_app_home_and_settings", "add", null)
            }
            //反馈建议
            R.id.ll_mine_feedback -> {
                val cynoRoService: ICynoRoService =
                    ArouterHelper.getInstance().buildService(
                        requireContext(),
                        "/cynoRoRN/RnUsacentService"
                    ) as ICynoRoService
                cynoRoService.goRNPage(requireContext(), false, "uagw_app_home_and_settings", "feedback", null)
            }
            //常见问题
            R.id.ll_mine_question -> {
                // The H5 address is built by ApiConfig.getH5Url from FEEDBACK_URL. It goes to
                // BaseWebViewActivity under extra_web_url, with the title under extra_web_title.
                val params = Bundle()
                params.putString(
                    "extra_web_url",
                    ApiConfig.getH5Url(requireContext(), ApiConfig.FEEDBACK_URL)
                )
                params.putString("extra_web_title", getString(R.string.mine_question))
                ArouterHelper.getInstance().build(
                    requireContext(),
                    "/cynoRoHost/BaseWebViewActivity", params
                )
            }
            //家庭管理
            R.id.ll_mine_family_manage -> {
                val cynoRoService: ICynoRoService =
                    ArouterHelper.getInstance().buildService(
                        requireContext(),
                        "/cynoRoRN/RnUsacentService"
                    ) as ICynoRoService
                cynoRoService.goRNPage(requireContext(), false, "uagw_app_home_and_settings", "family", null)
            }
            //设置
            R.id.ll_mine_setting -> {
                val cynoRoService: ICynoRoService =
                    ArouterHelper.getInstance().buildService(
                        requireContext(),
                        "/cynoRoRN/RnUsacentService"
                    ) as ICynoRoService
                cynoRoService.goRNPage(requireContext(), false, "uagw_app_home_and_settings", "setting", null)
            }
            //个人中心
            R.id.ll_mine_user_container -> {
                // Experience users are sent to complete their profile instead of the RN user page.
                if (MeHelper.isExperienceUser(requireContext())) {
                    CompleteInfoActivity.start(requireContext())
                } else {
                    val cynoRoService: ICynoRoService =
                        ArouterHelper.getInstance().buildService(
                            requireContext(),
                            "/cynoRoRN/RnUsacentService"
                        ) as ICynoRoService
                    cynoRoService.goRNPage(requireContext(), false, "uagw_app_home_and_settings", "user", null)
                }
            }
            //消息中心
            R.id.ll_mine_message_center -> {
                val cynoRoService: ICynoRoService =
                    ArouterHelper.getInstance().buildService(
                        requireContext(),
                        "/cynoRoRN/RnUsacentService"
                    ) as ICynoRoService
                cynoRoService.goRNPage(requireContext(), false, "uagw_app_home_and_settings", "message", null)
            }
            //退出体验
            R.id.tv_mine_exit_experience -> {
                ExitExperienceTipsActivity.start(requireContext())
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The status bar styling is re-applied through onVisible every time the fragment resumes.
        onVisible()
    }

    /**
     * 可见的时候初始化沉浸式
     */
    fun onVisible() {
        // isAdded skips a detached fragment, and isVisible skips a hidden one, for example a tab
        // that has been hidden with hide().
        if (isAdded && isVisible) {
            ULog.d("init status bar")
            ImmersionBar.with(this)
                .statusBarColor(R.color.transparent)
                .statusBarView(R.id.mine_status_bar) //解决状态栏和布局重叠问题，任选其一
                .statusBarDarkFont(true)   //状态栏字体是深色，不写默认为亮色
                .init()
        }
    }

    @Subscribe
    fun onUserInfoChanged(event: UserInfoChangedEvent) {
        // The default EventBus thread mode delivers on the poster's thread, and updateUserInfo
        // touches views, so this event must be posted from the main thread; detached fragments
        // ignore it.
        if (isAdded) {
            updateUserInfo(true)
        }
    }

    /**
     * With sticky, a RedPointChanged posted earlier with postSticky is delivered as soon as the
     * fragment registers. MAIN keeps the view update on the main thread.
     */
    @Subscribe(
        sticky = true,
        threadMode = ThreadMode.MAIN
    )
    fun onRedPointChanged(event: RedPointChanged) {
        if (isAdded) {
            updateRedPoint()
        }
    }

    private fun updateRedPoint() {
        val redPoint = MeHelper.getInstance().redPoint
        // Only an explicit true shows the dot; false or null gives INVISIBLE, which hides the dot
        // but keeps its space.
        requireView().findViewById<View>(R.id.mine_msg_red_point).visibility =
            if (true == redPoint.message) View.VISIBLE else View.INVISIBLE
    }

    override fun onLongClick(v: View?): Boolean {
        // Test is checked first, then dev, and anything else is labelled production; returning
        // true consumes the long-press, so no click follows it.
        if (ConfigUtil.isTestEnv()) {
            ToastUtils.showCenterLong(requireContext(), "测试环境")
        } else if (ConfigUtil.isDevEnv()) {
            ToastUtils.showCenterLong(requireContext(), "开发环境")
        } else {
            ToastUtils.showCenterLong(requireContext(), "生产环境")
        }
        return true
    }
}
