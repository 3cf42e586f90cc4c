/*
 * Sorts reset ways in ascending order of sortId.
 */
package cn.com.cynoro.ui.config.net.activity

import cn.com.cynoro.ui.config.net.entity.DeviceResetWayInfo

import java.util.Comparator

/**
 * Orders reset ways by their sort id.
 */
class ResetWaySortIdComparator<T>: Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // Any element that is not a DeviceResetWayInfo makes this cast throw ClassCastException.
        val way1 = o1 as DeviceResetWayInfo
        val way2 = o2 as DeviceResetWayInfo

        return compareValues(way1.sortId, way2.sortId)
    }
}
