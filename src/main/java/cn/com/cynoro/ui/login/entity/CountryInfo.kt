package cn.com.cynoro.ui.login.entity

import java.io.Serializable

/**
 * @description 国家列表
 */
data class CountryInfo(
        var countryRegion: String?,
        var code: String?
) : Serializable
