/*
 * Shows the result screen after ZigBee sub-devices have been added under a parent device. The
 * devices and parent/family ids come in as intent extras, and the presenter receives them together
 * with the selected room and the family's rooms. setRoomAndDevices then shows either a
 * single-device layout with a room picker or a list layout. Renames and the room choice are
 * written into mData in place. Either save button sends mData back through the presenter, and
 * onAddOrUpdateDeviceSuccess notifies other modules and closes the screen.
 */
package cn.com.cynoro.ui.config.net.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.imageloader.load
import cn.com.cynoro.tool.component.base.eventbus.BindEventBus
import cn.com.cynoro.tool.component.base.mvp.BaseMVPActivity
import cn.com.cynoro.tool.dialog.CommonCenterDialog
import cn.com.cynoro.tool.utils.DebounceHelper
import cn.com.cynoro.tool.utils.KeyboardUtils
import cn.com.cynoro.tool.utils.ToastUtils
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.adapter.AddZigBeeDeviceSuccessRoomAdapter
import cn.com.cynoro.ui.config.net.adapter.AddZigBeeDevicesSuccessAdapter
import cn.com.cynoro.ui.config.net.contract.AddZigBeeDevicesContract
import cn.com.cynoro.ui.config.net.dialog.EditDeviceNameDialog
import cn.com.cynoro.ui.config.net.entity.AddZigBeeDeviceSuceess
import cn.com.cynoro.ui.config.net.entity.RoomInfo
import cn.com.cynoro.ui.config.net.entity.ZigBeePropertiesInfo
import cn.com.cynoro.ui.config.net.manager.ConfigNetDataManager
import cn.com.cynoro.ui.config.net.presenter.AddZigBeeDevicesPresenter
import cn.com.cynoro.ui.config.net.utils.ConfigNetHelper

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.gyf.immersionbar.ImmersionBar

import kotlinx.android.synthetic.main.confignet_activity_add_zigbee_devices_success.*

import java.io.Serializable

/**
 * Activity acting as the contract View; the presenter replies through setRoomAndDevices, onFail,
 * onFailed and onAddOrUpdateDeviceSuccess.
 */
@BindEventBus
class AddZigBeeDevicesSuccessActivity : BaseMVPActivity<AddZigBeeDevicesContract.View, AddZigBeeDevicesPresenter>(),
    AddZigBeeDevicesContract.View {

    private var mAdapter: AddZigBeeDevicesSuccessAdapter? = null
    /**
     * Built on first use in showEditNameDialog and reused afterwards; only its content changes
     * between shows.
     */
    private var mEditDialog: EditDeviceNameDialog? = null

    var mParentProductId: String? = null;
    var mParentDeviceId: String? = null;
    /**
     * Null until setRoomAndDevices runs, so saving or renaming before that point has no list to
     * work on.
     */
    var mData: List<ZigBeePropertiesInfo>? = null;
    var mFamilyId: String? = null;

    /**
     * Used only in the single-device layout, where it lists the rooms of mData[0].
     */
    var mRoomAdapter: AddZigBeeDeviceSuccessRoomAdapter? = null
    private var mSelectedRoom: RoomInfo? = null
    var mRoomVoList: MutableList<RoomInfo>? = null
    /**
     * Has two uses: in the list layout it holds the tapped row for renaming, and in the single
     * layout it holds the checked room, with -1 meaning none.
     */
    var mCheckedRoomIndex: Int = -1//当前选中的房间

    companion object {
        /**
         * Callers must use this to open the screen, since initData reads the extras back under
         * these same keys.
         */
        fun start(
            context: Context,
            data: List<ZigBeePropertiesInfo>,
            parentProductId: String?,
            parentDeviceId: String?,
            familyId: String?
        ) {
            val intent = Intent(context, AddZigBeeDevicesSuccessActivity::class.java)
            // The list travels as a Serializable extra; initData casts it back to a mutable list.
            intent.putExtra("extra_add_success_zigbee_device_list", data as? Serializable)
            intent.putExtra("extra_parent_productid", parentProductId)
            intent.putExtra("extra_parent_deviceid", parentDeviceId)
            intent.putExtra("extra_family_id", familyId)
            context.startActivity(intent)
        }
    }

    override fun createPresenter(): AddZigBeeDevicesPresenter {
        return AddZigBeeDevicesPresenter()
    }

    override fun getLayoutResId(): Int {
        return R.layout.confignet_activity_add_zigbee_devices_success
    }
    override fun initView() {
        initListner()
    }

    override fun initData() {
        super.initData()
        val addSuccessDeviceList =
            intent.getSerializableExtra("extra_add_success_zigbee_device_list") as MutableList<ZigBeePropertiesInfo>
        mParentProductId = intent.getStringExtra("extra_parent_productid")
        mParentDeviceId = intent.getStringExtra("extra_parent_deviceid")
        mFamilyId = intent.getStringExtra("extra_family_id")

        // The selected room and the family's room list come from the shared data manager and are
        // passed to the presenter.
        mSelectedRoom = ConfigNetDataManager.getInstance().getSelectedRoom(this)
        val familyInfo = ConfigNetDataManager.getInstance().getFamilyInfo(this)
        mRoomVoList = familyInfo?.roomVoList
        mAdapter = AddZigBeeDevicesSuccessAdapter()
        // Registering the id is what makes the child-click listener below fire for the name area
        // of a row.
        mAdapter?.addChildClickViewIds(R.id.ll_device_name)
        rv_devices.layoutManager = LinearLayoutManager(this)
        rv_devices.adapter = mAdapter
        mAdapter?.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.ll_device_name) {
                // The dialog's save handler later uses this position to write the new name into
                // mData and refresh that row.
                mCheckedRoomIndex = position
                showEditNameDialog(mAdapter?.data!![position].productName)
            }
        }

        // The presenter gets the raw device list; what the screen shows and saves is the list that
        // later arrives in setRoomAndDevices.
        mPresenter.getRoomData(mSelectedRoom, mRoomVoList, addSuccessDeviceList)
    }

    private fun initListner() {
        // Both buttons are debounced and send the same save request.
        DebounceHelper.click(tv_save, 1L, View.OnClickListener {
            addZigBeeDevice()
        })
        DebounceHelper.click(tv_add_device_finish, 1L, View.OnClickListener {
            addZigBeeDevice()
        })
        // This is the single-device layout's rename entry, and it starts from the name currently
        // shown.
        ll_add_device_edit.setOnClickListener {
            showEditNameDialog(tv_edit_device_name.text.toString())
        }
    }

    private fun addZigBeeDevice() {
        mPresenter.batchAddOrModifyDeviceInfo(mData,mParentProductId,mParentDeviceId,mFamilyId)
    }


    /**
     * The target of a rename is decided at save time by which layout is visible, not by the name
     * passed in.
     */
    private fun showEditNameDialog(name: String?) {
        if (mEditDialog == null) {
            mEditDialog = EditDeviceNameDialog(this).apply {
                setCommonCenterDialogMsgStub(R.layout.confignet_dialog_edit_device_name)
                setLeftBtn(R.string.cancel, object : CommonCenterDialog.OnDialogBtnClickListener {
                    override fun onBtnClick(dialog: Dialog, view: View?) {
                        KeyboardUtils.hideKeyboard(this@AddZigBeeDevicesSuccessActivity)
                        dialog.dismiss()
                    }
                })?.setRightBtn(R.string.save, object : CommonCenterDialog.OnDialogBtnClickListener {
                    override fun onBtnClick(dialog: Dialog, view: View?) {
                        val newName = (dialog as EditDeviceNameDialog).getNewName()
                        val newNameTemp = newName.trim()
                        // The input is trimmed, so " Lamp " is saved as "Lamp". A blank or
                        // whitespace-only entry changes nothing, but the dialog still closes.
                        if (!TextUtils.isEmpty(newNameTemp)) {
                            if (ll_one_zigBee.visibility == View.VISIBLE) {
                                mData!![0].productName = newNameTemp
                                tv_edit_device_name.text = mData!![0].productName
                            } else {
                                mData!![mCheckedRoomIndex].productName = newNameTemp
                                mAdapter?.notifyItemChanged(mCheckedRoomIndex)
                            }
                        }
                        KeyboardUtils.hideKeyboard(this@AddZigBeeDevicesSuccessActivity)
                        dialog.dismiss()
                    }
                })
            }
        }
        // A null name is shown as an empty field.
        mEditDialog?.setContent(if (name.isNullOrEmpty()) "" else name)
        mEditDialog?.show()
    }

    /**
     * Hides the loading indicator before showing the message.
     */
    override fun onFail(errorMsg: String) {
        dismissLoading()
        ToastUtils.showCenterLong(this, errorMsg)
    }

    override fun initStatusBar() {
        super.initStatusBar()
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .statusBarDarkFont(true)
            .init()
    }

    /**
     * Exactly one device gets the single layout with room chips. Any other size, including zero,
     * goes to the list layout.
     */
    override fun setRoomAndDevices(data: List<ZigBeePropertiesInfo>) {
        dismissLoading()
        mData = data
        if(data.size==1){
            ll_one_zigBee.visibility = View.VISIBLE
            ll_list_zigBee.visibility = View.GONE
            iv_add_device_success_logo.load(mData!![0].photoUrl)
            tv_edit_device_name.text = mData!![0].productName
            // Room chips flow left to right and wrap onto new rows.
            val flexboxLayoutManager = FlexboxLayoutManager(this)
            flexboxLayoutManager.flexDirection = FlexDirection.ROW
            flexboxLayoutManager.flexWrap = FlexWrap.WRAP
            //主轴（水平方向）起点对齐。
            flexboxLayoutManager.justifyContent = JustifyContent.FLEX_START
            rv_add_device_success.layoutManager = flexboxLayoutManager
            mRoomAdapter = AddZigBeeDeviceSuccessRoomAdapter()
            rv_add_device_success.adapter = mRoomAdapter
            mRoomAdapter?.setList(mData!![0].rooms)
            // Keeps at most one room checked. Example: with room 2 checked, tapping 3 unchecks 2
            // and checks 3, setting the index to 3. Tapping 3 again unchecks it and sets the index
            // to -1. mData[0].checkRoomIndex mirrors the choice so that it is sent with the save.
            mRoomAdapter?.setOnItemClickListener { _, _, position ->
                if (mCheckedRoomIndex != -1) {
                    val mCheckedRoomInfo = mRoomAdapter?.data?.get(mCheckedRoomIndex)
                    mCheckedRoomInfo?.isChecked = false
                    mData!![0].checkRoomIndex = -1
                    mRoomAdapter?.notifyItemChanged(mCheckedRoomIndex)
                }
                //如果打开的不是当前房间
                if (position != mCheckedRoomIndex) {
                    val mCheckedRoomInfo = mRoomAdapter?.data?.get(position)
                    mCheckedRoomInfo?.isChecked = true
                    mData!![0].checkRoomIndex = position
                    mRoomAdapter?.notifyItemChanged(position)
                    mCheckedRoomIndex = position
                } else {
                    mCheckedRoomIndex = -1
                }
            }
        }else{
            ll_one_zigBee.visibility = View.GONE
            ll_list_zigBee.visibility = View.VISIBLE
            mAdapter?.setList(mData)
        }

    }

    /**
     * Shows only the error message as a toast.
     */
    override fun onFailed(e: String, mParentDeviceId: String?, errorMsg: String) {
        ToastUtils.showCenterLong(this,errorMsg)
    }

    override fun onAddOrUpdateDeviceSuccess(data: List<AddZigBeeDeviceSuceess>?) {
        // Only when exactly one device was added does the control-panel bundle get built from that
        // result and sent to the RN service.
        if (!data.isNullOrEmpty() && data.size==1) {
            var bundle = ConfigNetHelper.getControlPanelBundle(data[0].deviceId, data[0].id, data[0].productId, "0")
            (ArouterHelper.getInstance().buildService(this, "/cynoRoRN/RnUsacentService") as ICynoRoService)
                .onBindDeviceSuccessEvent(bundle)
        }

        (ArouterHelper.getInstance()
            .buildService(this, "/cynoRoHome/HomeService") as ICynoRoService)
            .onBindDeviceSuccessEvent(Bundle())

        (ArouterHelper.getInstance()
            .buildService(this, "/cynoRoHost/CynoRoHostService") as ICynoRoService)
            .switchHomeTabEvent(0)
        // Runs after the home and host services have been notified, whatever the size of the
        // result list.
        finish()
    }
}
