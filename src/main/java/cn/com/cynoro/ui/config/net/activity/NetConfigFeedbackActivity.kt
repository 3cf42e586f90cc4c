/*
 * Shows the screen reached after a network configuration attempt, where the user can retry the
 * same setup, open a web feedback page or submit a problem report. The companion start method
 * packs a product id, a configuration way, a failure flag and an optional Bluetooth device into
 * the intent. initIntentData reads them back into the nullable fields, which initView and the
 * click handlers then use. Problem reports go through the presenter, which answers through
 * onSubmitProblemSuccess or onSubmitProblemFailed.
 */
package cn.com.cynoro.ui.config.net.activity

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.tool.component.base.mvp.BaseMVPActivity
import cn.com.cynoro.tool.utils.ToastUtils
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.api.ApiConfig
import cn.com.cynoro.ui.config.net.constants.DeviceConfigWay
import cn.com.cynoro.ui.config.net.contract.NetConfigFeedbackContact
import cn.com.cynoro.ui.config.net.dialog.NetConfigFeedbackDialog
import cn.com.cynoro.ui.config.net.entity.DeviceCategory
import cn.com.cynoro.ui.config.net.event.NetConfigRetryEvent
import cn.com.cynoro.ui.config.net.presenter.NetConfigFeedbackPresenter

import com.gyf.immersionbar.ImmersionBar

import org.greenrobot.eventbus.EventBus

/**
 * 配网失败后反馈界面
 */
class NetConfigFeedbackActivity : BaseMVPActivity<NetConfigFeedbackContact.View, NetConfigFeedbackPresenter>(), NetConfigFeedbackContact.View {
    /**
     * Sent with each problem report; a null value is sent as an empty string.
     */
    private var productId: String? = null
    /**
     * Configuration way code from DeviceConfigWay. It is non-null after initIntentData because
     * getIntExtra always returns a value.
     */
    private var networkType: Int? = null
    /**
     * Decides whether initView shows the error texts or the normal texts.
     */
    private var isFailed: Boolean? = null
    /**
     * Used by sameRetry only when no saved device category can be parsed. That path needs a device
     * to have been passed to start.
     */
    private var bleDevice: BluetoothDevice? = null

    override fun getLayoutResId(): Int {
        return R.layout.confignet_activity_net_config_feedback
    }

    override fun initIntentData() {
        super.initIntentData()
        productId = intent.getStringExtra("extra_product_id")
        // When the extra is missing or null, this falls back to SmartConfig's way.
        networkType = intent.getIntExtra(
            "extra_network_type",
            DeviceConfigWay.SmartConfig.way
        )
        isFailed = intent.getBooleanExtra("extra_is_failed", false)
        bleDevice = intent.getParcelableExtra("extra_ble_device")
    }

    override fun initStatusBar() {
        super.initStatusBar()
        ImmersionBar.with(this)
            .statusBarColor(R.color.confignet_pageBg)
            .statusBarDarkFont(true)
            .init()
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_net_config_feedback_close).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_net_config_feedback_show).setOnClickListener { showFeedbackDialog() }
        // The retry and switch-way buttons both call sameRetry, so both reopen the same Wi-Fi
        // input flow.
        findViewById<TextView>(R.id.tv_net_config_retry).setOnClickListener { sameRetry() }
        findViewById<TextView>(R.id.tv_net_config_feedback_more).setOnClickListener {
            // Opens the feedback web page through the router, with the page URL and title passed
            // in the bundle.
            val bundle = Bundle()
            bundle.putString(
                "extra_web_url",
                ApiConfig.getH5Url(this, ApiConfig.FEEDBACK_URL)
            )
            bundle.putString("extra_web_title", getString(R.string.mine_feedback))
            ArouterHelper.getInstance().build(this, "/cynoRoHost/BaseWebViewActivity", bundle)
        }
        findViewById<TextView>(R.id.tv_net_config_feedback_switch_way)
            .setOnClickListener { sameRetry() }

        // Only an explicit true selects the error texts; false or null shows the normal title and
        // description.
        if (isFailed == true) {
            findViewById<TextView>(R.id.tv_net_config_feedback_title)
                .text = getString(R.string.net_config_feedback_error_title)
            findViewById<TextView>(R.id.tv_net_config_feedback_desc)
                .text = getString(R.string.net_config_feedback_error_desc)
        } else {
            findViewById<TextView>(R.id.tv_net_config_feedback_title)
                .text = getString(R.string.net_config_feedback_title)
            findViewById<TextView>(R.id.tv_net_config_feedback_desc)
                .text = getString(R.string.net_config_feedback_desc)
        }
    }

    /**
     * Restarts configuration. It first posts NetConfigRetryEvent to EventBus subscribers, then
     * reopens the Wi-Fi input screen using the last saved sub-category or, failing that, the
     * Bluetooth device. Finally it closes this screen so it does not stay on the back stack.
     */
    private fun sameRetry() {
        EventBus.getDefault().post(NetConfigRetryEvent())
        // Holds the JSON of the last chosen sub-category. When nothing was saved, the default goes
        // to the parser, and a null result leads to the Bluetooth branch.
        val categoryStr = TPUtils.get<String>(this, "last_sub_category_info", "")
        val deviceCategory = GsonUtils.getObject(categoryStr, DeviceCategory::class.java)
        if (deviceCategory != null) {
            ManualAddWifiInputActivity.start(this, deviceCategory, true)
        } else {
            // This branch needs bleDevice to have been passed to start. The device address and the
            // auto_ble mode open the input screen.
            ManualAddWifiInputActivity.start(this, bleDevice!!.address, "auto_ble", bleDevice!!)
        }
        finish()
    }

    private fun showFeedbackDialog() {
        val dialog = NetConfigFeedbackDialog(this)
        dialog.setSubmitListener(object : NetConfigFeedbackDialog.OnFeedbackSubmitListener {
            override fun onFeedbackSubmit(problemType: Int, phoneModel: String) {
                // The dialog closes before the request starts. The outcome arrives later through
                // onSubmitProblemSuccess or onSubmitProblemFailed.
                dialog.dismiss()
                // A null product id is sent as an empty string, and a null way is sent as
                // SmartConfig's way.
                mPresenter.submitProblem(
                    productId ?: "", phoneModel, networkType
                        ?: DeviceConfigWay.SmartConfig.way, problemType
                )
            }
        })
        dialog.show()
    }

    override fun createPresenter(): NetConfigFeedbackPresenter {
        return NetConfigFeedbackPresenter()
    }

    override fun onSubmitProblemSuccess() {
        ToastUtils.showIconMsg(this, 1, R.string.submit_success);
    }

    override fun onSubmitProblemFailed(e: String) {
        // Shows the presenter's error message as given.
        showToast(this, e)
    }

    companion object {
        /**
         * @param networkType 配网方式
         */
        fun start(
            context: Context, networkType: Int?,
            productId: String?, isFailed: Boolean, bleDevice: BluetoothDevice?
        ) {
            // These keys must match the ones read in initIntentData.
            val intent = Intent(context, NetConfigFeedbackActivity::class.java)
            intent.putExtra("extra_product_id", productId)
            intent.putExtra("extra_network_type", networkType)
            intent.putExtra("extra_is_failed", isFailed)
            intent.putExtra("extra_ble_device", bleDevice)
            context.startActivity(intent)
        }
    }
}
