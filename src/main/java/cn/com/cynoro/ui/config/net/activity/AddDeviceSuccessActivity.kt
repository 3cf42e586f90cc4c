/*
 * Shows the result screen after a device has been added, where the user can rename the device and
 * pick a room before finishing. The device arrives as a serialized intent extra, and its name,
 * icon and id drive every presenter call here. Rooms come from the family data in
 * ConfigNetDataManager, or from a presenter room request whose result fills the local rooms list.
 * The finish button sends the checked room to the presenter, and the success callback closes the
 * screen and announces the bind through two routed services and EventBus.
 */
package cn.com.cynoro.ui.config.net.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.datahelper.TPUtils
import cn.com.cynoro.imageloader.loadImage
import cn.com.cynoro.tool.component.base.mvp.BaseMVPActivity
import cn.com.cynoro.tool.dialog.CommonCenterDialog
import cn.com.cynoro.tool.utils.CollectionUtils
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.adapter.AddDeviceSuccessRoomAdapter
import cn.com.cynoro.ui.config.net.contract.AddDeviceContract
import cn.com.cynoro.ui.config.net.dialog.EditDeviceNameDialog
import cn.com.cynoro.ui.config.net.entity.DeviceActiveResult
import cn.com.cynoro.ui.config.net.entity.HomeDevice
import cn.com.cynoro.ui.config.net.entity.RoomInfo
import cn.com.cynoro.ui.home.events.BindDeviceSuccessEvent
import cn.com.cynoro.ui.config.net.manager.ConfigNetDataManager
import cn.com.cynoro.ui.config.net.presenter.AddDevicePresenter
import cn.com.cynoro.ui.config.net.utils.ConfigNetHelper

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxItemDecoration
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.gyf.immersionbar.ImmersionBar

import org.greenrobot.eventbus.EventBus

class AddDeviceSuccessActivity : BaseMVPActivity<AddDeviceContract.View, AddDevicePresenter>(), AddDeviceContract.View {

    /**
     * Set from the intent extra in initIntentData; any use before that throws because it is
     * lateinit.
     */
    lateinit var device: HomeDevice
    private var editDialog: EditDeviceNameDialog? = null

    /**
     * Created in initView; calls made while it is still null are skipped by the safe calls.
     */
    var roomAdapter: AddDeviceSuccessRoomAdapter? = null
    /**
     * Holds rooms from the presenter's room request, used when the family data has no room list.
     */
    val rooms = mutableListOf<RoomInfo>()


    /**
     * These overrides only forward to the default implementation and add no behavior of their own.
     */
    override fun onAddDeviceFailed(e: String, deviceId: String) {
        super.onAddDeviceFailed(e, deviceId)
    }

    override fun onAddDeviceSuccess(device: HomeDevice?) {
        super.onAddDeviceSuccess(device)
    }

    override fun onDeviceActiveStateFailed(result: DeviceActiveResult) {
        super.onDeviceActiveStateFailed(result)
    }

    override fun onDeviceActiveStateSuccess(result: DeviceActiveResult) {
        super.onDeviceActiveStateSuccess(result)
    }

    override fun onDeviceConnectTokenFailed(msg: String?) {
        super.onDeviceConnectTokenFailed(msg)
    }

    override fun onDeviceConnectTokenSuccess(token: String) {
        super.onDeviceConnectTokenSuccess(token)
    }

    override fun onQueryDeviceActiveStateError(errorMsg: String?) {
        super.onQueryDeviceActiveStateError(errorMsg)
    }



    companion object {
        /**
         * The extra key must match the one read in initIntentData.
         */
        fun start(context: Context, device: HomeDevice) {
            with(Intent(context, AddDeviceSuccessActivity::class.java)) {
                putExtra("extra_device_info", device)
                context.startActivity(this)
            }
        }
    }

    override fun getLayoutResId() = R.layout.confignet_activity_add_device_success

    override fun initStatusBar() {
        super.initStatusBar()
        // A white status bar needs dark status icons to stay readable.
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).init()
    }


    override fun initIntentData() {
        super.initIntentData()
        // The extra must be present and be a HomeDevice; a missing extra makes the cast throw.
        device = intent.getSerializableExtra("extra_device_info") as HomeDevice
    }

    override fun initData() {
        super.initData()
        // Skipped when the name is null; a null id or family id is sent as an empty string.
        device.deviceName?.let {
            mPresenter.modifyDeviceName(it, device.id ?: "", device.familyId ?: "")
        }
        // Loads the room list and, if it is empty, asks the presenter for rooms.
        setCheckRoom()

    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_add_device_success_logo).loadImage(device.deviceIcon,
            placeHolder = R.mipmap.confignet_app_icon_default)
        findViewById<TextView>(R.id.tv_edit_device_name).text = device.deviceName
        findViewById<LinearLayout>(R.id.ll_add_device_edit).setOnClickListener {
            showEditNameDialog()
        }
        findViewById<TextView>(R.id.tv_add_device_finish).setOnClickListener {
            // With no room checked or no adapter, both values fall back to empty strings.
            val roomId = roomAdapter?.checkRoomId ?: ""
            val roomName = roomAdapter?.checkRoomName ?: ""
            mPresenter.modifyDeviceLocation(device.id ?: "", device.familyId ?: "", roomName, roomId)
        }

        // Posting waits for a layout pass; before it the container width reads as 0, which would
        // make the name's max width 0.
        findViewById<FrameLayout>(R.id.fl_add_device_edit_container).post(){
            //限制设备名称的最大宽度为编辑框容器的宽度
            findViewById<TextView>(R.id.tv_edit_device_name).post(){
                findViewById<TextView>(R.id.tv_edit_device_name).maxWidth = findViewById<FrameLayout>(R.id.fl_add_device_edit_container).width
            }
        }

        FlexboxLayoutManager(this).apply {
           flexDirection = FlexDirection.ROW
           flexWrap = FlexWrap.WRAP
           justifyContent = JustifyContent.FLEX_START
        }.also {
            val recyclerview = findViewById<RecyclerView>(R.id.rv_add_device_success)
            recyclerview?.layoutManager = it
            roomAdapter = AddDeviceSuccessRoomAdapter()
            roomAdapter?.let {
                recyclerview?.adapter = it
            }
            // Rooms without an id are checked by name instead of id. For example, a room with id
            // "" and name "Study" is checked through setCheckedRoomName.
            roomAdapter?.setOnItemClickListener { adapter, view, position ->
                val roomInfo = roomAdapter?.data?.get(position)
                if (TextUtils.isEmpty(roomInfo?.id)) {
                    roomAdapter?.setCheckedRoomName(roomInfo?.roomName)
                } else {
                    roomAdapter?.setCheckedRoom(roomInfo?.id)
                }
            }
            // The decoration draws the spacer drawable both between items and between wrapped
            // rows.
            val flexboxItemDecoration = FlexboxItemDecoration(this)
            flexboxItemDecoration.setOrientation(FlexboxItemDecoration.BOTH)
            val drawable: Drawable? = AppCompatResources.getDrawable(this, R.drawable.confignet_bg_add_success_flex_space)
            flexboxItemDecoration.setDrawable(drawable)
            recyclerview?.addItemDecoration(flexboxItemDecoration)
        }

        val familyDb = ConfigNetDataManager.getInstance().getFamilyInfo(this)
        val roomVoList = familyDb?.roomVoList
        roomAdapter?.setList(roomVoList)
        // Reselects the last saved room only if it is still in the list. If the saved id is "r2"
        // and the list holds r1 and r2, r2 is checked. Any other id leaves nothing checked.
        if (!CollectionUtils.isEmpty(roomVoList)) {
            val roomId = TPUtils.get(this, "add_device_room_id", "")
            // The early return skips only the check step, because it is the last step of initView.
            if (roomVoList!!.any { it.id == roomId } != true) return
            roomAdapter?.setCheckedRoom(roomId)
        }

    }

    /**
     * Unlike the block at the end of initView, an empty or missing list here also triggers a room
     * request.
     */
    private fun setCheckRoom() {
        val roomVoList = getRoomList()
        roomAdapter?.setList(roomVoList)
        if (!CollectionUtils.isEmpty(roomVoList)) {
            val roomId = TPUtils.get(this, "add_device_room_id", "")
            if (roomVoList.any { it.id == roomId }) {
                roomAdapter?.setCheckedRoom(roomId)
            }
        } else {
            mPresenter.requestRoom("app_room.room_name")
        }
    }

    /**
     * A family with a non-null but empty room list returns that empty list, not the fetched rooms.
     */
    private fun getRoomList(): List<RoomInfo> {
        val familyInfo = ConfigNetDataManager.getInstance().getFamilyInfo(this)
        return familyInfo?.roomVoList ?: rooms
    }


    private fun showEditNameDialog() {
        editDialog = EditDeviceNameDialog(this).apply {
            setCommonCenterDialogMsgStub(R.layout.confignet_dialog_edit_device_name)
            setTitle(R.string.edit_device_name_dialog_title)
            setContent(this@AddDeviceSuccessActivity.findViewById<TextView>(R.id.tv_edit_device_name).text.toString())
        }

        editDialog?.setLeftBtn(R.string.cancel, object : CommonCenterDialog.OnDialogBtnClickListener {
            override fun onBtnClick(dialog: Dialog, which: View?) {

                dialog.dismiss()
            }
        })
                ?.setRightBtn(R.string.save, object : CommonCenterDialog.OnDialogBtnClickListener {
                    override fun onBtnClick(dialog: Dialog, which: View?) {
                        // The name is trimmed, and a blank result sends nothing. The dialog stays
                        // open and is only dismissed in onModifyDeviceNameSuccess.
                        val deviceName = (dialog as EditDeviceNameDialog).getNewName().trim()
                        if (!TextUtils.isEmpty(deviceName)) {
                            mPresenter.modifyDeviceName(deviceName, device.id ?: "", device.familyId ?: "")
                        }
                    }
                })
        editDialog?.show()
    }

    override fun createPresenter() = AddDevicePresenter()

    override fun onModifyDeviceLocationSuccess() {
        // finish only marks the activity to close, so the notifications below still run.
        finish()
        // The bundle is built once and the same bundle goes to both routed services and the event.
        val controlPanelBundle = ConfigNetHelper.getControlPanelBundle(device.deviceId, device.id, device.productId, "0")
        (ArouterHelper.getInstance().buildService(this, "/cynoRoRN/RnUsacentService") as ICynoRoService).onBindDeviceSuccessEvent(controlPanelBundle)
        (ArouterHelper.getInstance().buildService(this, "/cynoRoHome/HomeService") as ICynoRoService).onBindDeviceSuccessEvent(controlPanelBundle)
        EventBus.getDefault().post(BindDeviceSuccessEvent(controlPanelBundle))
    }

    override fun onModifyDeviceLocationFailed(errMsg: String?) {
        // A null message shows no toast, and the screen stays open so the user can retry.
        errMsg?.let { showToast(this, it) }
    }

    override fun onModifyDeviceNameSuccess(deviceName: String) {
        // Updates the label from the name the presenter reports, so later edits start from the
        // saved name.
        findViewById<TextView>(R.id.tv_edit_device_name).text = deviceName
        editDialog?.dismiss()
    }

    override fun onModifyDeviceNameFailed(errMsg: String?) {
        errMsg?.let { showToast(this, it) }

    }
    override fun onDictInfoFailure(e: String) {
        super.onDictInfoFailure(e)
        showToast(this, e)
    }

    /**
     * The contents of rooms are replaced rather than appended, so repeated requests leave no
     * duplicate entries.
     */
    override fun onDictInfoSuccess(result: MutableList<RoomInfo>) {
        super.onDictInfoSuccess(result)
        rooms.clear()
        rooms.addAll(result)
        roomAdapter?.setList(rooms)
    }
}
