/*
 * Converts dp to pixels with the system display density, rounding to the nearest pixel. For
 * example, 10 dp at density 2.75 gives 27.5 plus 0.5, truncated to 28.
 */
package cn.com.cynoro.tool.utils

import android.content.Context
import android.content.res.Resources

/** 尺寸换算 */
object DensityUtils {
    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
