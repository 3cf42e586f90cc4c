/*
 * Computes whole-hour or whole-minute differences between two epoch-millisecond timestamps. Each
 * companion function formats both instants with the caller's SimpleDateFormat pattern and parses
 * the strings back to Date. It then subtracts the two and divides by one of the millisecond
 * constants. Any exception is printed and the function returns -1.
 */
package cn.com.cynoro.ui.config.net.utils

import java.text.SimpleDateFormat
import java.util.Date

class DateUtil {

    companion object{
        const val YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss"
        /**
         * Milliseconds per second; NM, NH and ND build on it to give 60,000, 3,600,000 and
         * 86,400,000, all within Int range.
         */
        const val NS = 1000
        const val NM = 60 * NS
        const val NH = 60 * NM
        const val ND = 24 * NH


        /**
         * Both strings must be decimal epoch milliseconds; a non-numeric one makes toLong throw
         * inside the try, so the result is -1.
         */
        fun dateDiffHourByString(startTime: String, endTime: String, format: String): Long? {
            // 获得两个时间的毫秒时间差异
            val diff: Long
            try {
                // 按照传入的格式生成一个simpledateformate对象
                val sd = SimpleDateFormat(format)
                // Formatting and then reparsing drops any precision the pattern lacks, e.g. with
                // "yyyy-MM-dd" two times on the same day give 0 hours.
                val endStr=sd.format(endTime.toLong())
                val startStr=sd.format(startTime.toLong())
                val sdTime = SimpleDateFormat(format)
                // 将时间转化成Date
                val endDate = sdTime.parse(endStr)
                val startDate = sdTime.parse(startStr)
                diff = endDate.time - startDate.time
                // Long division truncates toward zero: a 5,400,000 ms gap divided by 3,600,000
                // gives 1.
                return (diff / NH)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return -1
        }

        /**
         * Same steps as dateDiffHourByString, but the timestamps arrive as Long, so no
         * string-to-number step can fail.
         */
        fun dateDiffHourByLong(startTime: Long, endTime: Long, format: String): Long? {
            // 获得两个时间的毫秒时间差异
            val diff: Long
            try {
                // 按照传入的格式生成一个simpledateformate对象
                val sd = SimpleDateFormat(format)
                val endStr=sd.format(endTime)
                val startStr=sd.format(startTime)
                val sdTime = SimpleDateFormat(format)
                // 将时间转化成Date
                val endDate = sdTime.parse(endStr)
                val startDate = sdTime.parse(startStr)
                diff = endDate.time - startDate.time
                return (diff / NH)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return -1
        }

        fun dateDiffMinuteByLong(startTime: Long, endTime: Long, format: String): Long? {
            // 获得两个时间的毫秒时间差异
            val diff: Long
            try {
                // 按照传入的格式生成一个simpledateformate对象
                val sd = SimpleDateFormat(format)
                val endStr=sd.format(endTime)
                val startStr=sd.format(startTime)
                val sdTime = SimpleDateFormat(format)
                // 将时间转化成Date
                val endDate = sdTime.parse(endStr)
                val startDate = sdTime.parse(startStr)
                diff = endDate.time - startDate.time
                // Divides by 60,000, so a 150,000 ms gap yields 2 minutes.
                return (diff / NM)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return -1
        }
    }

}
