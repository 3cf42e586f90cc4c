/*
 * Compound view for Wi-Fi setup that inflates an SSID field and a password field. It toggles
 * password visibility, opens the system Wi-Fi settings, and fills the SSID from the device's
 * current network. updateCurrentSSID does that refresh after location permission is granted in
 * requestPermission, and whenever EventBus delivers a Wi-Fi change or state event. EventBus
 * registration follows window attach and detach, so events arrive only while the view is attached.
 * Every SSID text change, including the programmatic ones, is forwarded to the optional listener.
 */
package cn.com.cynoro.ui.config.net.widget

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity

import cn.com.cynoro.permission.RxPermissions
import cn.com.cynoro.tool.component.AppHolder
import cn.com.cynoro.tool.utils.DialogUtils
import cn.com.cynoro.tool.utils.ToastUtils
import cn.com.cynoro.tool.widget.SimpleTextWatcher
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.event.WifiChangedEvent
import cn.com.cynoro.ui.config.net.event.WifiStateChangedEvent
import cn.com.cynoro.ui.config.net.utils.WifiUtils

import kotlinx.android.synthetic.main.confignet_layout_wifi_input.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Passing defStyleAttr as both style attribute and style resource uses FrameLayout's four-argument
 * constructor, which needs API 21 or later.
 */
class WifiInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet?,
                                              defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleAttr) {

    init {
        // Inflating into this view must come first, because the synthetic view properties used
        // below are looked up inside it.
        LayoutInflater.from(context).inflate(R.layout.confignet_layout_wifi_input, this, true)

        iv_wifi_input_pwd_eye.setOnClickListener {
            // Selected means visible: HideReturnsTransformationMethod shows plain text, while
            // PasswordTransformationMethod masks it.
            iv_wifi_input_pwd_eye.isSelected = !iv_wifi_input_pwd_eye.isSelected
            if (iv_wifi_input_pwd_eye.isSelected) {
                et_wifi_input_pwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                et_wifi_input_pwd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Puts the cursor after the last character, and falls back to position 0 when the text
            // is null.
            et_wifi_input_pwd.setSelection(et_wifi_input_pwd.getText()?.length ?: 0)
        }

        iv_wifi_input_ssid_changed.setOnClickListener {
            WifiUtils.goWifiSettings(context)
        }

        tv_wifi_input_ssid.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // Runs both for typing and for the setText in updateCurrentSSID, so the listener
                // sees every refreshed SSID.
                onWifiSSidChangedListener?.onWifiChanged(s.toString())
            }
        })
    }

    /**
     * Stays null until set, and the safe call in the watcher then skips notification.
     */
    private var onWifiSSidChangedListener: OnWifiSSidChangedListener? = null
    fun setOnWifiSSidChangedListener(onWifiSsidChangedListener: OnWifiSSidChangedListener?) {
        this.onWifiSSidChangedListener = onWifiSsidChangedListener
    }

    /**
     * 请求权限，如果需要分别于页面的请求区分开来则可以选择在页面进行申请
     */
    @SuppressLint("CheckResult")
    fun requestPermission() {
        // post defers the request to the view's message queue. The context must be a
        // FragmentActivity, or the cast throws ClassCastException.
        post{

            val rxPermissions = RxPermissions(context as FragmentActivity)
            rxPermissions
                    .request(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                    .compose(
                            rxPermissions.ensureEach(
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION
                            )
                    )
                    .subscribe { permission ->
                        if (permission?.granted!!) {
                            // The SSID is read only when the granted permission's name contains
                            // both location permission strings; otherwise only a tip toast is
                            // shown.
                            if (permission.name.contains(Manifest.permission.ACCESS_FINE_LOCATION) &&
                                    permission.name.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {

                                updateCurrentSSID()
                            } else {
                                ToastUtils.showShort(context, R.string.get_wifi_name_permission_tips)
                            }
                        } else {
                            // On denial the dialog is shown on the app's current activity, not on
                            // this view's context; if there is none, the !! throws.
                            val currentActivity = AppHolder.getCurrentActivity()?.get()
                            DialogUtils.showDialog(
                                    currentActivity!!, R.string.request_location,
                                    R.string.location_permission_denied_msg
                            )
                        }
                    }
        }
    }

    /** 设置wifi密码  */
    fun setPassword(pwd: String) {
        // The cursor is placed after the inserted password so that further typing appends to it.
        et_wifi_input_pwd?.setText(pwd)
        et_wifi_input_pwd?.setSelection(pwd.length)
    }

    interface OnWifiSSidChangedListener {
        fun onWifiChanged(ssid: String?)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The isRegistered guard avoids EventBus's exception for registering the same subscriber
        // twice when the view is re-attached.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /** 获取输入框的wifi密码  */
    fun getPasswordInput(): String = et_wifi_input_pwd.getText().toString().trim()

    /**
     * If WifiUtils.getCurrentWifi throws, curWifi stays empty and the SSID field is cleared.
     */
    fun updateCurrentSSID() {
        val beforeWifi = tv_wifi_input_ssid.text ?: ""
        var curWifi = ""
        try {
            curWifi = WifiUtils.getCurrentWifi(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        tv_wifi_input_ssid.setText(curWifi)
        // Moves the cursor to the end of the new SSID.
        tv_wifi_input_ssid.setSelection(tv_wifi_input_ssid.text.length)
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, which updateCurrentSSID needs because
     * it changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWifiNameChanged(event: WifiChangedEvent) {
        updateCurrentSSID()
    }

    /**
     * A Wi-Fi state change refreshes the SSID the same way a name change does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWifiStateChanged(event: WifiStateChangedEvent) {
        updateCurrentSSID()
    }


}
