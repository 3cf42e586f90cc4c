/*
 * Lets the user review a family's devices in a two-column grid, tick devices to delete and drag
 * them to reorder. The family id arrives as an intent extra set by start, and the list comes from
 * ConfigNetHelper's device map keyed by that id. The presenter carries out deletions and reorders
 * and reports back through the DeviceManageContract.View callbacks below. updateUI runs after each
 * data or selection change to keep the empty state, title action and delete button in step with
 * the adapter.
 */
package cn.com.cynoro.ui.config.net.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Vibrator
import android.text.TextUtils
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.log.ULog
import cn.com.cynoro.tool.component.base.mvp.BaseMVPActivity
import cn.com.cynoro.tool.dialog.CommonCenterDialog
import cn.com.cynoro.tool.utils.CollectionUtils
import cn.com.cynoro.tool.widget.EasyTitleBar
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.adapter.DeviceManageGridAdapter
import cn.com.cynoro.ui.config.net.contract.DeviceManageContract
import cn.com.cynoro.ui.config.net.dialog.DeleteDeviceConfirmDialog
import cn.com.cynoro.ui.config.net.entity.HomeDevice
import cn.com.cynoro.ui.config.net.presenter.DeviceManagePresenter
import cn.com.cynoro.ui.config.net.utils.ConfigNetHelper

import com.chad.library.adapter.base.animation.BaseAnimation
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.gyf.immersionbar.ImmersionBar

/**
 * 家居设备管理
 */
class DeviceManageActivity : BaseMVPActivity<DeviceManageContract.View, DeviceManagePresenter>()
    , DeviceManageContract.View
    , OnItemDragListener {

    companion object {
        /**
         * Entry point for this screen; the extra key must match the one read in initIntentData, or
         * familyId stays null and the grid loads empty.
         */
        fun start(context: Context, familyId: String) {
            val intent = Intent(context, DeviceManageActivity::class.java)
            intent.putExtra("extra_family_id", familyId)
            context.startActivity(intent)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.confignet_activity_device_manage
    }

    // Null when the extra is missing; every presenter call then receives an empty string in its
    // place.
    private var familyId: String? = null

    override fun initIntentData() {
        super.initIntentData()
        familyId = intent.getStringExtra("extra_family_id")
    }

    override fun initStatusBar() {
        super.initStatusBar()
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init()
    }

    override fun initView() {
        findViewById<EasyTitleBar>(R.id.device_manage_title_bar).apply {
            // Tapping the right title text sends the current grid order; passing true makes
            // onReorderDeviceListSuccess close the screen once the reorder succeeds.
            onRightTextClickListener = (object : View.OnClickListener {
                override fun onClick(v: View?) {
                    ULog.d("完成")
                    mPresenter.reorderDeviceList(familyId ?: "", gridAdapter?.getIds() ?: "", true)
                }
            })
        }
        // Must run first because it creates gridAdapter; every later gridAdapter?. call does
        // nothing while the adapter is still null.
        changeToGridLayout()
        gridAdapter?.draggableModule?.isSwipeEnabled = false
        gridAdapter?.draggableModule?.isDragEnabled = true
        gridAdapter?.draggableModule?.setOnItemDragListener(this)
        // Tapping an item toggles its check mark, then updateUI decides again whether the delete
        // button is enabled.
        gridAdapter?.setOnItemClickListener { _, view, position ->
            gridAdapter?.toggleChecked(gridAdapter?.data?.get(position), view)
            updateUI()
        }
        // These values replace the ones changeToGridLayout set, so the wobble animation runs on
        // every bind instead of only the first.
        gridAdapter?.animationEnable = true
        gridAdapter?.isAnimationFirstOnly = false
        //删除
        findViewById<TextView>(R.id.tv_device_manage_delete).setOnClickListener (
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        showDeleteDeviceDialog()
                    }

                }
        )
    }

    override fun initData() {
        super.initData()
        loadData()
    }

    private var gridAdapter: DeviceManageGridAdapter? = null

    private var gridLayoutManager: GridLayoutManager? = null

    private fun changeToGridLayout() {

        // Two columns, laid out vertically and not reversed.
        gridLayoutManager = androidx.recyclerview.widget.GridLayoutManager(this, 2, androidx.recyclerview.widget.OrientationHelper.VERTICAL, false)
        gridAdapter = DeviceManageGridAdapter()
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_device_manage).layoutManager = gridLayoutManager
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_device_manage).adapter = gridAdapter
        gridAdapter?.isAnimationFirstOnly = true
        gridAdapter?.animationEnable = false
        // 条目轻微来回摇摆的动画
        gridAdapter?.adapterAnimation = (object : BaseAnimation {
            override fun animators(view: View): Array<Animator> {
                // Rotates each item between -1 and 1 degree over 200 ms, reversing direction each
                // cycle; a repeat count of -1 repeats indefinitely.
                val animator = ObjectAnimator.ofFloat(view, View.ROTATION, -1F, 1F)
                animator.duration = 200
                animator.interpolator = LinearInterpolator()
                animator.repeatMode = ValueAnimator.REVERSE
                animator.repeatCount = -1;
                return arrayOf(animator)
            }
        })
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_device_manage).clipToPadding = false
    }


    // With no family id, or a family missing from the map, list stays null and null is passed to
    // setList before updateUI runs.
    private fun loadData() {
        var list: List<HomeDevice>? = null
        if (!TextUtils.isEmpty(familyId)) {
            val deviceMap = ConfigNetHelper.getOwnDevices()!!
            list = deviceMap[familyId]
        }
        gridAdapter?.setList(list)
        updateUI()
    }

    // When the adapter has no data, the empty layout replaces the grid container and the title's
    // right text is cleared so the save action disappears. Delete is enabled only with at least
    // one checked item, e.g. 0 checked gives a disabled button and 1 checked an enabled one.
    private fun updateUI() {
        val isEmpty = CollectionUtils.isEmpty(gridAdapter?.data)
        if (isEmpty) {
            findViewById<LinearLayout>(R.id.ll_device_manage_empty).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_device_manage_not_empty).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_device_manage_empty).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_device_manage_not_empty).visibility = View.VISIBLE
        }
        if (CollectionUtils.isEmpty(gridAdapter?.data)) {
            findViewById<EasyTitleBar>(R.id.device_manage_title_bar).setRightText("")
        }
        val deleteView = findViewById<TextView>(R.id.tv_device_manage_delete)
        deleteView.isEnabled = (gridAdapter?.getCheckedCount() ?: 0) > 0
    }

    // Confirm sits on the left button and cancel on the right. Confirm dismisses the dialog before
    // sending the checked ids, and the result comes back through onDeleteDeviceList or
    // onDeleteDeviceListFailed.
    private fun showDeleteDeviceDialog() {
        val dialog = DeleteDeviceConfirmDialog(this)
        dialog.setCommonCenterDialogMsgStub(R.layout.confignet_dialog_delete_device)
        dialog
                .setDialogTitle(R.string.delete_device_dialog_title)
                .setLeftBtn(R.string.confirm, object : CommonCenterDialog.OnDialogBtnClickListener {
                    override fun onBtnClick(dialog: Dialog, view: View?) {
                        dialog.dismiss()
                        gridAdapter?.apply {
                            mPresenter.deleteDeviceList(familyId ?: "", this.getCheckedIds())
                        }
                    }
                })
                .setRightBtn(R.string.cancel, object : CommonCenterDialog.OnDialogBtnClickListener {
                    override fun onBtnClick(dialog: Dialog, view: View?) {
                        dialog.dismiss()
                    }
                },false)
        dialog.show()
    }

    override fun onItemDragMoving(source: androidx.recyclerview.widget.RecyclerView.ViewHolder?, from: Int, target: androidx.recyclerview.widget.RecyclerView.ViewHolder?, to: Int) {
    }

    // Vibrates for 100 ms as feedback and stops the wobble while an item is dragged; onItemDragEnd
    // turns it back on.
    override fun onItemDragStart(viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder?, pos: Int) {
        val vib = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vib.vibrate(100)
        gridAdapter?.animationEnable = false
    }

    override fun onItemDragEnd(viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder?, pos: Int) {
        gridAdapter?.animationEnable = true
    }

    override fun createPresenter(): DeviceManagePresenter {
        return DeviceManagePresenter()
    }

    // After the delete succeeds, the checked items are dropped locally and the remaining order is
    // sent again without closing (false), but only if any ids remain. For example, deleting 2 of 5
    // devices sends the 3 remaining ids. The home service is told to refresh its device list in
    // either case.
    override fun onDeleteDeviceList(ids: MutableList<String>) {
        gridAdapter?.removeCheckedItems()
        updateUI()
        if (!TextUtils.isEmpty(gridAdapter?.getIds())) {
            mPresenter.reorderDeviceList(familyId ?: "", gridAdapter?.getIds()
                    ?: "", false)
        }
        val cynoRoService = ArouterHelper
                .getInstance()
                .buildService(this@DeviceManageActivity, "/cynoRoHome/HomeService") as ICynoRoService
        cynoRoService.onRefreshDeviceListEvent()
    }

    // A null error message shows no toast.
    override fun onDeleteDeviceListFailed(errMsg: String?) {
        errMsg?.apply {
            showToast(this@DeviceManageActivity, this)
        }
    }

    // The home service refresh runs whether or not the screen is closing.
    override fun onReorderDeviceListSuccess(isNeedFinished: Boolean) {
        if (isNeedFinished) {
            finish()
        }
        val cynoRoService = ArouterHelper
                .getInstance()
                .buildService(this@DeviceManageActivity, "/cynoRoHome/HomeService") as ICynoRoService
        cynoRoService.onRefreshDeviceListEvent()
    }

    override fun onReorderDeviceListFailed(e: String?) {
        e?.apply {
            showToast(this@DeviceManageActivity, this)
        }
    }
}
