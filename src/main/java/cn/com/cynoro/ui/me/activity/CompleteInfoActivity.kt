/*
 * Shows a prompt screen with a back button and a register button. Register opens the login
 * module's RegisterActivity by route and closes this screen.
 */
package cn.com.cynoro.ui.me.activity

import android.content.Context
import android.content.Intent
import android.view.View

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.tool.component.base.BaseActivity
import cn.com.cynoro.ui.me.R

/**
 * 体验用户完善信息：体验账号为临时账号，引导注册正式账号
 */
class CompleteInfoActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, CompleteInfoActivity::class.java))
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.mine_activity_complete_info
    }

    override fun initView() {
        findViewById<View>(R.id.iv_complete_info_back).setOnClickListener { finish() }
        findViewById<View>(R.id.btn_complete_info_register).setOnClickListener {
            // 去注册正式账号
            ArouterHelper.getInstance().build(this, "/cynoRoLogin/RegisterActivity")
            // Finishing after routing means that going back from registration does not return
            // here.
            finish()
        }
    }
}
