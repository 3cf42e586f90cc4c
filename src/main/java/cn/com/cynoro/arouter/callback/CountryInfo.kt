/*
 * Serializable country record that holds a region name and two code strings.
 */
package cn.com.cynoro.arouter.callback

import java.io.Serializable

data class CountryInfo(
    var countryRegion: String?,
    var code: String?,
    var nationCode: String
) : Serializable
