/*
 * Declares the presenter and view pair for editing the remark on a received shared device. The
 * presenter takes the share id and the new remark and answers through the success or failure
 * callback.
 */
package cn.com.cynoro.ui.config.net.constants

import cn.com.cynoro.tool.component.base.mvp.IPresenter
import cn.com.cynoro.tool.component.base.mvp.IView

interface ReceivedShareDetailContract {
    interface Presenter : IPresenter<View> {
        /**
         * 修改分享来的设备的备注
         */
        fun modifyShareRemarks(id: String, shareRemarks: String)
    }

    interface View : IView {
        /**
         * 修改备注成功
         */
        fun onModifyShareRemarksSuccess(shareRemarks: String)

        /**
         * 修改备注失败
         */
        fun onModifyShareRemarksFailed(e: String?)
    }
}
