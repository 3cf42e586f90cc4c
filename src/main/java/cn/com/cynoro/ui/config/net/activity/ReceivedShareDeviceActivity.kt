/*
 * Shows the families that have shared devices with the current user, in a pull-to-refresh list.
 * The first load and every swipe refresh both go through loadData to the presenter's
 * getShareDeviceList. The presenter answers through onGetShareDeviceListSuccess or
 * onGetShareDeviceListFailed, and both of them stop the swipe spinner. Tapping a row opens
 * ReceivedShareDetailActivity for that family. The blocking loading indicator is skipped during a
 * swipe refresh, and its dismissal is delayed by 500 ms.
 */
package cn.com.cynoro.ui.config.net.activity

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.com.cynoro.tool.component.base.mvp.BaseMVPActivity
import cn.com.cynoro.tool.utils.DensityUtils
import cn.com.cynoro.ui.config.net.R
import cn.com.cynoro.ui.config.net.adapter.ReceivedShareFamilyAdapter
import cn.com.cynoro.ui.config.net.contract.ReceivedShareDeviceContract
import cn.com.cynoro.ui.config.net.entity.ReceivedShareFamily
import cn.com.cynoro.ui.config.net.presenter.ReceivedShareDevicePresenter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.fondesa.recyclerviewdivider.RecyclerViewDivider

import kotlinx.android.synthetic.main.confignet_activity_received_share_device.*

class ReceivedShareDeviceActivity : BaseMVPActivity<ReceivedShareDeviceContract.View, ReceivedShareDevicePresenter>(),
    ReceivedShareDeviceContract.View {
    // Null until initView runs; the click handler below depends on initView having set it.
    var adapter: ReceivedShareFamilyAdapter? = null

    override fun getLayoutResId(): Int {
        return R.layout.confignet_activity_received_share_device
    }

    override fun initView() {
        // A swipe refreshes through the same presenter call as the first load, so the same
        // callbacks handle both.
        share_swipe_refresh_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadData()
            }
        })

        rv_received_share_list.layoutManager = LinearLayoutManager(this)
        adapter = ReceivedShareFamilyAdapter()
        rv_received_share_list.adapter = adapter
        adapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Reads the typed item from the activity's own adapter field, because the
                // callback's parameter is a wildcard BaseQuickAdapter.
                val item = this@ReceivedShareDeviceActivity.adapter!!.getItem(position)
                ReceivedShareDetailActivity.start(this@ReceivedShareDeviceActivity, item)
            }
        })

        // Draws dividers between rows but not after the last one, indented by 18 dp converted to
        // pixels.
        RecyclerViewDivider.with(this)
            .hideLastDivider()
            .inset(DensityUtils.dp2px(18f), 0)
            .color(ContextCompat.getColor(this, R.color.confignet_divider))
            .build()
            .addTo(rv_received_share_list)
    }

    override fun initData() {
        super.initData()

        // Starts the first load after the base class has done its own setup.
        loadData()
    }

    private fun loadData() {
        mPresenter.getShareDeviceList()
    }

    override fun createPresenter(): ReceivedShareDevicePresenter {
        return ReceivedShareDevicePresenter()
    }

    override fun showLoading() {
        // During a swipe refresh the spinner already shows progress, so the base loading indicator
        // is not shown a second time.
        if (!share_swipe_refresh_layout.isRefreshing) {
            super.showLoading()
        }
    }

    override fun dismissLoading() {
        // Hides the indicator 500 ms later, and not at all if the activity is finishing by then.
        rv_received_share_list.postDelayed(Runnable {
            if (isFinishing) {
                return@Runnable
            }
            super.dismissLoading()
        }, 500)
    }

    override fun onGetShareDeviceListSuccess(list: List<ReceivedShareFamily>?) {
        adapter?.setList(list)
        // Stops the spinner; the failure callback does the same, so a refresh never stays
        // spinning.
        share_swipe_refresh_layout.isRefreshing = false
    }

    override fun onGetShareDeviceListFailed(e: String?) {
        // Shows a toast only when the presenter sends a message; a null message just stops the
        // spinner.
        e?.run { showToast(this@ReceivedShareDeviceActivity, this) }

        share_swipe_refresh_layout.isRefreshing = false
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, ReceivedShareDeviceActivity::class.java)
            context.startActivity(intent)
        }
    }
}
