/*
 * Pairs a CountryInfo with a pinyin string kept alongside it.
 */
package cn.com.cynoro.ui.login.entity

data class CountryInfoWithPinyin(
        var countryInfo: CountryInfo,
        var pinyin: String
)
