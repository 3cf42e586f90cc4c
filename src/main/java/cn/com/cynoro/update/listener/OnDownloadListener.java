package cn.com.cynoro.update.listener;

import java.io.File;

/**
 * 下载回调，都在主线程
 */
public interface OnDownloadListener {
    void start();

    /**
     * @param max      文件总大小（字节）
     * @param progress 已下载大小（字节）
     */
    void downloading(int max, int progress);

    void done(File apk);

    void cancel();

    void error(Exception e);
}
