/*
 * Provides a base where all five download callbacks do nothing. Pass a subclass to
 * setOnDownloadListener and override only the events you need.
 */
package cn.com.cynoro.update.listener;

import java.io.File;

/**
 * OnDownloadListener 的空实现，按需覆写
 */
public class OnDownloadListenerAdapter implements OnDownloadListener {
    @Override
    public void start() {
    }

    @Override
    public void downloading(int max, int progress) {
    }

    @Override
    public void done(File apk) {
    }

    @Override
    public void cancel() {
    }

    @Override
    public void error(Exception e) {
    }
}
