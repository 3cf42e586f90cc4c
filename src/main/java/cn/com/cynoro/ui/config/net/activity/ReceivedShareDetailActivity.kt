/*
 * Shows a device share received from another family: the sending family's name, the receiver's
 * remark and the shared devices in a list. The ReceivedShareFamily passed to start is read in
 * initIntentData and drives initView. Tapping the remark row opens an edit dialog, and the saved
 * text goes to the presenter. On success, the new remark is written back into that same object and
 * into the label, so the dialog opens with it prefilled next time.
 */
package cn.com.cynoro.ui.config.net.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.com.cynoro.tool.component.base.mvp.BaseMVPActivity
import cn.com.cynoro.tool.utils.DensityUtils
import cn.com.cynoro.tool.utils.ToastUtils
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.adapter.ReceivedShareDetailAdapter
import cn.com.cynoro.ui.config.net.constants.ReceivedShareDetailContract
import cn.com.cynoro.ui.config.net.dialog.ShareRemarkEditDialog
import cn.com.cynoro.ui.config.net.entity.ReceivedShareFamily
import cn.com.cynoro.ui.config.net.presenter.ReceivedShareDetailPresenter

import com.fondesa.recyclerviewdivider.RecyclerViewDivider

/**
 * 分享的设备
 */
class ReceivedShareDetailActivity : BaseMVPActivity<ReceivedShareDetailContract.View, ReceivedShareDetailPresenter>(), ReceivedShareDetailContract.View {

    /**
     * 分享的详情
     */
    lateinit var receivedShareFamily: ReceivedShareFamily
    /**
     * Filled once in initView with the family's device list; this screen does not reload the list.
     */
    var adapter: ReceivedShareDetailAdapter? = null

    override fun initIntentData() {
        super.initIntentData()
        // initView reads this property, so it depends on this step having run first. The cast
        // expects the extra written by start.
        receivedShareFamily = intent.getSerializableExtra("extra_received_share_family") as ReceivedShareFamily
    }

    override fun getLayoutResId(): Int {
        return R.layout.confignet_activity_received_share_detail
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_share_detail_from).text = receivedShareFamily.fromFamilyName
        findViewById<TextView>(R.id.tv_received_share_detail_remark).text = receivedShareFamily.remarks
        findViewById<RelativeLayout>(R.id.rl_share_detail_remark).setOnClickListener { showRemarkDialog() }

        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_received_share_detail_list).layoutManager = linearLayoutManager
        adapter = ReceivedShareDetailAdapter()
        findViewById<RecyclerView>(R.id.rv_received_share_detail_list).adapter = adapter
        // Divider lines between rows are inset 18dp at the start and left out after the last row.
        RecyclerViewDivider.with(this).hideLastDivider().
        inset(DensityUtils.dp2px(18f), 0).color(ContextCompat.getColor(this, R.color.confignet_divider)).build().
        addTo(findViewById(R.id.rv_received_share_detail_list))

        adapter?.setList(receivedShareFamily.deviceShareVoList)
    }

    private fun showRemarkDialog() {
        val remarkDialog = ShareRemarkEditDialog(this)
        remarkDialog.setCommonCenterDialogMsgStub(R.layout.confignet_dialog_share_remark_edit)
        // The dialog opens with the current remark; Cancel only dismisses it.
        remarkDialog
                .setRemarks(receivedShareFamily.remarks)
                .setDialogTitle(R.string.share_device_detail_remark)
                .setLeftBtn(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .setRightBtn(R.string.save, { dialog, _ ->
                    val shareRemarkDialog = dialog as ShareRemarkEditDialog
                    // Input made only of whitespace counts as empty. In that case the toast is
                    // shown and the dialog stays open.
                    if (TextUtils.isEmpty(shareRemarkDialog.getRemark().trim())) {
                        ToastUtils.showCenterShort(mContext, getString(R.string.share_device_detail_remark_empty))
                    } else {
                        shareRemarkDialog.dismiss()
                        // The trimmed text is sent, so "  Home  " becomes "Home", and a null share
                        // id is sent as an empty string. The visible remark changes only once
                        // onModifyShareRemarksSuccess runs.
                        mPresenter.modifyShareRemarks(receivedShareFamily.id ?: "", shareRemarkDialog.getRemark().trim())
                    }
                })
        remarkDialog.show()
    }

    override fun createPresenter(): ReceivedShareDetailPresenter {
        return ReceivedShareDetailPresenter()
    }

    override fun onModifyShareRemarksSuccess(shareRemarks: String) {
        // Updating the model keeps the next dialog's prefilled text in step with the label.
        receivedShareFamily.remarks = shareRemarks
        findViewById<TextView>(R.id.tv_received_share_detail_remark).text = shareRemarks
    }

    override fun onModifyShareRemarksFailed(e: String?) {
        // A null message shows no toast.
        if (e != null) {
            showToast(this@ReceivedShareDetailActivity, e)
        }
    }

    companion object {
        fun start(context: Context, familyInfo: ReceivedShareFamily) {
            val starter = Intent(context, ReceivedShareDetailActivity::class.java)
            // Passed as a Serializable extra under the key that initIntentData reads.
            starter.putExtra(
                "extra_received_share_family",
                familyInfo
            )
            context.startActivity(starter)
        }
    }
}
