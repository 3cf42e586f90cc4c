package cn.com.cynoro.ui.rn.custom

/**
 * Description: RN升级
 */
interface ServerRNUpdateListener {
    /**
     * 无更新
     */
    fun onServerRnNoNewVersion()

    /**
     * 下载成功
     */
    fun onServerRNUpdateSuccess()

    /***
     * 下载失败
     */
    fun onServerRNUpdateFailed()
}
