/*
 * A category node that nests child categories through subCateNameList, forming a tree.
 */
package cn.com.cynoro.ui.config.net.entity

import java.io.Serializable

class DeviceCategory(
    var cateIcon: String?,
    var cateName: String?, var level: Int?, var networkConfigModel: String?,
    var subCateNameList: MutableList<DeviceCategory>?
) : Serializable
