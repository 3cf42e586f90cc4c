/*
 * Maps each scanned code kind to the integer type that identifies it.
 */
package cn.com.cynoro.ui.scan.constants

/**
 * 二维码内容类型：配网（产品二维码）、控制面板（虚拟设备预览）
 */
enum class ScanResultType(val type: Int) {
    NetConfig(1),
    ControlPanel(2)
}
