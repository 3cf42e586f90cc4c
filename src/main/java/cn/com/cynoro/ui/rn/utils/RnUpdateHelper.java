/*
 * Keeps one module's unpacked package on disk and replaces it from one of two zip sources: a copy
 * shipped in the app's assets, or a file downloaded over HTTP. dispatchModule and hotfix both
 * queue their work on one shared single-thread executor, so installs from every helper instance
 * run one after another. Each feeds a zip stream into installZip, which unpacks into a staging
 * folder, swaps it in for the bundle directory and only then writes the version file. Results are
 * posted to the main looper and handed to whatever listener is set when they run.
 */
package cn.com.cynoro.ui.rn.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.com.cynoro.log.ULog;
import cn.com.cynoro.ui.rn.constants.RNConfig;
import cn.com.cynoro.ui.rn.entity.RnUpdateInfo;
import cn.com.cynoro.update.utils.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * RN（或 H5）模块包的本地管理：
 * 包解压在 RN_PATH/模块id/bundle/ 下（RN 为 index.android.bundle，H5 为 index.html），版本号记在 RN_PATH/模块id/version.txt。
 * dispatchModule：assets 中内置的包（模块id.zip，版本见 assets/bundleVersion.txt 中的 模块id=版本）比本地新时解压到本地；
 * hotfix：下载服务器返回的新包（给出 MD5 时先校验）并解压替换。结果在主线程回调 OnRnUpdateListener。
 */
public class RnUpdateHelper {

    /** 失败 */
    public static final int RESULT_FAILED = -1;
    /** 使用本地已有的包 */
    public static final int RESULT_LOCAL = 0;
    /** 已从 assets 更新 */
    public static final int RESULT_ASSETS_UPDATED = 1;
    /** 已从服务器更新 */
    public static final int RESULT_SERVER_UPDATED = 2;

    private static final String TAG = "RnUpdateHelper";
    private static final String RN_BUNDLE_FILE = "index.android.bundle";
    /**
     * Returned when no usable local package exists; dispatchModule installs the asset copy
     * whenever it sees this value, without comparing versions.
     */
    private static final String NO_VERSION = "0";

    // 同一时间只处理一个包的文件操作
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper so notifyResult delivers callbacks on the UI thread, whichever
     * thread queued the work.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Created lazily by httpClient under the class lock, then shared by all downloads.
     */
    private static OkHttpClient sHttpClient;

    public interface OnRnUpdateListener {
        void onUpdateResult(String moduleId, int resultCode);
    }

    private final Context context;
    private final String moduleId;
    private OnRnUpdateListener rnUpdateListener;

    public RnUpdateHelper(Context context, String moduleId) {
        // The application context is kept when there is one, so tasks waiting on the executor do
        // not keep an Activity reachable.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.moduleId = moduleId;
    }

    public OnRnUpdateListener getRnUpdateListener() {
        return rnUpdateListener;
    }

    public void setRnUpdateListener(OnRnUpdateListener rnUpdateListener) {
        this.rnUpdateListener = rnUpdateListener;
    }

    public File getModuleDir() {
        // Every other path derives from this one, and RN_PATH is read again on each call rather
        // than cached.
        return new File(RNConfig.Companion.getRN_PATH(), moduleId);
    }

    public File getBundleDir() {
        return new File(getModuleDir(), RNConfig.BUNDLE_DIR);
    }

    private File getVersionFile() {
        return new File(getModuleDir(), RNConfig.VERSION_NAME);
    }

    /**
     * 本地包的版本号，本地没有包时为 "0"
     */
    public String readLocalModuleVersion() {
        File versionFile = getVersionFile();
        File[] bundleFiles = getBundleDir().listFiles();
        // Both checks matter: if installZip deleted the bundle directory but failed to rename the
        // new one in, the old version file is still there, yet this reports no package. listFiles
        // returns null when the directory is missing.
        if (!versionFile.exists() || bundleFiles == null || bundleFiles.length == 0) {
            return NO_VERSION;
        }
        try {
            // readText joins lines without separators, and blank content counts as no version.
            String version = readText(new FileInputStream(versionFile)).trim();
            return TextUtils.isEmpty(version) ? NO_VERSION : version;
        } catch (IOException e) {
            ULog.e(TAG, e);
            return NO_VERSION;
        }
    }

    /**
     * 是否为 RN 包（有 index.android.bundle），否则按 H5 包处理
     */
    public boolean isBundleFileNameValid() {
        // Only a regular file counts; a missing bundle directory, or a folder with that name,
        // gives false.
        return new File(getBundleDir(), RN_BUNDLE_FILE).isFile();
    }

    /**
     * H5 包的入口页（包目录不存在时创建）
     */
    public File getOrCreateH5Dir() {
        File dir = getBundleDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Only the directory is created; the returned entry-page file itself is not.
        return new File(dir, RNConfig.H5_HOME);
    }

    /**
     * 检查 assets 中内置的包，比本地新时解压到本地
     */
    public void dispatchModule(final String moduleId) {
        // Waits behind any install or download already queued on the shared executor, including
        // those of other helpers.
        EXECUTOR.execute(() -> {
            int result = RESULT_LOCAL;
            try {
                String assetName = RNConfig.Companion.getAssetBundleFileName(moduleId);
                String assetVersion = readAssetVersion(moduleId);
                String localVersion = readLocalModuleVersion();
                // Example: asset 1.0.10 against local 1.0.9 gives 1, so the asset zip is
                // installed. Equal versions, or a null asset version (no zip in assets), keep the
                // local package and report RESULT_LOCAL.
                if (assetVersion != null && (NO_VERSION.equals(localVersion) || compareVersion(assetVersion, localVersion) > 0)) {
                    ULog.d(TAG, "assets 包较新，解压 " + moduleId + ": " + localVersion + " -> " + assetVersion);
                    try (InputStream in = context.getAssets().open(assetName)) {
                        installZip(in, assetVersion);
                    }
                    result = RESULT_ASSETS_UPDATED;
                } else {
                    ULog.d(TAG, "本地存储的版本 >= assets的版本: " + moduleId + "," + localVersion);
                }
            } catch (Exception e) {
                ULog.e(TAG, e);
                result = RESULT_FAILED;
            }
            notifyResult(moduleId, result);
        });
    }

    /**
     * 下载服务器上的新包并替换本地包
     */
    public void hotfix(final RnUpdateInfo info) {
        // Bad input is rejected on the calling thread before anything is queued, but the failure
        // is still delivered later through the main handler.
        if (info == null || TextUtils.isEmpty(info.getFileUrl())) {
            ULog.e(TAG, "hotfix: 下载地址为空 " + moduleId);
            notifyResult(moduleId, RESULT_FAILED);
            return;
        }
        EXECUTOR.execute(() -> {
            int result;
            // The download lands in the module directory; the finally block deletes it whether or
            // not the install succeeds.
            File tempFile = new File(getModuleDir(), RNConfig.TEMP_NAME);
            try {
                ULog.d(TAG, "开始下载 " + moduleId + ": " + info.getFileUrl());
                download(info.getFileUrl(), tempFile);
                // The MD5 is checked only when the server supplied fileSign, and case is ignored
                // so either hex case matches. A mismatch throws before installZip, which leaves
                // the current bundle untouched.
                if (!TextUtils.isEmpty(info.getFileSign()) && !info.getFileSign().equalsIgnoreCase(FileUtil.getFileMD5(tempFile))) {
                    throw new IOException("md5 mismatch: " + moduleId);
                }
                // A missing versionName is recorded as "1", the same default readAssetVersion
                // uses.
                String version = TextUtils.isEmpty(info.getVersionName()) ? "1" : info.getVersionName();
                try (InputStream in = new FileInputStream(tempFile)) {
                    installZip(in, version);
                }
                ULog.d(TAG, "更新完成 " + moduleId + ", version: " + version);
                result = RESULT_SERVER_UPDATED;
            } catch (Exception e) {
                ULog.e(TAG, e);
                result = RESULT_FAILED;
            } finally {
                tempFile.delete();
            }
            notifyResult(moduleId, result);
        });
    }

    private void notifyResult(final String moduleId, final int result) {
        // The listener field is read when the posted task runs, not when it is posted, so a
        // listener set or cleared in between decides who hears the result.
        MAIN_HANDLER.post(() -> {
            if (rnUpdateListener != null) {
                rnUpdateListener.onUpdateResult(moduleId, result);
            }
        });
    }

    private static synchronized OkHttpClient httpClient() {
        if (sHttpClient == null) {
            sHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return sHttpClient;
    }

    private void download(String url, File target) throws IOException {
        File parent = target.getParentFile();
        // The module directory may not exist yet on a first install, and the temp file lives
        // there.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("can not create " + parent);
        }
        Request request = new Request.Builder().url(url).build();
        try (Response response = httpClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            // Non-2xx statuses become an IOException, so hotfix reports RESULT_FAILED;
            // try-with-resources closes the response either way.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("download failed: " + response.code() + " " + url);
            }
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                copy(in, out);
            }
        }
    }

    /**
     * 解压到临时目录，成功后替换 bundle 目录并写入版本号
     */
    private void installZip(InputStream zipStream, String version) throws IOException {
        File moduleDir = getModuleDir();
        if (!moduleDir.exists() && !moduleDir.mkdirs()) {
            throw new IOException("can not create " + moduleDir);
        }
        // The package is unpacked into a sibling staging folder, which is cleared first so
        // leftovers from an earlier run cannot mix into the new package.
        File unzipDir = new File(moduleDir, RNConfig.BUNDLE_DIR + "_new");
        deleteRecursively(unzipDir);
        unzip(zipStream, unzipDir);
        File contentDir = findContentDir(unzipDir);
        File bundleDir = getBundleDir();
        // The old bundle is removed only after unzip has succeeded, so a zip that fails to unpack
        // leaves the current package in place.
        deleteRecursively(bundleDir);
        // When contentDir is the staging folder itself, the rename moves all of it and the
        // following delete finds nothing. When contentDir is nested, that delete removes the
        // now-empty wrapper.
        if (!contentDir.renameTo(bundleDir)) {
            throw new IOException("can not move " + contentDir + " to " + bundleDir);
        }
        deleteRecursively(unzipDir);
        // The version is written last, so it is recorded only once the new bundle is in place.
        try (OutputStream out = new FileOutputStream(getVersionFile())) {
            out.write(version.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * 包内容可能在 zip 的某个顶层目录里：找到含入口文件的目录
     */
    private static File findContentDir(File dir) {
        // Goes down one level while the current folder holds neither entry file and has exactly
        // one subfolder. Example: a zip holding app/index.html unpacks to staging/app/index.html;
        // staging lacks the entry and has the single folder app, so app is returned. With two
        // top-level entries the loop stops and returns the staging folder.
        File current = dir;
        while (!new File(current, RN_BUNDLE_FILE).exists() && !new File(current, RNConfig.H5_HOME).exists()) {
            File[] children = current.listFiles();
            if (children == null || children.length != 1 || !children[0].isDirectory()) {
                break;
            }
            current = children[0];
        }
        return current;
    }

    private static void unzip(InputStream in, File targetDir) throws IOException {
        if (!targetDir.exists() && !targetDir.mkdirs()) {
            throw new IOException("can not create " + targetDir);
        }
        // The trailing separator stops a sibling folder whose name merely starts with the target's
        // name from passing the prefix check.
        String targetPath = targetDir.getCanonicalPath() + File.separator;
        try (ZipInputStream zis = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(targetDir, entry.getName());
                // 防止 ../ 跳出目标目录
                if (!out.getCanonicalPath().startsWith(targetPath)) {
                    throw new IOException("bad zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // Parents are created here because a zip may list files without separate
                    // directory entries.
                    File parent = out.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    try (OutputStream os = new FileOutputStream(out)) {
                        // copy stops at the end of the current entry, because ZipInputStream.read
                        // returns -1 at each entry boundary.
                        copy(zis, os);
                    }
                }
                zis.closeEntry();
            }
        }
    }

    /**
     * Returns null only when the module's zip is absent from assets. A missing or unreadable
     * version file, or no key for this module, gives "1". The file is read as Properties, that is,
     * key=value lines.
     */
    private String readAssetVersion(String moduleId) {
        String assetName = RNConfig.Companion.getAssetBundleFileName(moduleId);
        // The stream is opened only to test that the asset exists, then closed.
        try (InputStream ignored = context.getAssets().open(assetName)) {
            // assets 中有该模块的包
        } catch (IOException e) {
            return null;
        }
        try (InputStream in = context.getAssets().open(RNConfig.ASSET_BUNDLE_VERSION)) {
            Properties properties = new Properties();
            properties.load(in);
            String version = properties.getProperty(moduleId);
            return TextUtils.isEmpty(version) ? "1" : version.trim();
        } catch (IOException e) {
            return "1";
        }
    }

    /**
     * 按 . 分段比较版本号，如 1.0.10 > 1.0.9
     */
    public static int compareVersion(String v1, String v2) {
        // split takes a regex, hence the escaped dot. Missing segments count as 0, so 1.0 equals
        // 1.0.0. Example: 1.0.10 against 1.0.9 first differs at the third segment, where 10 > 9,
        // so the result is 1.
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? parseLong(a[i]) : 0;
            long y = i < b.length ? parseLong(b[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static long parseLong(String s) {
        try {
            // Segments that are not numeric, or that overflow a long, parse to 0, so 1.0.beta
            // compares equal to 1.0.0.
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String readText(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        }
        return sb.toString();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * Children are deleted before their folder because File.delete does not remove a non-empty
     * directory; failed deletions are ignored.
     */
    private static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
