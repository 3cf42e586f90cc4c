/*
 * Wraps HomeDevice rows for a sectioned list; the adapter reads isHeader to choose header or item
 * layout.
 */
package cn.com.cynoro.ui.home.entity

import com.chad.library.adapter.base.entity.SectionEntity

class HomeDeviceSectionEntity(
    override val isHeader: Boolean,
    var normalDevice: HomeDevice?,
    var shareDevice: HomeDevice?,
    var isPlayAnimation: Boolean? = false
) : SectionEntity
