/*
 * Feedback dialog for network configuration. The three option containers act as a single-choice
 * group, and the submit button is enabled only while one option is checked and the text field
 * holds non-blank text. On submit, the checked option maps to problemType 1, 2 or 3, and that
 * value goes to the listener with the trimmed text. The dialog does not dismiss itself when
 * submitted. Only the close icon dismisses it.
 */
package cn.com.cynoro.ui.config.net.dialog

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.com.cynoro.tool.dialog.CommonDialog
import cn.com.cynoro.tool.utils.DensityUtils
import cn.com.cynoro.ui.config.net.R

/**
 * @description 配网反馈弹窗
 **/
class NetConfigFeedbackDialog(context: Context) : CommonDialog(context, R.layout.confignet_dialog_netconfig_feedback, DensityUtils.dp2px(300f)), TextWatcher {
    /**
     * Optional. While it is null, tapping submit has no effect beyond the click.
     */
    private var submitListener: OnFeedbackSubmitListener? = null

    fun setSubmitListener(listener: OnFeedbackSubmitListener?) { submitListener = listener }

    init {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<ImageView>(R.id.iv_netconfig_feedback_dialog_close).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_net_config_feedback_dialog_submit).setOnClickListener {
            // The default of 3 covers option 3. For example, if option 2 is checked, the first
            // test fails, the second passes, and problemType becomes 2.
            var problemType = 3
            if (findViewById<CheckBox>(R.id.cb_net_config_feedback_option1).isChecked) {
                problemType = 1
            } else if (findViewById<CheckBox>(R.id.cb_net_config_feedback_option2).isChecked) {
                problemType = 2
            }
            // The text is trimmed, so "  abc " is sent as "abc".
            submitListener?.onFeedbackSubmit(problemType, findViewById<EditText>(R.id.et_net_config_feedback_dialog).text.toString().trim())
        }
        // Each container checks its own box, clears the other two and then recomputes the button,
        // which keeps at most one option checked.
        findViewById<FrameLayout>(R.id.cb_net_config_feedback_option1_container).setOnClickListener {
            findViewById<CheckBox>(R.id.cb_net_config_feedback_option1).isChecked = true
            findViewById<CheckBox>(R.id.cb_net_config_feedback_option2).isChecked = false
            findViewById<CheckBox>(R.id.cb_net_config_feedback_option3).isChecked = false
            updateBtnEnabled()
        }
        findViewById<FrameLayout>(R.id.cb_net_config_feedback_option2_container).setOnClickListener {
            findViewById<CheckBox>(R.id.cb_net_config_feedback_option1).isChecked = false
            findViewById<CheckBox>(R.id.cb_net_config_feedback_option2).isChecked = true
            findViewById<CheckBox>(R.id.cb_net_config_feedback_option3).isChecked = false
            updateBtnEnabled()
        }
        findViewById<FrameLayout>(R.id.cb_net_config_feedback_option3_container).setOnClickListener {
            findViewById<CheckBox>(R.id.cb_net_config_feedback_option1).isChecked = false
            findViewById<CheckBox>(R.id.cb_net_config_feedback_option2).isChecked = false
            findViewById<CheckBox>(R.id.cb_net_config_feedback_option3).isChecked = true
            updateBtnEnabled()
        }
        // The dialog is its own TextWatcher, so every edit reruns the enable check through
        // afterTextChanged.
        findViewById<EditText>(R.id.et_net_config_feedback_dialog).addTextChangedListener(this)
        // This sets the button state before any interaction takes place.
        updateBtnEnabled()
    }

    override fun afterTextChanged(s: Editable?) {
        updateBtnEnabled()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    private fun updateBtnEnabled() {
        // Enabled only if some option is checked and the trimmed text is non-empty. For example,
        // option 1 checked with text "   " gives an empty trimmed string, so the button stays
        // disabled.
        findViewById<TextView>(R.id.tv_net_config_feedback_dialog_submit).isEnabled = (findViewById<CheckBox>(R.id.cb_net_config_feedback_option1).isChecked || findViewById<CheckBox>(R.id.cb_net_config_feedback_option2).isChecked || findViewById<CheckBox>(R.id.cb_net_config_feedback_option3).isChecked) && !TextUtils.isEmpty(findViewById<EditText>(R.id.et_net_config_feedback_dialog).text.toString().trim())
    }

    interface OnFeedbackSubmitListener {
        fun onFeedbackSubmit(problemType: Int, phoneModel: String)
    }
}
