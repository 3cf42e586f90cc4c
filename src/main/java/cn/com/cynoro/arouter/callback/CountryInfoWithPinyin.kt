/*
 * Pairs one CountryInfo with a pinyin string kept beside it.
 */
package cn.com.cynoro.arouter.callback

data class CountryInfoWithPinyin(var countryInfo: CountryInfo, var pinyin: String)
