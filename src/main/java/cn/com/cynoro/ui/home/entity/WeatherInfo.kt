package cn.com.cynoro.ui.home.entity

import java.io.Serializable

/**
 * Describe: 周边天气信息
 */
data class WeatherInfo(
    var cond: String?,
    var temperature: String?,
    var pm25: String?,
    var airQuality: String?,
    var weatherIcon: String?,
    var condEnumValue: String?
) : Serializable
