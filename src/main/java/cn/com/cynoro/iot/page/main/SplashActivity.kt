/*
 * Decides, one second after launch, whether the user goes straight to the main screen or must
 * first answer the privacy dialog and then log in. initView posts a delayed MSG_ENTER to the
 * handler and starts a React Native module preload. When the message arrives, a stored user or
 * experience token opens MainActivity with the launch extras. With no token, a non-cancelable
 * UserPrivacyDialog appears: refusing closes the splash, and agreeing initialises the SDK and
 * opens login. onDestroy drops any pending message so this routing never runs after the activity
 * is gone.
 */
package cn.com.cynoro.iot.page.main

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.iot.MainApplication
import cn.com.cynoro.iot.R
import cn.com.cynoro.iot.constants.TPConstants
import cn.com.cynoro.iot.page.main.activity.MainActivity
import cn.com.cynoro.iot.utils.dialog.UserPrivacyDialog
import cn.com.cynoro.log.ULog
import cn.com.cynoro.tool.component.base.BaseActivity

import com.gyf.immersionbar.ImmersionBar

import cn.jpush.android.api.JPushInterface

class SplashActivity : BaseActivity() {

    /**
     * MSG_ENTER is the only message it acts on. onDestroy clears and nulls it, so a message still
     * waiting out the one-second delay is dropped.
     */
    private var handler: Handler? = object : Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == MSG_ENTER) {
                val hasUserToken = !TextUtils.isEmpty(TPUtils.get(MainApplication.instance!!, "user_token", ""))
                val hasExperienceToken = !TextUtils.isEmpty(TPUtils.get(MainApplication.instance!!, "experience_token", ""))
                // Either token is enough to skip the dialog. Only when both values are empty or
                // missing does the user go through the privacy dialog.
                if (hasUserToken || hasExperienceToken) {
                    MainApplication.instance!!.initSdk()
                    if(JPushInterface.isPushStopped(mContext))
                    JPushInterface.resumePush(mContext)
                    val intent = Intent(this@SplashActivity, MainActivity::class.java)
                    // Launch extras, such as a push payload under extra_push_info, are passed on
                    // so MainActivity can act on them.
                    val extras = getIntent().extras
                    if (extras != null) {
                        intent.putExtras(extras)
                    }
                    startActivity(intent)
                    overridePendingTransition(0, 0)
                    finish()
                } else {
                    showPrivacyDialog(object : UserPrivacyDialog.OnAgreeResultListener {
                        override fun onAgree(hasAgreed: Boolean) {
                            if (!hasAgreed) {
                                finishAfterTransition()
                                return
                            }
                            MainApplication.instance!!.initSdk()
                            // Push and share are set up only while the stored privacy flag is
                            // still false, and the flag is then written true, so a later agreement
                            // initialises only the SDK.
                            if (!TPUtils.get(MainApplication.instance!!, TPConstants.currentPrivacy, false)) {
                                MainApplication.instance!!.initPush()
                                MainApplication.instance!!.initShare()
                            }
                            TPUtils.put(MainApplication.instance!!, TPConstants.currentPrivacy, true)
                            gotoLogin()
                        }
                    })
                }
            }
        }
    }

    fun gotoLogin() {
        // The new-task and clear-task flags wipe the current task, so the splash is not left under
        // the login screen.
        ArouterHelper.getInstance()
            .buildWithFlag(this, "/cynoRoLogin/LoginRegisterActivity", Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    fun showPrivacyDialog(listener: UserPrivacyDialog.OnAgreeResultListener) {
        val userPrivacyDialog = UserPrivacyDialog(this)
        userPrivacyDialog.setCommonCenterDialogMsgStub(R.layout.dialog_user_privacy_content)
        userPrivacyDialog.setOnAgreeResultListener(listener)
        userPrivacyDialog.setCancelable(false)
        userPrivacyDialog.setTvPrivacyLink()
        userPrivacyDialog.setCanceledOnTouchOutside(false)
        userPrivacyDialog.show()
    }

    override fun getLayoutResId(): Int {
        return 0
    }

    override fun onInitStart(): Boolean {
        // Catches a launcher tap while the app already has a running task: the splash is not the
        // task root, so it finishes itself, and returning true reports that startup stopped here.
        if (!isTaskRoot && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intent.action)) {
            ULog.d("ignore launch !")
            finish()
            return true
        }
        return false
    }

    override fun initStatusBar() {
        super.initStatusBar()
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
    }

    override fun initView() {
        handler?.sendEmptyMessageDelayed(MSG_ENTER, 1000)
        val service = ArouterHelper.getInstance().buildService(this, "/cynoRoRN/RnUsacentService") as ICynoRoService
        service.rnPreload(this, "uagw_app_home_and_settings", "family", null, true, null)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler?.run {
            removeCallbacksAndMessages(null)
        }
        handler = null
    }

    companion object {
        val MSG_ENTER = 1
    }

}
