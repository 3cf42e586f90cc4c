/*
 * Measures and clears the app's internal and external cache directories, counting the external one
 * only while external storage is mounted. Sizes come from a recursive walk in getFolderSize and
 * clearing from a recursive delete in deleteDir. getFormatSize turns a byte count into a KB, MB,
 * GB or TB string.
 */
package cn.com.cynoro.ui.rn.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 应用缓存（内部缓存目录 + 外部缓存目录）的大小统计与清理
 */
public class DataCleanManager {

    /**
     * 缓存总大小
     *
     * @param formatted true 返回可读的大小（如 1.5MB），false 返回 KB 数（整数字符串）
     */
    public static String getTotalCacheSize(Context context, boolean formatted) {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        // Unformatted output is whole kilobytes by integer division, e.g. 1536 bytes gives "1".
        return formatted ? getFormatSize(size) : String.valueOf(size / 1024);
    }

    /**
     * 清除内部和外部缓存
     */
    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /**
     * 删除目录下的内容（保留目录本身）
     */
    private static boolean deleteDir(File dir) {
        // A missing directory counts as already cleared.
        if (dir == null || !dir.exists()) {
            return true;
        }
        boolean success = true;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // A subdirectory's contents are removed first because File.delete fails on a
                    // non-empty directory.
                    success &= deleteDir(child);
                }
                success &= child.delete();
            }
        }
        // The root directory is kept. The result is false if any child failed, but deletion
        // continues past failures.
        return success;
    }

    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            // A file contributes its length; a directory whose listFiles returns null adds 0.
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        // Fewer than 1024 bytes always give 0K.
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Each tier rounds half-up to two places, e.g. 1536 bytes gives 1.50KB and 1572864
            // gives 1.50MB.
            return new BigDecimal(Double.toString(kiloByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(Double.toString(megaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return new BigDecimal(Double.toString(gigaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        return new BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }
}
