/*
 * Runs the search for ZigBee child devices under a parent gateway. initData reads the gateway ids
 * and the family id, then asks the presenter to switch scanning on. The presenter's onSuccess
 * callback starts a once-per-second poll for found children and arms a ten-minute timeout. Found
 * devices arrive through setZigBeeDeviceList or setZigBeeDeviceData, and the adapter list they
 * fill is the shared state that drives the title-bar action, the empty-state view and the timeout
 * outcome. Leaving the screen switches scanning off and drops pending timeouts.
 */
package cn.com.cynoro.ui.config.net.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.distribution.event.IUEventListener
import cn.com.cynoro.distribution.event.UEventCenter
import cn.com.cynoro.log.ULog
import cn.com.cynoro.network.utils.GsonUtils
import cn.com.cynoro.tool.component.base.eventbus.BindEventBus
import cn.com.cynoro.tool.component.base.mvp.BaseMVPActivity
import cn.com.cynoro.tool.dialog.CommonCenterDialog
import cn.com.cynoro.tool.utils.ToastUtils
import cn.com.cynoro.tool.widget.EasyTitleBar
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.adapter.AddZigBeeDevicesAdapter
import cn.com.cynoro.ui.config.net.contract.FindZigBeeDevicesContract
import cn.com.cynoro.ui.config.net.entity.AddZigBeeDeviceSuceess
import cn.com.cynoro.ui.config.net.entity.RoomInfo
import cn.com.cynoro.ui.config.net.entity.ZigBeePropertiesInfo
import cn.com.cynoro.ui.config.net.manager.ConfigNetDataManager
import cn.com.cynoro.ui.config.net.presenter.FindZigBeeDevicesPresenter

import com.gyf.immersionbar.ImmersionBar

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.confignet_activity_find_zigbee_devices.*

import org.json.JSONObject

@BindEventBus
class FindZigBeeDevicesActivity : BaseMVPActivity<FindZigBeeDevicesContract.View, FindZigBeeDevicesPresenter>(),
    FindZigBeeDevicesContract.View, IUEventListener {
    var mParentProductId: String? = null
    var mParentDeviceId: String? = null
    var mAdapter: AddZigBeeDevicesAdapter? = null
    var mFamilyId: String? = null
    var mSelectedRoom: RoomInfo? = null
    /**
     * Handle of the running poll; queryZigBeeDeviceTask disposes the old one before storing a new
     * one, so at most one interval is kept here.
     */
    var queryZigBeeDeviceTaskObservable: Disposable? = null
    /**
     * Set by the timeout once devices exist; the next poll tick sees it and disposes the poll, and
     * queryZigBeeDeviceTask clears it again.
     */
    var hasQueryZigBeeDeviceTimeOut: Boolean = false
    /**
     * 10 * 60 * 1000 = 600000 ms, the delay before showConnectZigbeeTimeOut runs on mHandler.
     */
    private val mConnectZigBeeTimeOut: Long = 10 * 60 * 1000L//配网超时设置 10分钟
    var mDialog: CommonCenterDialog? = null
    var switchOff = 0// 0 表示关闭zigbee扫描
        private set
    val switchOn = 1// 1 表示开启zigbee扫描
    /**
     * Carries the timeout runnable; onSuccess with 0 and onDestroy remove its pending callbacks,
     * and onSuccess with 0 also swaps in a fresh Handler.
     */
    var mHandler: Handler = Handler()

    /**
     * The same array is used to register in initView and to unregister in onDestroy.
     */
    private val mTopics = arrayOf(
        "zigbee/gateway/report",
        "zigbee/gateway/status"
    )

    override fun createPresenter(): FindZigBeeDevicesPresenter {
        return FindZigBeeDevicesPresenter()
    }

    override fun getLayoutResId(): Int {
        return R.layout.confignet_activity_find_zigbee_devices
    }

    override fun initView() {
        UEventCenter.onBindEvent(true, this, mTopics)
        mAdapter = AddZigBeeDevicesAdapter()
        rv_zigbee.layoutManager = LinearLayoutManager(this)
        rv_zigbee.adapter = mAdapter
        // The right text starts empty and only gets the finish-adding label once a device is
        // found, in setZigBeeDeviceList or setZigBeeDeviceData.
        title_bar.setRightText("")
        initListner()
    }

    private fun initListner() {
        tv_add_device_over.setOnClickListener(FindZigBeeFinishClickListener)

        bt_add_again_device.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Sends switch-on again, and zigBeeWitch cancels the status subscription first.
                zigBeeWitch(switchOn)
            }
        })
        title_bar.onRightTextClickListener = (object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A null or empty list only shows a toast; otherwise the list, gateway ids and
                // family id go to the success screen and this one closes, and its onDestroy then
                // switches scanning off.
                if (mAdapter?.data.isNullOrEmpty()) {
                    ToastUtils.showCenterLong(
                        mContext,
                        getString(R.string.confignet_str_zigbee_child_device_not_found)
                    )
                } else {
                    AddZigBeeDevicesSuccessActivity.start(
                        this@FindZigBeeDevicesActivity,
                        mAdapter?.data!!,
                        mParentProductId,
                        mParentDeviceId,
                        mFamilyId
                    )
                    finish()
                }
            }
        })
    }

    override fun initStatusBar() {
        super.initStatusBar()
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .statusBarDarkFont(true)
            .init()
    }

    override fun initData() {
        super.initData()
        // Missing extras become empty strings, so later calls never get null ids from here.
        mParentProductId = intent.getStringExtra("parentProductId") ?: ""
        mParentDeviceId = intent.getStringExtra("parentDeviceId") ?: ""

        val homeService =
            ArouterHelper.getInstance().buildService(this, "/cynoRoHome/HomeService") as ICynoRoService
        // The room arrives as a JSON string; an empty one leaves mSelectedRoom null.
        homeService.getCurrentSelectedRoom().let {
            if (!TextUtils.isEmpty(it)) {
                mSelectedRoom = GsonUtils.getObject(it, RoomInfo::class.java)
            }
        }

        ConfigNetDataManager.getInstance().getFamilyInfo(this).let {
            // A null family info gives an empty family id rather than null.
            mFamilyId = it?.id ?: ""
        }
        // Scanning starts only after the ids above are set, because zigBeeWitch passes them to the
        // presenter.
        zigBeeWitch(switchOn)
    }

    /**
     * 查询zigBee设备信息
     */
    private fun queryZigBeeDeviceTask() {
        // Clear the stop flag and dispose any earlier poll, so a retry from the timeout dialog
        // does not leave two intervals querying.
        hasQueryZigBeeDeviceTimeOut = false
        queryZigBeeDeviceTaskObservable?.dispose()
        queryZigBeeDeviceTaskObservable =
            Observable.interval(0, 1, TimeUnit.SECONDS)
                .compose(bindToLife())
                .subscribe(object : Consumer<Long> {

                    override fun accept(tick: Long) {
                        Log.d(
                            this@FindZigBeeDevicesActivity::class.java.name,
                            "查询接口mPresenter.queryZigbeeFindChildrenDevice: $tick"
                        )
                        // The flag is checked at the start of each tick, so after the timeout sets
                        // it, the poll is disposed within about a second and no further query is
                        // sent.
                        if (hasQueryZigBeeDeviceTimeOut) {
                            queryZigBeeDeviceTaskObservable?.dispose()
                        } else {
                            mPresenter.queryZigbeeFindChildrenDevice(mParentProductId, mParentDeviceId)
                        }
                    }
                })
    }

    override fun onFailed(
        e: String,
        deviceId: String,
        errorMsg: String
    ) {
        // Only the message is shown; e and deviceId are not used here.
        ToastUtils.showCenterLong(mContext, errorMsg)
    }

    override fun onSuccess(data: Any?, onOff: Int) {
        // A value of 0 resets the screen by dropping pending timeouts, showing the progress bar,
        // emptying the list and showing the not-found view. Any other value starts polling.
        if (onOff == 0) {
            mHandler.removeCallbacksAndMessages(null)
            mHandler = Handler()
            search_ble_result_progress_bar.visibility = View.VISIBLE
            mAdapter?.data?.clear()
            mAdapter?.notifyDataSetChanged()
            fr_no_found.visibility = View.VISIBLE
        } else {
            queryZigBeeDeviceTask()
        }
        // Runs for both values; only the 0 branch first removes timeouts posted earlier.
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                //展示10分钟超时弹出框
                showConnectZigbeeTimeOut()
            }
        }, mConnectZigBeeTimeOut)
    }

    /**
     * 展示10分钟超时弹出框
     */
    override fun showConnectZigbeeTimeOut() {
        // The comparison with true matters. A null adapter makes the expression false, so the else
        // branch runs. An empty list shows the retry dialog and leaves polling running.
        if (mAdapter?.data?.isNullOrEmpty() == true) {
            // The dialog is built once and reused; later timeouts only show it again.
            if (mDialog == null) {
                mDialog = CommonCenterDialog(this)
                mDialog!!.setCancelable(false)// 禁止返回键取消
                mDialog!!.setCanceledOnTouchOutside(false)// 禁止空白处手动消失
                mDialog!!.setDialogTitle(getString(R.string.confignet_str_add_device_timeout))
                    .setMessage(getString(R.string.confignet_str_click_retry_again))
                    .setMesGravity(Gravity.CENTER)
                    .setMessageColor(R.color.confignet_textColorPrimary)
                    .setLeftTextColor(R.color.blue)
                    .setRightTextColor(R.color.blue)
                    .setLeftBtn(
                        getString(R.string.confignet_str_retry),
                        object : CommonCenterDialog.OnDialogBtnClickListener {
                            override fun onBtnClick(dialog: Dialog, view: View?) {
                                // Switches scanning on again, which restarts polling and arms a
                                // new timeout when onSuccess is called with 1.
                                zigBeeWitch(switchOn)
                                dialog.dismiss()
                            }
                        })
                    .setRightBtn(
                        getString(R.string.confignet_str_back),
                        object : CommonCenterDialog.OnDialogBtnClickListener {
                            override fun onBtnClick(dialog: Dialog, view: View?) {
                                dialog.dismiss()
                                finish()
                            }
                        })
            }
            mDialog!!.show()
        } else {
            // Devices were found, so stop the poll on its next tick and hide the progress bar. The
            // finish and add-again buttons become visible because the list is not empty here.
            hasQueryZigBeeDeviceTimeOut = true
            search_ble_result_progress_bar.visibility = View.GONE
            tv_add_device_over.visibility =
                if (mAdapter?.data.isNullOrEmpty()) View.GONE else View.VISIBLE
            bt_add_again_device.visibility =
                if (mAdapter?.data.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    override fun onAddOrUpdateDeviceSuccess(data: List<AddZigBeeDeviceSuceess>?, isClose: Boolean) {
        // Only when isClose is true is the current adapter list, not the data argument, handed to
        // the success screen before this one closes.
        if (isClose) {
            AddZigBeeDevicesSuccessActivity.start(
                this,
                mAdapter?.data!!,
                mParentProductId, mParentDeviceId, mFamilyId
            )
            finish()
        }
    }

    override fun setZigBeeDeviceList(data: List<ZigBeePropertiesInfo>?) {
        // Null or empty results are ignored, so an empty poll response never wipes devices already
        // shown.
        if (data.isNullOrEmpty()) return
        // Replaces the whole list, then refreshes the count text; for example, three devices
        // format the string with "3".
        mAdapter?.setList(data)
        title_bar.setRightText(getString(R.string.confignet_finish_adding))
        fr_no_found.visibility = View.GONE
        tv_searching_zigbee_device_result.setText(
            getString(
                R.string.searching_add_device_format,
                "${mAdapter?.data?.size}"
            )
        )
    }

    /**
     * 切换zigBee开关
     */
    private fun zigBeeWitch(offOn: Int) {
        // Any device-status subscription is cancelled before every switch request, whether on or
        // off.
        mPresenter.cancelSubscribeZigbeeDevicesStatu()
        ULog.d("zigBeeWitch 当前的家庭id：$mFamilyId")
        mPresenter.zigbeeSwitch(mParentDeviceId ?: "", mFamilyId ?: "", offOn, mParentProductId ?: "")
    }

    override fun onReceiveEvent(topic: String?, resultCode: Int?, jsonObject: JSONObject?) {
    }

    override fun setZigBeeDeviceData(data: ZigBeePropertiesInfo?) {
        // Devices are keyed by deviceId: a second report for the same id is dropped, so repeated
        // polls don't duplicate rows.
        if (mAdapter?.data?.filter { it.deviceId == data?.deviceId }
                ?.isNotEmpty() == true) return
        title_bar.setRightText(getString(R.string.confignet_finish_adding))
        // Appends in place and redraws the whole list, unlike setZigBeeDeviceList, which replaces
        // it.
        mAdapter?.data?.add(data!!)
        mAdapter?.notifyDataSetChanged()
        fr_no_found.visibility = View.GONE
        tv_searching_zigbee_device_result.setText(
            getString(
                R.string.searching_add_device_format,
                "${mAdapter?.data?.size}"
            )
        )
    }

    override fun onDestroy() {
        ULog.d(javaClass.name, "发现ZigBee设备界面，onDestroy")
        UEventCenter.onBindEvent(false, this, mTopics)
        // Asks the home module to refresh its device list only when at least one device was found.
        if (!mAdapter?.data.isNullOrEmpty()) {
            val homeService =
                ArouterHelper.getInstance().buildService(this, "/cynoRoHome/HomeService") as ICynoRoService
            homeService.onRefreshDeviceListEvent()
        }
        // Scanning is switched off and pending timeouts are removed before super.onDestroy runs.
        zigBeeWitch(switchOff)
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun finish() {
        super.finish()
        ULog.d(javaClass.name, "发现ZigBee设备界面，finish")
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    companion object {
        /**
         * The device id comes first and the product id second; each is stored under the extra key
         * that initData reads.
         */
        fun start(context: Context, parentDeviceId: String, parentProductId: String) {
            val intent = Intent(context, FindZigBeeDevicesActivity::class.java)
            intent.putExtra("parentProductId", parentProductId)
            intent.putExtra("parentDeviceId", parentDeviceId)
            context.startActivity(intent)
        }
    }
}
