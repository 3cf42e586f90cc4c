/*
 * Keeps at most one loading dialog app-wide in a companion field. Each show first dismisses the
 * previous dialog and then builds a new LoadingDialog for the given context.
 */
package cn.com.cynoro.tool.dialog

import android.content.Context

class DialogHelper {

    companion object {

        private var loadingDialog: LoadingDialog? = null

        /**
         * Delegates with cancel set to false, so back-press and outside touches do not close the
         * dialog.
         */
        fun showLoadingDialog(context: Context? = null) {
            showLoadingDialog(context, false)
        }

        fun showLoadingDialog(context: Context? = null, cancel: Boolean) {
            dismissLoadingDialog()
            try {
                // A null context leaves loadingDialog null, so nothing is shown, and the earlier
                // dialog is still dismissed.
                loadingDialog = context?.let {
                    LoadingDialog(
                        it
                    )
                }
                loadingDialog?.setCancelable(cancel)
                loadingDialog?.setCanceledOnTouchOutside(cancel)
                loadingDialog?.startAni()
                loadingDialog?.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun dismissLoadingDialog() {
            try {
                loadingDialog?.stopAni()
                loadingDialog?.dismiss()
                // Clearing the field makes a repeated dismiss a no-op.
                loadingDialog = null
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
