/*
 * Downloads an update apk, one run at a time, and can open the installer afterwards. Callers set
 * the url, name, optional MD5, icon and configuration on the process-wide instance, then call
 * download. download validates the input, may reuse a cached file whose MD5 matches, and otherwise
 * starts a worker thread running run. run streams the body to a .tmp file, renames it and checks
 * the MD5. Progress, completion and errors are posted to the main thread. The downloading flag,
 * which run clears, makes overlapping calls return early.
 */
package cn.com.cynoro.update.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import cn.com.cynoro.update.config.UpdateConfiguration;
import cn.com.cynoro.update.listener.OnDownloadListener;
import cn.com.cynoro.update.utils.FileUtil;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * apk 下载：OkHttp 在后台线程下载到 externalCacheDir（无则 cacheDir），回调在主线程；
 * 给了 MD5 时校验，已有同 MD5 的文件则不再下载
 */
public final class DownloadManager {
    private static final String TAG = "DownloadManager";
    private static final String CHANNEL_ID = "app_update";
    /**
     * A fixed id makes each progress update replace the same notification and lets cancelNotify
     * remove it.
     */
    private static final int NOTIFY_ID = 1011;
    private static DownloadManager instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String apkName;
    private String apkUrl;
    private String apkMD5;
    private int smallIcon;
    private UpdateConfiguration configuration = new UpdateConfiguration();
    private volatile boolean downloading;

    private DownloadManager(Context context) {
        // Keeps the application context when one exists, so the singleton does not hold on to an
        // Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) instance = new DownloadManager(context);
        return instance;
    }

    public DownloadManager setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    public DownloadManager setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public DownloadManager setApkMD5(String apkMD5) {
        this.apkMD5 = apkMD5;
        return this;
    }

    public DownloadManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public DownloadManager setConfiguration(UpdateConfiguration configuration) {
        // Passing null resets to a fresh default configuration rather than keeping the previous
        // one.
        this.configuration = configuration != null ? configuration : new UpdateConfiguration();
        return this;
    }

    public synchronized void download() {
        // The configuration and listener are captured here, so calling setConfiguration
        // mid-download does not change this run's callbacks or flags.
        final UpdateConfiguration config = configuration;
        final OnDownloadListener listener = config.getOnDownloadListener();
        // A second call while the worker runs is dropped without any callback to its listener.
        if (downloading) {
            log(config, "already downloading, ignore");
            return;
        }
        if (TextUtils.isEmpty(apkUrl) || TextUtils.isEmpty(apkName)) {
            // Even argument errors reach the listener on the main thread, after download has
            // already returned.
            post(() -> {
                if (listener != null) listener.error(new IllegalArgumentException("apkUrl and apkName must not be empty"));
            });
            return;
        }
        // The cache check and the download both use dir/apkName, so reusing a name means a new
        // download overwrites the earlier file.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        final File apk = new File(dir, apkName);
        final String md5 = apkMD5;
        // Without an MD5 the cached file is never trusted and is downloaded again.
        if (!TextUtils.isEmpty(md5) && apk.isFile() && md5.equalsIgnoreCase(FileUtil.getFileMD5(apk))) {
            log(config, "apk exists with same md5: " + apk);
            post(() -> {
                if (listener != null) listener.done(apk);
                if (config.isJumpInstallPage()) install(apk);
            });
            return;
        }
        // The flag is set only after the early exits, so a validation failure or a cache hit
        // leaves later calls free to start.
        downloading = true;
        final String url = apkUrl;
        post(() -> {
            if (listener != null) listener.start();
            if (config.isShowBgdToast()) Toast.makeText(context, "正在后台下载新版本…", Toast.LENGTH_SHORT).show();
            notifyProgress(config, 0, -1);
        });
        new Thread(() -> run(config, listener, url, md5, apk), "apk-download").start();
    }

    private void run(UpdateConfiguration config, OnDownloadListener listener, String url, String md5, File apk) {
        // Bytes go to a .tmp sibling first, so an interrupted run never leaves a partial file
        // under apkName.
        File temp = new File(apk.getPath() + ".tmp");
        // A new client is built for each run. The 60-second read timeout aborts a stalled
        // transfer, which then ends in the catch block.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) throw new IOException("HTTP " + response.code());
            // contentLength is -1 when the server sends no length, which makes max <= 0. In that
            // case percent stays -1, listener.downloading is never called and the notification
            // shows indeterminate progress.
            int max = (int) body.contentLength();
            int progress = 0;
            int lastPercent = -1;
            FileUtil.createFile(apk.getParent(), temp.getName());
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    progress += len;
                    // The 100L keeps progress*100 from overflowing int past about 21 MB. Posts
                    // happen only when the whole percent changes. For example, a 1,000,000-byte
                    // file read in 8,192-byte chunks posts about 101 times (percent 0 to 100)
                    // instead of 123.
                    int percent = max > 0 ? (int) (progress * 100L / max) : -1;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        final int p = progress;
                        post(() -> {
                            if (listener != null && max > 0) listener.downloading(max, p);
                            notifyProgress(config, max, p);
                        });
                    }
                }
            }
            if (apk.exists()) apk.delete();
            if (!temp.renameTo(apk)) throw new IOException("rename failed: " + apk);
            // On a mismatch the renamed file is deleted, so a bad download cannot later pass as
            // cached. The catch block then reports the mismatch as an error.
            if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(FileUtil.getFileMD5(apk))) {
                apk.delete();
                throw new IOException("apk md5 mismatch");
            }
            log(config, "download done: " + apk);
            // The flag is cleared before done is posted, so the listener may call download again
            // from done.
            downloading = false;
            post(() -> {
                cancelNotify();
                if (listener != null) listener.done(apk);
                if (config.isJumpInstallPage()) install(apk);
            });
        } catch (Exception e) {
            // Any exception, including an HTTP failure, cancels the notification and reaches
            // listener.error; listener.cancel is never called here.
            log(config, "download error: " + e);
            temp.delete();
            downloading = false;
            post(() -> {
                cancelNotify();
                if (listener != null) listener.error(e);
            });
        }
    }

    /**
     * 打开安装界面；需要 Manifest 里 authorities 为 ${applicationId}.fileProvider 的 FileProvider
     */
    private void install(File apk) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apk);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apk);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            // Failures, such as a missing FileProvider or no installer app, are only logged; done
            // has already been delivered by then.
            Log.e(TAG, "install failed", e);
        }
    }

    /**
     * 通知栏进度；max <= 0 时为不定进度
     */
    @SuppressWarnings("MissingPermission")
    private void notifyProgress(UpdateConfiguration config, int max, int progress) {
        // A smallIcon of 0 turns notifications off completely, because a notification cannot be
        // posted without a small icon.
        if (!config.isShowNotification() || smallIcon == 0) return;
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        if (!manager.areNotificationsEnabled()) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "App update", NotificationManager.IMPORTANCE_LOW));
        }
        // Progress is mapped to a 0-100 scale; for example, 3,000,000 of 12,000,000 bytes shows
        // 25. An unknown length gives an indeterminate bar at 0.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle("正在下载新版本")
                .setOnlyAlertOnce(true)
                .setOngoing(config.isForcedUpgrade())
                .setProgress(100, max > 0 ? (int) (progress * 100L / max) : 0, max <= 0);
        try {
            manager.notify(NOTIFY_ID, builder.build());
        } catch (SecurityException ignored) {
            // Android 13+ 未授予通知权限
        }
    }

    private void cancelNotify() {
        NotificationManagerCompat.from(context).cancel(NOTIFY_ID);
    }

    private void post(Runnable runnable) {
        main.post(runnable);
    }

    private void log(UpdateConfiguration config, String msg) {
        if (config.isEnableLog()) Log.d(TAG, msg);
    }
}
