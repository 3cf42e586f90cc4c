package cn.com.cynoro.ui.home.constants

/**
 * 温度单位：key 为用户信息中的 temperatureUnit，display 为显示的单位符号
 */
enum class TemperatureUnitType(val key: String, val display: String) {
    C("C", "℃"),
    F("F", "℉")
}
