/*
 * Enumerates the three execution states of a one-tap task; they carry no values.
 */
package cn.com.cynoro.ui.home.constants

/**
 * 一键执行任务状态：待执行、执行中、执行成功
 */
enum class SmartManualTaskStatus {
    Ready,
    Processing,
    Success
}
