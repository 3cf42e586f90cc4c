/*
 * List row for a sectioned adapter; isHeader decides header versus sub-category item.
 */
package cn.com.cynoro.ui.config.net.entity

import com.chad.library.adapter.base.entity.SectionEntity

class SubCategoryWithHeader(override val isHeader: Boolean, var headerTitle: String?, var subCategoryInfo: DeviceCategory? = null) : SectionEntity
