/*
 * Stays on screen while a React Native module is still updating, then hands off to the real RN
 * screen. It reads the module id, main component and launch options from its intent. It retries
 * whenever an update-result event arrives and finishes itself once the jump is confirmed.
 */
package cn.com.cynoro.ui.rn.custom

import cn.com.cynoro.log.ULog
import cn.com.cynoro.tool.component.base.BaseActivity
import cn.com.cynoro.tool.component.base.eventbus.BindEventBus
import cn.com.cynoro.ui.rn.R
import cn.com.cynoro.ui.rn.event.RnModuleUpdateResultEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@BindEventBus
class RNLoadingActivity : BaseActivity(), RnHelper.OnPrepareJumpListener {
    override fun getLayoutResId(): Int {
        return R.layout.rn_activity_rn_loading
    }

    override fun initView() {
        checkUpdate()
    }

    private fun checkUpdate() {
        val moduleId = intent.getStringExtra("extra_rn_module_id") ?: ""
        val mainComponentName = intent.getStringExtra("extra_rn_main_component") ?: ""
        val launchOptions = intent.getBundleExtra("extra_rn_launch_options")
        // While the module is still marked as updating, nothing happens here; the event subscriber
        // below retries later.
        if (!RnHelper.isUpdating(moduleId)) {
            ULog.d("checkupdate ok")
            RnHelper.gotoRN(
                this, moduleId,
                mainComponentName, launchOptions, true, null, this
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRnUpdated(event: RnModuleUpdateResultEvent) {
        ULog.d("onRnUpdated() called with: event = $event")
        if (!this.isFinishing) {
            checkUpdate()
        }
    }

    /**
     * Returning false tells the caller not to start the RN screen.
     */
    override fun onPrepareJump(): Boolean {
        if (!this.isFinishing) {
            finish()
            return true
        } else {
            ULog.d("onPrepareJump activity not valid")
            return false
        }
    }
}
