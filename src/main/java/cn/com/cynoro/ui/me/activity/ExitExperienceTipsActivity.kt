/*
 * Confirms leaving the experience account. Cancel only closes the screen. Confirm clears the
 * stored login info through the login service, closes the device status socket and restarts at the
 * login and register screen.
 */
package cn.com.cynoro.ui.me.activity

import android.content.Context
import android.content.Intent
import android.view.View

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.business.websocket.DeviceStatusManger
import cn.com.cynoro.log.ULog
import cn.com.cynoro.tool.component.base.BaseActivity
import cn.com.cynoro.ui.me.R

/**
 * 退出体验提示：确认后清除体验账号的登录信息，回到登录注册页
 */
class ExitExperienceTipsActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ExitExperienceTipsActivity::class.java))
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.mine_activity_exit_experience_tips
    }

    override fun initView() {
        findViewById<View>(R.id.btn_exit_experience_cancel).setOnClickListener { finish() }
        findViewById<View>(R.id.btn_exit_experience_confirm).setOnClickListener { exitExperience() }
    }

    private fun exitExperience() {
        ULog.d("退出体验账号")
        (ArouterHelper.getInstance().buildService(this, "/cynoRoLogin/LoginService") as ICynoRoService)
            .clearLoginInfo(this)
        DeviceStatusManger.getInstance().closeSocketConnect()
        // NEW_TASK with CLEAR_TASK removes every existing activity, so going back from the login
        // screen cannot return into the app.
        ArouterHelper.getInstance().buildWithFlag(
            this,
            "/cynoRoLogin/LoginRegisterActivity",
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
        finish()
    }
}
