/*
 * Computes whole-hour or whole-minute gaps between two epoch-millisecond instants. Each instant is
 * first formatted with the given pattern and parsed back, so any field the pattern omits is
 * dropped before subtracting. Each function catches any exception, prints it and returns -1.
 */
package cn.com.cynoro.business.websocket

import java.text.SimpleDateFormat

class DateUtil {

    /**
     * The constants are milliseconds computed in Int: NH is 3,600,000, NM is 60,000, and ND is
     * 86,400,000, which still fits in Int.
     */
    companion object {
        /**
         * 通用 yyyy-MM-dd HH:mm:ss
         */
        const val YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss"

        /**
         * 天
         */
        const val ND = 1000 * 60 * 60 * 24

        /**
         * 小时
         */
        const val NH = 1000 * 60 * 60

        /**
         * 分钟
         */
        const val NM = 1000 * 60

        /**
         * 秒
         */
        const val NS = 1000

        /**
         * 获得两个日期之间相隔小时数
         *
         * @param startTime 开始的日期
         * @param endTime   结束的日期
         * @param format    指定时间格式
         * @return 返回相差的小时数
         */
        fun dateDiffHourByString(startTime: String, endTime: String, format: String): Long? {
            try {
                var sdf = SimpleDateFormat(format)
                // Both strings must hold epoch milliseconds, because toLong throws on anything
                // else and the catch below turns that into -1.
                val end = sdf.format(endTime.toLong())
                val start = sdf.format(startTime.toLong())
                sdf = SimpleDateFormat(format)
                val dateEnd = sdf.parse(end)
                val dateStart = sdf.parse(start)
                // With the pattern "yyyy-MM-dd HH", a start at 10:59 and an end at 11:01 become
                // 10:00 and 11:00, giving 1; with the full seconds pattern they give 0.
                return (dateEnd.time - dateStart.time) / NH
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // This is reached only after an exception was printed.
            return -1
        }

        /**
         * 获得两个日期之间相隔小时数
         *
         * @param startTime 开始的日期
         * @param endTime   结束的日期
         * @param format    指定时间格式
         * @return 返回相差的小时数
         */
        fun dateDiffHourByLong(startTime: Long, endTime: Long, format: String): Long? {
            try {
                var sdf = SimpleDateFormat(format)
                val curDay = sdf.format(endTime)
                val setDay = sdf.format(startTime)
                sdf = SimpleDateFormat(format)
                val dateEnd = sdf.parse(curDay)
                val dateStart = sdf.parse(setDay)
                // Long division truncates toward zero, so 89 minutes gives 1, and an end before
                // the start gives a negative count.
                return (dateEnd.time - dateStart.time) / NH
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return -1
        }

        /**
         * 获得两个日期之间相隔分钟数
         *
         * @param startTime 开始的日期
         * @param endTime   结束的日期
         * @param format    指定时间格式
         * @return 返回相差的分钟数
         */
        fun dateDiffMinuteByLong(startTime: Long, endTime: Long, format: String): Long? {
            try {
                var sdf = SimpleDateFormat(format)
                val curDay = sdf.format(endTime)
                val setDay = sdf.format(startTime)
                sdf = SimpleDateFormat(format)
                val dateEnd = sdf.parse(curDay)
                val dateStart = sdf.parse(setDay)
                // With YYYY_MM_DD_HH_MM_SS, 5,399,000 ms apart gives 89, because the leftover 59
                // seconds are truncated.
                return (dateEnd.time - dateStart.time) / NM
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return -1
        }


    }
}
