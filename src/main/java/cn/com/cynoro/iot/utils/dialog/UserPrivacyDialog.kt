/*
 * Consent dialog for the privacy policy and user agreement. Both buttons dismiss the dialog and
 * report a boolean to the listener. setTvPrivacyLink renders the two document names as clickable
 * spans. A tap shows a loading dialog, fetches the policy config, picks the URL by document type
 * and phone language, and opens it in a web view with the matching title.
 */
package cn.com.cynoro.iot.utils.dialog

import android.app.Dialog
import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView

import cn.com.cynoro.iot.R
import cn.com.cynoro.iot.base.BaseWebViewActivity
import cn.com.cynoro.iot.entity.PolicyConfigInfo
import cn.com.cynoro.iot.network.ApiService
import cn.com.cynoro.log.ULog
import cn.com.cynoro.network.CynoroNetClient
import cn.com.cynoro.network.interceptor.Transformer
import cn.com.cynoro.network.observer.CommonObserver
import cn.com.cynoro.network.utils.ToastUtils
import cn.com.cynoro.tool.component.base.BaseResponse
import cn.com.cynoro.tool.dialog.DialogHelper
import cn.com.cynoro.tool.dialog.CommonCenterDialog
import cn.com.cynoro.tool.utils.PhoneUtils
import cn.com.cynoro.tool.widget.span.AppClickSpanBuilder

import lt.neworld.spanner.Spanner
import lt.neworld.spanner.Spans

/**
 * Description: 隐私协议弹窗
 *
 */
class UserPrivacyDialog(context: Context) : CommonCenterDialog(context) {
    /**
     * Receives false from the left button and true from the right.
     */
    interface OnAgreeResultListener {
        /**
         * @param hasAgreed 是否同意
         */
        fun onAgree(hasAgreed: Boolean)
    }

    /**
     * These keys are passed to getPolicyUrl. Only AGREEMENT is matched explicitly, so any other
     * key is handled as the privacy policy.
     */
    private val PRIVACY = "privacyPolicy"//隐私政策
    private val AGREEMENT = "userAgreement"//用户协议
    /**
     * While unset, the buttons only dismiss the dialog.
     */
    private var onAgreeResultListener: OnAgreeResultListener? = null

    init {
        setDialogTitle(R.string.privacy_title)
        setLeftTextColor(R.color.tool_textColorThirdly)
        // The dialog is dismissed before the listener runs.
        setLeftBtn(
            R.string.not_agree,
            object : CommonCenterDialog.OnDialogBtnClickListener {
                override fun onBtnClick(dialog: Dialog, view: View?) {
                    dismiss()
                    onAgreeResultListener?.onAgree(false)
                }
            })
        setRightBtn(R.string.agree, object : CommonCenterDialog.OnDialogBtnClickListener {
            override fun onBtnClick(dialog: Dialog, view: View?) {
                dismiss()
                onAgreeResultListener?.onAgree(true)
            }
        })
    }

    /**
     * Produces "<privacy policy><and><user agreement>", where each name is its own clickable span.
     * The layout must already contain tv_privacy_link.
     */
    fun setTvPrivacyLink() {
        //设置协议
        val privacyPolicy = context.getString(R.string.privacy_policy)
        val userAgreement = context.getString(R.string.user_agreement)
        val spanner: Spanner = Spanner()
            .append(
                privacyPolicy, Spans.custom(
                    AppClickSpanBuilder(context,
                        View.OnClickListener { //隐私政策
                            // Both the success and the error path of getPolicyUrl dismiss this
                            // loading dialog.
                            DialogHelper.showLoadingDialog(context)
                            getPolicyUrl(PRIVACY)
                        })
                )
            )
            .append(context.getString(R.string.and))
            .append(
                userAgreement, Spans.custom(
                    AppClickSpanBuilder(context,
                        View.OnClickListener { //用户协议
                            DialogHelper.showLoadingDialog(context)
                            getPolicyUrl(AGREEMENT)
                        })
                )
            )

        findViewById<TextView>(R.id.tv_privacy_link).text = spanner
        // Without LinkMovementMethod, the clickable spans would not receive taps.
        findViewById<TextView>(R.id.tv_privacy_link).movementMethod =
            LinkMovementMethod.getInstance()
    }

    fun setOnAgreeResultListener(listener: OnAgreeResultListener) {
        this.onAgreeResultListener = listener
    }

    /**
     * 获取策略文档链接
     *
     * @param requestType    请求类型
     */
    private fun getPolicyUrl(requestType: String) {
        //语言（Cn=中文；En=英文）
        val language: String =
            if (PhoneUtils.getFixedLanguage(context).startsWith("zh")) "Cn" else "En"
        // A language starting with "zh", such as "zh-CN", selects "Cn", and every other language
        // selects "En". The title is the user agreement for AGREEMENT and the privacy policy
        // otherwise.
        val title = context.getString(if (requestType == AGREEMENT) R.string.user_agreement else R.string.privacy_policy)
        // The config request returns all four URLs. Selection happens only after the response
        // arrives.
        CynoroNetClient.createApi(ApiService::class.java)
            .queryOtherConfig()
            .compose(Transformer.switchSchedulers())
            .subscribe(object : CommonObserver<BaseResponse<PolicyConfigInfo>>() {
                // Network failures dismiss the loading dialog and show the error text.
                override fun onError(errorMsg: String) {
                    DialogHelper.dismissLoadingDialog()
                    ToastUtils.showToast(errorMsg)
                }

                override fun onSuccess(t: BaseResponse<PolicyConfigInfo>?) {
                    DialogHelper.dismissLoadingDialog()
                    var url: String? = null
                    // Only code 0 opens a page. A null response or any other code shows the
                    // response message instead.
                    if (t != null && t.code == 0) {
                        // The else branch covers AGREEMENT and any other non-PRIVACY key.
                        when (requestType) {
                            PRIVACY -> {
                                url = when (language) {
                                    "Cn" -> {
                                        t.data?.privacyPolicyCn
                                    }
                                    else -> {
                                        t.data?.privacyPolicyEn
                                    }
                                }
                            }
                            else -> {
                                url = when (language) {
                                    "Cn" -> {
                                        t.data?.userAgreementCn
                                    }
                                    else -> {
                                        t.data?.userAgreementEn
                                    }
                                }
                            }
                        }
                        ULog.d("url for policy$requestType$language-------$url")
                        // url is passed on as-is, so it is null when the config lacks the chosen
                        // field.
                        BaseWebViewActivity.start(context, url,title)
                    } else {
                        ToastUtils.showToast(t?.message)
                    }
                }
            })
    }
}
