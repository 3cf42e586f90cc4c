/*
 * Shows instructions for joining the device's own Wi-Fi hotspot, carrying the product, network
 * type, token and home Wi-Fi credentials from start through intent extras. The start button sends
 * the user to system Wi-Fi settings. When the screen resumes after any pause, it reveals the
 * confirm button, relabels the start button and checks the current Wi-Fi. If the network name
 * begins with "cynoro", ignoring case, it moves on to BindDeviceProgressActivity automatically.
 * Confirming, by tap or automatically, hands the same data to the binding screen and closes this
 * one.
 */
package cn.com.cynoro.ui.config.net.activity

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import cn.com.cynoro.tool.component.base.BaseActivity
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.constants.DeviceConfigWay
import cn.com.cynoro.ui.config.net.utils.WifiUtils

import com.gyf.immersionbar.ImmersionBar

class APConnectTipsActivity : BaseActivity() {

    private var networkType: Int? = null
    private var productId: String? = null
    private var deviceConnectToken: String? = null
    /**
     * Distinguishes the first display from a return, for example from Wi-Fi settings, so the
     * resume logic only runs after the user has left the screen at least once.
     */
    private var hasEverPause = false
    private var wifiSSId: String? = null
    private var wifiPwd: String? = null

    override fun initIntentData() {
        super.initIntentData()

        productId = intent.getStringExtra("extra_product_id")
        // Falls back to the SmartConfig way when the extra is absent.
        networkType = intent.getIntExtra("extra_network_type", DeviceConfigWay.SmartConfig.getWay())
        deviceConnectToken = intent.getStringExtra("extra_connect_token")

        wifiSSId = intent.getStringExtra("extra_ssid")
        wifiPwd = intent.getStringExtra("extra_pwd")
    }

    override fun initStatusBar() {
        super.initStatusBar()

        ImmersionBar.with(this)
            .statusBarColor(R.color.confignet_pageBg)
            .statusBarDarkFont(true)
            .init()
    }

    override fun getLayoutResId() = R.layout.confignet_activity_ap_connect_tips

    override fun initView() {
        findViewById<TextView>(R.id.tv_ap_connect_tips_cancel).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_ap_connect_start).setOnClickListener {
            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        }
        findViewById<TextView>(R.id.tv_ap_connect_confirm).setOnClickListener {
            onApConfirmed()
        }

        findViewById<TextView>(R.id.tv_ap_connect_tips_cancel).setOnClickListener { this.finish() }
    }

    /**
     * Null credentials become empty strings before being passed on.
     */
    private fun onApConfirmed() {
        BindDeviceProgressActivity.start(
            this,
            networkType,
            productId,
            deviceConnectToken,
            wifiSSId ?: "",
            wifiPwd ?: "",
            null
        )
        // Closes the tips screen so going back from the binding screen skips it.
        finish()
    }

    override fun onPause() {
        super.onPause()

        hasEverPause = true
    }

    override fun onResume() {
        super.onResume()

        if (hasEverPause) {
            findViewById<TextView>(R.id.tv_ap_connect_confirm).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_ap_connect_start).text = getString(R.string.ap_connect_restart)

            // If reading the current Wi-Fi throws, the error is printed and the method returns
            // early. The confirm button stays visible, so the user can still continue by hand.
            val currentWifi: String
            try {
                currentWifi = WifiUtils.getCurrentWifi(this)
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }

            // Already joined the device's hotspot: continue without waiting for the confirm tap
            if (!TextUtils.isEmpty(currentWifi) && currentWifi.toLowerCase().startsWith("cynoro")) {
                onApConfirmed()
            }
        }
    }

    companion object {
        /**
         * Call this from any context to open the screen. The values stored here are the ones
         * initIntentData reads back under the same keys.
         */
        fun start(
            context: Context,
            networkType: Int?,
            productId: String?,
            deviceConnectToken: String?,
            ssid: String,
            pwd: String
        ) {
            val intent = Intent(context, APConnectTipsActivity::class.java)
            intent.putExtra("extra_product_id", productId)
            intent.putExtra("extra_network_type", networkType)
            intent.putExtra("extra_connect_token", deviceConnectToken)

            intent.putExtra("extra_ssid", ssid)
            intent.putExtra("extra_pwd", pwd)

            context.startActivity(intent)
        }
    }
}
