package cn.com.cynoro.arouter.callback

/**
 * 类描述: 面板的下载状态
 *
 */
data class PanelDownloadState(var progressState: DownloadState = DownloadState.EMPTY, var progress: Int = 0)
