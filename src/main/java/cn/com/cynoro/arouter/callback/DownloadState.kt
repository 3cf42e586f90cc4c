package cn.com.cynoro.arouter.callback

/**
 * 类描述: 通用的下载状态情况
 *
 */
enum class DownloadState {
    /**
     * PanelDownloadState starts here, with progress 0.
     */
    EMPTY,//表示没有下载过，默认状态
    DOWNLOADING,//表示正在下载
    DOWNLOADED,//表示已下载
    FAILED,//下载失败
    BG_DOWNLOAD,//准备下载但是在后台
    BG_DOWNLOADING,//正在后台下载
    EXIT//下载过但是已被删除
}
