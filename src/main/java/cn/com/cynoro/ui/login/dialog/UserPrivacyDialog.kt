/*
 * Shows a centred dialog that asks the user to accept the privacy terms and reports the choice to
 * one registered listener. The constructor wires the left button to refusing and the right button
 * to agreeing; each button dismisses the dialog before it calls back. setTvPrivacyLink is a
 * separate call. It finds tv_privacy_link in the dialog's view, so the dialog's content must
 * already be in place. It turns the policy and agreement titles into links that open each page
 * through the same web view route.
 */
package cn.com.cynoro.ui.login.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.log.ULog
import cn.com.cynoro.tool.dialog.CommonCenterDialog
import cn.com.cynoro.tool.widget.span.AppClickSpanBuilder
import cn.com.cynoro.ui.login.R
import cn.com.cynoro.ui.login.api.ApiConfig
import lt.neworld.spanner.Spanner
import lt.neworld.spanner.Spans

class UserPrivacyDialog(context: Context) : CommonCenterDialog(context) {
    /**
     * This is nullable, so a click before any listener is set only dismisses the dialog. Each call
     * to the setter replaces the earlier listener.
     */
    private var onAgreeResultListener: OnAgreeResultListener? = null

    init {
        setDialogTitle(R.string.privacy_title)
        setLeftTextColor(R.color.login_textColorThirdly)
        // Refusing dismisses the dialog first and then reports false; the agree button below does
        // the same but reports true.
        setLeftBtn(R.string.not_agree, object : OnDialogBtnClickListener {
            override fun onBtnClick(dialog: Dialog, view: View?) {
                dismiss()
                onAgreeResultListener?.onAgree(false)
            }

        })
        setRightBtn(R.string.agree, object : OnDialogBtnClickListener {
            override fun onBtnClick(dialog: Dialog, view: View?) {
                dismiss()
                onAgreeResultListener?.onAgree(true)
            }

        })
    }

    /**
     * Builds the text as policy title, then the shared "and" string, then agreement title. Only
     * the two titles get click spans.
     */
    fun setTvPrivacyLink() {
        val privacyPolicy = context.getString(cn.com.cynoro.tool.R.string.privacy_policy)
        val userAgreement = context.getString(cn.com.cynoro.tool.R.string.user_agreement)
        val spanner = Spanner()
            .append(
                privacyPolicy,
                Spans.custom(AppClickSpanBuilder(context, View.OnClickListener {
                    // 隐私政策
                    ULog.d("privacy ")
                    // Both spans put a URL and a title in a Bundle under extra_web_url and
                    // extra_web_title and open the same route. Only the relative URL and the title
                    // string differ between them.
                    val extra = Bundle()
                    extra.putString(
                        "extra_web_url",
                        ApiConfig.getH5Url(context, ApiConfig.PRIVACY_REl_URL)
                    )
                    extra.putString(
                        "extra_web_title",
                        context.getString(R.string.privacy_policy)
                    )
                    ArouterHelper.getInstance()
                        .build(
                            context,
                            "/cynoRoHost/BaseWebViewActivity",
                            extra
                        )
                }))
            )
            .append(context.getString(cn.com.cynoro.tool.R.string.and))
            .append(
                userAgreement,
                Spans.custom(AppClickSpanBuilder(context, View.OnClickListener {
                    ULog.d("user agreement ")
                    // 用户协议
                    val extra = Bundle()
                    extra.putString(
                        "extra_web_url",
                        ApiConfig.getH5Url(context, ApiConfig.AGREEMENT_REL_URL)
                    )
                    extra.putString(
                        "extra_web_title",
                        context.getString(R.string.user_agreement)
                    )
                    ArouterHelper.getInstance()
                        .build(
                            context,
                            "/cynoRoHost/BaseWebViewActivity",
                            extra
                        )
                }))
            )
        findViewById<TextView>(R.id.tv_privacy_link).text = spanner
        // LinkMovementMethod passes taps on the TextView to its click spans; without it the links
        // show but do not react.
        findViewById<TextView>(R.id.tv_privacy_link).movementMethod = LinkMovementMethod.getInstance()
    }

    fun setOnAgreeResultListener(listener: OnAgreeResultListener) {
        onAgreeResultListener = listener
    }

    /**
     * Gets true from the right (agree) button and false from the left one.
     */
    interface OnAgreeResultListener {
        fun onAgree(hasAgreed: Boolean)
    }
}
