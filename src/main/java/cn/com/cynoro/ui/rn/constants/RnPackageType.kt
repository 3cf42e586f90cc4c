/*
 * Numeric package type codes with labels: main bundle 1, product control panel 2, preview panel 3.
 */
package cn.com.cynoro.ui.rn.constants

enum class RnPackageType(var type: Int, var desc: String) {
    Main(1, "主功能包"),
    ProductDevicePanel(2, "正常产品的控制面板"),
    ProductPreviewDevicePanel(3, "预览的控制面板"),

}
