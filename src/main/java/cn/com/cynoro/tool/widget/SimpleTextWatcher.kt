package cn.com.cynoro.tool.widget

import android.text.Editable
import android.text.TextWatcher

/** 只需重写关心的方法的 TextWatcher */
open class SimpleTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {}
}
