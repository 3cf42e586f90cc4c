/*
 * Shows a list of countries, each with an optional letter header taken from the first character of
 * its pinyin. setList turns headers on and setFilterList turns them off, and convert reads that
 * flag for every row it binds. A header appears on the first row and wherever the initial differs
 * from the row above it, so groups form only when the list is ordered by pinyin.
 */
package cn.com.cynoro.ui.login.adapter

import cn.com.cynoro.ui.login.R
import cn.com.cynoro.ui.login.entity.CountryInfoWithPinyin
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SelectCountryAdapter :
    BaseQuickAdapter<CountryInfoWithPinyin, BaseViewHolder>(
        R.layout.item_select_country
    ) {


    /**
     * Changed only by the two list setters.
     */
    var showLetter = true

    fun setFilterList(list: List<CountryInfoWithPinyin>) {
        this.showLetter = false
        // bypass the override so the letter headers stay hidden
        super.setList(list)
    }


    override fun setList(list: Collection<CountryInfoWithPinyin>?) {
        this.showLetter = true
        super.setList(list)
    }


    override fun convert(holder: BaseViewHolder, item: CountryInfoWithPinyin) {
        if (showLetter) {
            // Compares each row with the previous row. For the rows "Aodaliya", "Aiji" and "Baxi",
            // row 0 shows "A", row 1 hides its header (the comparison ignores case), and row 2
            // shows "B".
            val position = holder.adapterPosition
            if (position == 0) {
                holder.setGone(R.id.tv_select_country_letter, false)
                holder.setText(R.id.tv_select_country_letter, item.pinyin!!.substring(0, 1).toUpperCase())
            } else {
                val lastItem = getItem(position - 1)
                if (lastItem.pinyin!!.substring(0, 1).equals(item.pinyin!!.substring(0, 1), true)) {
                    holder.setGone(R.id.tv_select_country_letter, true)
                } else {
                    holder.setGone(R.id.tv_select_country_letter, false)
                    holder.setText(R.id.tv_select_country_letter, item.pinyin!!.substring(0, 1).toUpperCase())
                }
            }
        } else {
            // Filtered results hide every header.
            holder.setGone(R.id.tv_select_country_letter, true)
        }
        holder.setText(R.id.tv_select_country_name, item.countryInfo.countryRegion)
    }
}
