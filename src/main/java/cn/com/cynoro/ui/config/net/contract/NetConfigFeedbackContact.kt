/*
 * Declares the MVP pair for submitting a problem report for a product and learning whether the
 * submission succeeded.
 */
package cn.com.cynoro.ui.config.net.contract

import cn.com.cynoro.tool.component.base.mvp.IPresenter
import cn.com.cynoro.tool.component.base.mvp.IView

interface NetConfigFeedbackContact {
    /**
     * networkType and problemType are Int codes whose values are not defined in this file.
     */
    interface Presenter : IPresenter<View> {
        /**
         * 提交问题反馈
         */
        fun submitProblem(productId: String, phoneModel: String, networkType: Int, problemType: Int)
    }

    interface View : IView {

        /**
         * 提交问题成功
         */
        fun onSubmitProblemSuccess()

        /**
         * 提交问题失败
         */
        fun onSubmitProblemFailed(e: String)
    }
}
