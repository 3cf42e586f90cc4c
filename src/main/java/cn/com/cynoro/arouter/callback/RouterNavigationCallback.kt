/*
 * Reports whether navigation with a given Postcard succeeded or failed.
 */
package cn.com.cynoro.arouter.callback

import com.alibaba.android.arouter.facade.Postcard

interface RouterNavigationCallback {
    fun onSuccess(postcard: Postcard)
    fun onFail(postcard: Postcard)
}
