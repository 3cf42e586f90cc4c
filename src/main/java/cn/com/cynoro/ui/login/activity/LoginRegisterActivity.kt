/*
 * Serves as the entry screen, with one button that opens LoginActivity and one that opens
 * RegisterActivity. Like the login screen, it asks the host service for an update check on every
 * resume and releases the APK download on destroy. It also draws under a transparent status bar.
 */
package cn.com.cynoro.ui.login.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.tool.component.base.BaseActivity
import cn.com.cynoro.ui.login.R
import cn.com.cynoro.ui.login.dialog.UserPrivacyDialog

import com.gyf.immersionbar.ImmersionBar

class LoginRegisterActivity : BaseActivity() {

    companion object {
        /**
         * Launches this screen from any Context with a plain explicit intent and no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginRegisterActivity::class.java))
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_login_register
    }

    override fun initStatusBar() {
        ImmersionBar.with(this).transparentStatusBar().init()
    }

    override fun onResume() {
        super.onResume()
        (ArouterHelper.getInstance().buildService(this, "/cynoRoHost/CynoRoHostService") as ICynoRoService).checkAppUpdateInfo()
    }

    override fun initView() {
        findViewById<TextView>(R.id.btn_entry_login).setOnClickListener { startActivity(Intent(this, LoginActivity::class.java)) }
        findViewById<TextView>(R.id.btn_entry_register).setOnClickListener { startActivity(Intent(this, RegisterActivity::class.java)) }
    }

    /**
     * Fills the dialog body from the privacy content layout, then attaches the agree listener and
     * shows the dialog.
     */
    private fun showPrivacyDialog(listener: UserPrivacyDialog.OnAgreeResultListener) {
        val dialog = UserPrivacyDialog(this)
        dialog.setCommonCenterDialogMsgStub(R.layout.dialog_user_privacy_content)
        dialog.setOnAgreeResultListener(listener)
        dialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        (ArouterHelper.getInstance().buildService(this, "/cynoRoHost/CynoRoHostService") as ICynoRoService).releaseApkDownload()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
