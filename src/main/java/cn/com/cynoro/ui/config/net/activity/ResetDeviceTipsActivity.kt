/*
 * Guides the user through resetting a device step by step before network configuration, then
 * routes to the next configuration screen. The reset ways come either from the launching intent or
 * from the presenter, and setResetWays filters and sorts them in both cases. switchWay picks a way
 * and shows its first step. showNextStep and showPreviousStep move curStepIndex through the way's
 * step list, and updateUI redraws the image, text, indicator and buttons for that index. On the
 * last confirmed step, the way's networkType decides the target screen. AP and SmartConfig first
 * request a connect token, and the flow then continues in onDeviceConnectTokenSuccess.
 */
package cn.com.cynoro.ui.config.net.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.com.cynoro.imageloader.loadImage
import cn.com.cynoro.tool.component.base.eventbus.BindEventBus
import cn.com.cynoro.tool.component.base.mvp.BaseMVPActivity
import cn.com.cynoro.tool.utils.CollectionUtils
import cn.com.cynoro.tool.utils.DensityUtils
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.adapter.ResetDeviceIndicatorAdapter
import cn.com.cynoro.ui.config.net.constants.DeviceConfigWay
import cn.com.cynoro.ui.config.net.contract.ResetDeviceTipsContact
import cn.com.cynoro.ui.config.net.entity.DeviceResetWayInfo
import cn.com.cynoro.ui.config.net.event.NetConfigRetryEvent
import cn.com.cynoro.ui.config.net.manager.ConfigNetDataManager
import cn.com.cynoro.ui.config.net.presenter.ResetDeviceTipsPresenter
import cn.com.cynoro.ui.config.net.utils.ConfigNetHelper

import com.fondesa.recyclerviewdivider.RecyclerViewDivider
import com.gyf.immersionbar.ImmersionBar

import java.io.Serializable

import org.greenrobot.eventbus.Subscribe

/**
 * 设备重置提示
 */
@BindEventBus
class ResetDeviceTipsActivity :
    BaseMVPActivity<ResetDeviceTipsContact.View, ResetDeviceTipsPresenter>(),
    ResetDeviceTipsContact.View {

    companion object {
        /**
         * No reset ways are passed, so initData asks the presenter for them using the product id;
         * SSID and password default to empty.
         */
        fun start(context: Context, productId: String, ssid: String = "", pwd: String = "") {
            Intent(context, ResetDeviceTipsActivity::class.java)
                .putExtra("extra_product_id", productId)
                .putExtra("extra_ssid", ssid)
                .putExtra("extra_pwd", pwd)
                .let { context.startActivity(it) }
        }

        /**
         * The reset ways are passed in ready to use, so initData does not fetch them; no product
         * id is sent.
         */
        fun start(
            context: Context,
            list: List<DeviceResetWayInfo>,
            ssid: String,
            pwd: String
        ) {
            Intent(context, ResetDeviceTipsActivity::class.java)
                .putExtra("extra_reset_device_ways", list as? Serializable)
                .putExtra("extra_ssid", ssid)
                .putExtra("extra_pwd", pwd)
                .let { context.startActivity(it) }
        }


        /**
         * Launch for a ZigBee sub-device. With both parent ids non-empty, initData hides the way
         * switcher and a token success opens the ZigBee device search.
         */
        fun start(
            context: Context,
            deviceId: String,
            productId: String,
            list: List<DeviceResetWayInfo>
        ) {
            Intent(context, ResetDeviceTipsActivity::class.java)
                .putExtra("parentDeviceId", deviceId)
                .putExtra("parentProductId", productId)
                .putExtra("extra_reset_device_ways", list as? Serializable)
                .let { context.startActivity(it) }
        }
    }

    /**
     * Holds only ways that have at least one step, sorted; null means they are not loaded yet.
     */
    internal var resetWays: List<DeviceResetWayInfo>? = null

    private var productId: String? = null
    private var wifiSSId: String? = null
    private var wifiPwd: String? = null

    /**
     * -1 means no step is shown yet; switchWay sets -1 so the increment in showNextStep lands on
     * step 0.
     */
    private var curStepIndex = -1

    private var indicatorAdapter: ResetDeviceIndicatorAdapter? = null

    /**
     * Assigned only in switchWay; the step methods reach it only after checking that resetWays is
     * non-empty.
     */
    internal lateinit var curWay: DeviceResetWayInfo

    private var mParentDeviceId: String? = null
    private var mParentProductId: String? = null

    override fun initIntentData() {
        super.initIntentData()
        // setResetWays then drops empty ways and sorts the rest.
        resetWays = intent.getSerializableExtra("extra_reset_device_ways") as? MutableList<DeviceResetWayInfo>
        setResetWays(resetWays)
        productId = intent.getStringExtra("extra_product_id")
        wifiSSId = intent.getStringExtra("extra_ssid")
        wifiPwd = intent.getStringExtra("extra_pwd")
        mParentDeviceId = intent.getStringExtra("parentDeviceId")
        mParentProductId = intent.getStringExtra("parentProductId")

    }


    override fun initData() {
        super.initData()
        // Fetch only when nothing came through the intent; the result arrives in
        // onResetDeviceTipsSuccess.
        if (resetWays == null) {
            mPresenter.getResetDeviceTips(productId ?: "")
        }
        // A sub-device launch offers no way switching.
        if (!TextUtils.isEmpty(mParentDeviceId) && !TextUtils.isEmpty(mParentProductId)) {
            findViewById<LinearLayout>(R.id.ll_reset_device_way).visibility = View.GONE
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.confignet_activity_reset_device_tips
    }

    override fun initView() {
        //退出
        findViewById<TextView>(R.id.tv_reset_device_step_cancel).setOnClickListener { finish() }
        //下一步
        findViewById<TextView>(R.id.tv_reset_device_next_step).setOnClickListener { showNextStep() }
        //上一步
        findViewById<TextView>(R.id.tv_reset_device_previous_step).setOnClickListener { showPreviousStep() }
        // Toggling the confirmation redraws so the next button's enabled state follows the
        // checkbox on the last step.
        findViewById<CheckBox>(R.id.cb_reset_device_step).setOnCheckedChangeListener { _, _ ->
            updateUI()
        }

        //设计切换方式View的最大宽度
        findViewById<FrameLayout>(R.id.fl_reset_device_config_container)
            .post {
                // Posted so the container has been measured; the way name is capped to the
                // container's width.
                findViewById<TextView>(R.id.tv_reset_device_config_way).maxWidth =
                    findViewById<FrameLayout>(R.id.fl_reset_device_config_container).width
            }
        val layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        //指示器之间的间距
        RecyclerViewDivider.with(this)
            .asSpace()
            .size(DensityUtils.dp2px(10f))
            .build()
            .addTo(findViewById<RecyclerView>(R.id.rv_reset_device_indicator))
        findViewById<RecyclerView>(R.id.rv_reset_device_indicator).layoutManager =
            layoutManager
        // Shows the first step when ways were given by the intent; otherwise the screen waits for
        // the presenter result.
        switchDefaultWay()
    }


    private fun switchDefaultWay() {
        if (!CollectionUtils.isEmpty(resetWays)) {
            // After sorting, index 0 is the first way by the sort comparator.
            switchWay(resetWays!![0])
        }
    }

    private fun showPreviousStep() {
        if (CollectionUtils.isEmpty(resetWays)) {
            return
        }
        // No lower bound here; the previous button is hidden at step 0, which keeps the index from
        // going below 0.
        curStepIndex--
        updateUI()
    }

    /**
     * 切换方式
     */
    fun switchWay(w: DeviceResetWayInfo) {
        curWay = w
        // A new adapter is made for each way, so the indicator matches the new way's step count.
        curStepIndex = -1
        indicatorAdapter = ResetDeviceIndicatorAdapter(curWay)
        findViewById<RecyclerView>(R.id.rv_reset_device_indicator).adapter = indicatorAdapter
        showNextStep()
    }

    private fun showNextStep() {
        if (CollectionUtils.isEmpty(resetWays)) {
            return
        }

        // On the last step this routes onward instead of advancing. For example, with 3 steps the
        // last index is 2, and the next button is only enabled there once the checkbox is checked.
        if (curStepIndex == (curWay.list?.size ?: 0) - 1) {
            // A Bluetooth way goes to the scan screen and closes this one.
            if (DeviceConfigWay.BLEConfig.getWay() == curWay.networkType) {
                AllFoundDevicesActivity.start(
                    this, curWay.networkType,
                    productId,
                    wifiSSId ?: "", wifiPwd ?: ""
                )
                finish()
            } else if (DeviceConfigWay.APConfig.getWay() == curWay.networkType ||
                DeviceConfigWay.SmartConfig.getWay() == curWay.networkType) {
                // AP and SmartConfig need a token first, requested with the current family id
                // (empty if none). The result returns in onDeviceConnectTokenSuccess or
                // onDeviceConnectTokenFailed.
                mPresenter.getDeviceConnectToken(ConfigNetDataManager.getInstance()
                    .getFamilyInfo(this)?.id ?: "")
            } else if (DeviceConfigWay.ZigBeeConfig.getWay() == curWay.networkType) {
                // The !! requires the parent-device start overload to have supplied both ids.
                FindZigBeeDevicesActivity.start(this, mParentDeviceId!!, mParentProductId!!)
                finish()
            } else {
                // Any other type binds directly with an empty token; this screen is not finished
                // here.
                BindDeviceProgressActivity.start(
                    this, curWay.networkType,
                    productId, "",
                    wifiSSId ?: "", wifiPwd ?: "", null
                )
            }
        } else {
            curStepIndex++
            findViewById<CheckBox>(R.id.cb_reset_device_step).isChecked = false
            updateUI()
        }
    }

    /**
     * 根据当前步骤显示图片和文本信息
     */
    private fun updateUI() {
        if (CollectionUtils.isEmpty(resetWays)) {
            return
        }
        //指示器切换
        indicatorAdapter?.apply {
            // Lets the indicator highlight the current step.
            setCurrentStepIndex(curStepIndex)
        }
        // 图标和文字切换
        curWay.list?.get(curStepIndex)?.let {
            val params = findViewById<ImageView>(R.id.iv_reset_device_step)
                .layoutParams as ViewGroup.MarginLayoutParams
            val spaceParams = findViewById<Space>(R.id.reset_device_step_cb_space).layoutParams

            //如果蓝牙或ZigBee配网要特别处理图标距离顶部的边距
            if (DeviceConfigWay.BLEConfig.getWay() == curWay.networkType
                || DeviceConfigWay.ZigBeeConfig.getWay() == curWay.networkType
            ) {
                // Bluetooth and ZigBee use a 60 dp top margin and a 64 dp gap above the checkbox;
                // other types use 0 and 27 dp.
                params.topMargin = DensityUtils.dp2px(60f)
                spaceParams.height = DensityUtils.dp2px(64f)
            } else {
                params.topMargin = 0
                spaceParams.height = DensityUtils.dp2px(27f)
            }
            findViewById<ImageView>(R.id.iv_reset_device_step).layoutParams = params
            findViewById<Space>(R.id.reset_device_step_cb_space).layoutParams = spaceParams
            //如果有逐帧动画就显示动画否者图片
            val imgResId = it.imgResId
            // A local resource takes priority; a frame animation is started if it is not already
            // running.
            if (imgResId != null && imgResId != 0) {
                findViewById<ImageView>(R.id.iv_reset_device_step).setImageResource(imgResId)
                findViewById<ImageView>(R.id.iv_reset_device_step).drawable.let {
                    (it as? AnimationDrawable)?.apply {
                        if (!isRunning) {
                            start()
                        }
                    }
                }
            } else {
                // Without a local image, the guide URL is loaded at a fixed 250 dp height, with a
                // default image as placeholder.
                params.height = DensityUtils.dp2px(250f)
                findViewById<ImageView>(R.id.iv_reset_device_step).layoutParams = params
                findViewById<ImageView>(R.id.iv_reset_device_step).scaleType =
                    ImageView.ScaleType.FIT_CENTER
                findViewById<ImageView>(R.id.iv_reset_device_step).loadImage(
                    it.guideUrl,
                    R.drawable.confignet_img_default)
            }

            findViewById<TextView>(R.id.tv_reset_device_step_desc).text = it.copywritingBeaner
        }

        //切换 上一步 下一步
        if (curStepIndex == (curWay.list?.size ?: 0) - 1) {
            findViewById<CheckBox>(R.id.cb_reset_device_step).text =
                if (TextUtils.isEmpty(curWay.ensureText)) {
                    getString(R.string.reset_device_default_ensure_text)
                } else {
                    curWay.ensureText
                }
            findViewById<CheckBox>(R.id.cb_reset_device_step).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_reset_device_next_step).isEnabled =
                findViewById<CheckBox>(R.id.cb_reset_device_step).isChecked
        } else {
            findViewById<CheckBox>(R.id.cb_reset_device_step).visibility = View.GONE
            findViewById<TextView>(R.id.tv_reset_device_next_step).isEnabled = true
        }

        // There is no earlier step to return to from step 0.
        if (curStepIndex == 0) {
            findViewById<TextView>(R.id.tv_reset_device_previous_step).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_reset_device_previous_step).visibility = View.VISIBLE
        }

        //显示切换方式
        findViewById<TextView>(R.id.tv_reset_device_config_way).text =
            ConfigNetHelper.getRestDeviceWayName(curWay)

        // The listener is set again on every redraw and opens the popup only when ways exist.
        findViewById<LinearLayout>(R.id.ll_reset_device_way).setOnClickListener {
            if (!CollectionUtils.isEmpty(resetWays)) {
                showSwitchWayPopup()
            }
        }
    }


    /**
     * 显示切换弹出框
     */
    private fun showSwitchWayPopup() {
        // A new popup is built on each click, anchored to the way-name text view.
        ResetDeviceSwitchWayTip(this,
            findViewById<TextView>(R.id.tv_reset_device_config_way),
            R.layout.confignet_popup_reset_device_switch)
            .setTipGravity(272)
            .setTipOffsetXDp(20)
            .setTipOffsetYDp(0)
            .setBackgroundDimEnabled(true)
            .setDismissOnTouchOutside(true)
            .show()
    }

    override fun initStatusBar() {
        super.initStatusBar()
        // Status bar takes the page background colour with dark icons.
        ImmersionBar.with(this)
            .statusBarColor(R.color.confignet_pageBg)
            .statusBarDarkFont(true)
            .init()
    }

    override fun createPresenter(): ResetDeviceTipsPresenter {
        return ResetDeviceTipsPresenter()
    }

    override fun onResetDeviceTipsSuccess(list: List<DeviceResetWayInfo>?) {
        // Fetched ways go through the same filtering and sorting; if none has steps, no step is
        // shown.
        setResetWays(list)
        switchDefaultWay()
    }

    override fun onResetDeviceTipsFailed(e: String?) {
        // Only a non-null error message is shown as a toast.
        e?.apply {
            showToast(this@ResetDeviceTipsActivity, this)
        }
    }

    override fun onDeviceConnectTokenFailed(e: String?) {
        e?.apply {
            showToast(this@ResetDeviceTipsActivity, this)
        }
    }

    override fun onDeviceConnectTokenSuccess(token: String) {
        // With parent ids present, the ZigBee search is opened regardless of networkType.
        // Otherwise AP goes to the AP tips screen and SmartConfig binds with the token.
        if (!TextUtils.isEmpty(mParentDeviceId) && !TextUtils.isEmpty(mParentProductId)) {
            FindZigBeeDevicesActivity.start(this, mParentDeviceId!!, mParentProductId!!)
        } else {


            if (DeviceConfigWay.APConfig.getWay() == curWay.networkType) {
                //跳转到AP 添加页面
                APConnectTipsActivity.start(
                    this,
                    curWay.networkType,
                    productId,
                    token,
                    wifiSSId ?: "",
                    wifiPwd ?: ""
                )
            } else {
                BindDeviceProgressActivity.start(
                    this,
                    curWay.networkType,
                    productId,
                    token,
                    wifiSSId ?: "",
                    wifiPwd ?: "",
                    null
                )
            }
        }
        // Every token-success branch closes this screen.
        finish()
    }


    /**
     * Null stays null. Otherwise ways with empty step lists are dropped and the rest sorted when
     * there are two or more. For example, [A with 0 steps, B with 2, C with 3] becomes B and C in
     * comparator order. The cast to MutableList holds because toMutableList built the list.
     */
    fun setResetWays(list: List<DeviceResetWayInfo>?) {
        resetWays = list
        //把空集合的方式移除
        if (resetWays != null) {
            resetWays = resetWays?.filter { !CollectionUtils.isEmpty(it.list) }?.toMutableList()//整理后的重置方式
            if (resetWays!!.size > 1) {
                (resetWays as MutableList).sortWith(ResetWaySortIdComparator<DeviceResetWayInfo>())
            }
        }
    }

    @Subscribe
    fun onNetConfigRetry(event: NetConfigRetryEvent) {
        finish()
    }
}
