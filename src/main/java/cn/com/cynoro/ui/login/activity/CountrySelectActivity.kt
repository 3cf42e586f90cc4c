/*
 * Shows a searchable country list and returns the chosen country to the calling activity. initData
 * asks the presenter for the countries. On success the countries are paired with the pinyin of
 * their region name, sorted by that pinyin and kept in allList. Each text change in the search
 * field filters allList into the adapter, and focus and text changes decide whether the hint label
 * shows. Tapping a row puts that row's CountryInfo in the result intent under
 * "extra_select_country", sets RESULT_OK and finishes.
 */
package cn.com.cynoro.ui.login.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.com.cynoro.tool.component.base.mvp.BaseMVPActivity
import cn.com.cynoro.tool.utils.DensityUtils
import cn.com.cynoro.tool.widget.ClearEditText
import cn.com.cynoro.tool.widget.EasyTitleBar
import cn.com.cynoro.tool.widget.SimpleTextWatcher
import cn.com.cynoro.ui.login.R
import cn.com.cynoro.ui.login.adapter.SelectCountryAdapter
import cn.com.cynoro.ui.login.contract.CountryListContract
import cn.com.cynoro.ui.login.entity.CountryInfo
import cn.com.cynoro.ui.login.entity.CountryInfoWithPinyin
import cn.com.cynoro.ui.login.presenter.CountryListPresenter
import com.fondesa.recyclerviewdivider.RecyclerViewDivider
import com.github.promeg.pinyinhelper.Pinyin

/**
 * 描述：选择国家列表
 */
class CountrySelectActivity : BaseMVPActivity<CountryListContract.View, CountryListPresenter>(), CountryListContract.View {
    /**
     * Assigned in initView, so filterData and updateList must not run before it.
     */
    lateinit var selectCountryAdapter: SelectCountryAdapter
    /**
     * Full sorted list from the last successful load. Filtering only reads it, so clearing the
     * search restores every row.
     */
    private var allList = mutableListOf<CountryInfoWithPinyin>()
    override fun getLayoutResId() = R.layout.activity_country_select

    override fun initStatusBar() {
        super.initStatusBar()
        window.apply {
            // The translucent flag is cleared and the bar-background flag is added so that
            // statusBarColor takes effect.
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // The light status bar flag gives dark icons on the white bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                statusBarColor = getColor(R.color.white)
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    override fun initView() {
        findViewById<EasyTitleBar>(R.id.select_country_title_bar).onLeftTextClickListener = View.OnClickListener {
            finish()
        }

        findViewById<ClearEditText>(R.id.et_select_country_search)
                .setOuterFocusChangeListener { _, _ ->
                    updateSearchHint()
                }

        findViewById<ClearEditText>(R.id.et_select_country_search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                updateSearchHint()
                filterData(s.toString())
            }
        })

        val layoutManager = LinearLayoutManager(this)
        val rvCountry = findViewById<RecyclerView>(R.id.rv_select_country)
        rvCountry.layoutManager = layoutManager

        selectCountryAdapter = SelectCountryAdapter()
        rvCountry.adapter = selectCountryAdapter

        selectCountryAdapter.setOnItemClickListener { _, _, position ->
            val intent = Intent()
            // The position indexes the adapter's current data, so after filtering it picks the row
            // shown, not the row at that position in allList.
            intent.putExtra("extra_select_country", selectCountryAdapter.data[position].countryInfo)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // 布局间分割线
        val divider = RecyclerViewDivider.with(this)
                .color(ContextCompat.getColor(this, R.color.login_divider))
                .inset(DensityUtils.dp2px(16f), 0)
                .build()

        divider.addTo(rvCountry)
    }

    override fun initData() {
        super.initData()
        mPresenter.getCountryList()
    }

    override fun createPresenter(): CountryListPresenter {
        return CountryListPresenter()
    }

    private fun filterData(keyword: String) {
        // Emptiness is checked after trimming, but matching uses the keyword as typed. " " shows
        // every country, while "a " matches only region names that contain "a ".
        if (TextUtils.isEmpty(keyword.trim())) {
            selectCountryAdapter.setList(allList)
        } else {
            val res = allList
                    .filter { (it.countryInfo.countryRegion?.contains(keyword)) == true }
                    .toMutableList()
            selectCountryAdapter.setFilterList(res)
        }
    }

    private fun updateSearchHint() {
        // The hint shows only when the field is unfocused and empty. Focused means GONE, unfocused
        // with text means GONE, and unfocused and empty means VISIBLE.
        val visibility = if (findViewById<ClearEditText>(R.id.et_select_country_search).hasFocus()) {
            View.GONE
        } else {
            if (TextUtils.isEmpty(findViewById<ClearEditText>(R.id.et_select_country_search).text)) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        findViewById<TextView>(R.id.tv_select_country_search_hint).visibility = visibility
    }

    override fun onGetCountryListSuccess(list: List<CountryInfo>?) {
        updateList(list)
    }

    override fun onGetCountryListFailed(e: String) {
        showToast(this, e)
    }

    private fun updateList(list: List<CountryInfo>?) {
        if (list == null) {
            // A null list clears the adapter but leaves allList as it was, so a later search still
            // filters the previous data.
            selectCountryAdapter.setList(null)
        } else {
            allList = list.map { CountryInfoWithPinyin(it, Pinyin.toPinyin(it.countryRegion, "")) }
                    .sortedWith { a, b -> (a?.pinyin ?: "").compareTo(b?.pinyin ?: "") }
                    .toMutableList()
            selectCountryAdapter.setList(allList)
        }
    }
}
