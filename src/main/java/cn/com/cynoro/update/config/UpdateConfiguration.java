/*
 * Holds the options for one download run, set through chained setters that each return this.
 * DownloadManager takes a reference to it when download starts. From it DownloadManager reads the
 * listener and the flags for the log, toast, notification, ongoing state and install page. The
 * install page, notification, toast and usePlatform flags default to true; logging and forced
 * upgrade default to false.
 */
package cn.com.cynoro.update.config;

import cn.com.cynoro.update.listener.OnDownloadListener;

/**
 * 下载配置
 */
public class UpdateConfiguration {
    /**
     * The listener may be null; every place DownloadManager invokes it checks for null first.
     */
    private OnDownloadListener onDownloadListener;
    private boolean enableLog;
    /**
     * This also applies when a cached file with a matching MD5 is reused: the install page opens
     * without a new download.
     */
    private boolean jumpInstallPage = true;
    private boolean showNotification = true;
    private boolean showBgdToast = true;
    private boolean usePlatform = true;
    private boolean forcedUpgrade;

    public UpdateConfiguration setOnDownloadListener(OnDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
        return this;
    }

    /** 是否打印下载日志 */
    public UpdateConfiguration setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }

    /** 下载完成后是否打开安装界面 */
    public UpdateConfiguration setJumpInstallPage(boolean jumpInstallPage) {
        this.jumpInstallPage = jumpInstallPage;
        return this;
    }

    /** 是否在通知栏显示下载进度 */
    public UpdateConfiguration setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    /** 开始下载时是否提示“正在后台下载” */
    public UpdateConfiguration setShowBgdToast(boolean showBgdToast) {
        this.showBgdToast = showBgdToast;
        return this;
    }

    /** 保留的配置项，下载始终用 OkHttp */
    public UpdateConfiguration setUsePlatform(boolean usePlatform) {
        this.usePlatform = usePlatform;
        return this;
    }

    /** 强制升级：下载中通知不可清除 */
    public UpdateConfiguration setForcedUpgrade(boolean forcedUpgrade) {
        this.forcedUpgrade = forcedUpgrade;
        return this;
    }

    public OnDownloadListener getOnDownloadListener() {
        return onDownloadListener;
    }

    public boolean isEnableLog() {
        return enableLog;
    }

    public boolean isJumpInstallPage() {
        return jumpInstallPage;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public boolean isShowBgdToast() {
        return showBgdToast;
    }

    public boolean isForcedUpgrade() {
        return forcedUpgrade;
    }
}
