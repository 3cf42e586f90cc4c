/*
 * Full-width dialog pinned to the top without animation that lists the user's families, with the
 * current one handed to the adapter. A tapped family is reported through listener. The manage link
 * closes the dialog and opens the family page through goRNPage on the routed service.
 */
package cn.com.cynoro.ui.home.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.com.cynoro.arouter.ArouterHelper
import cn.com.cynoro.arouter.service.ICynoRoService
import cn.com.cynoro.tool.dialog.CommonDialog
import cn.com.cynoro.ui.home.R
import cn.com.cynoro.ui.home.adapter.FamilySwitchAdapter
import cn.com.cynoro.ui.home.entity.FamilyInfo

class FamilySwitchDialog constructor(
    context: Context,
    curFamily: FamilyInfo,
    familyList: List<FamilyInfo>
) : CommonDialog(
    context,
    R.layout.home_dialog_family_switch,
    ViewGroup.LayoutParams.MATCH_PARENT,
    Gravity.TOP,
    R.style.tool_NoAnimCommonDialog
) {

    /**
     * Assigned by the caller after construction. Clicks before that are dropped by the safe call,
     * and the dialog does not dismiss itself on a family click.
     */
    var listener: OnFamilyChangedListener? = null

    init {
        findViewById<RecyclerView>(R.id.rv_family_switch_dialog)
            .layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        val adapter = FamilySwitchAdapter(curFamily)

        adapter.setList(familyList)

        findViewById<RecyclerView>(R.id.rv_family_switch_dialog).adapter = adapter

        // position indexes the constructor's familyList, the same list given to the adapter, so
        // tapping the third row reports familyList[2].
        adapter.setOnItemClickListener { _, _, position ->
            listener?.onFamilyChanged(familyList[position])
        }

        findViewById<TextView>(R.id.tv_family_manage).setOnClickListener {
            // Dismissed before navigating so the dialog does not remain over the opened page.
            dismiss()
            (ArouterHelper.getInstance()
                .buildService(context, "/cynoRoRN/RnUsacentService") as ICynoRoService)
                .goRNPage(context, false, "uagw_app_home_and_settings", "family", null)
        }
    }

    interface OnFamilyChangedListener {
        fun onFamilyChanged(familyInfo: FamilyInfo)
    }
}
