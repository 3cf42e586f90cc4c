/*
 * Small file helpers for the update download: checking a file exists, creating a file along with
 * its missing folders, and computing the hex MD5 of a file's contents.
 */
package cn.com.cynoro.update.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class FileUtil {
    private FileUtil() {
    }

    /**
     * 目录 dir 下是否存在文件 fileName
     */
    public static boolean fileExists(String dir, String fileName) {
        return new File(dir, fileName).isFile();
    }

    /**
     * 在目录 dir 下创建（或返回已有的）文件 fileName，目录不存在时一并创建
     */
    public static File createFile(String dir, String fileName) {
        File directory = new File(dir);
        if (!directory.exists()) directory.mkdirs();
        File file = new File(directory, fileName);
        try {
            if (!file.exists()) file.createNewFile();
        } catch (Exception ignored) {
            // 交给后续写文件时报错
        }
        return file;
    }

    /**
     * 文件的 MD5（32 位小写），失败时返回空串
     */
    public static String getFileMD5(File file) {
        // The empty result for a missing file or a read error never equals a non-empty expected
        // MD5, so DownloadManager treats it as a mismatch.
        if (file == null || !file.isFile()) return "";
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) digest.update(buffer, 0, len);
            StringBuilder sb = new StringBuilder();
            // %02x pads each byte to two lowercase hex digits, so the 16 digest bytes always give
            // 32 characters; for example, byte 0x0A becomes "0a", not "a".
            for (byte b : digest.digest()) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
