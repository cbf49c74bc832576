/*
 * Groups stateless file helpers reached through the shared instance: recursive directory clearing,
 * creating and returning a cache folder under the app's internal files directory, reporting a
 * file's size in kilobytes as text, taking the extension from a path, and testing an extension
 * against fixed image, audio and video lists. getFileExtension returns the suffix in its original
 * case, and the list checks compare case-sensitively. Failures are absorbed and returned as "0" or
 * an empty string. Stack traces are printed only when the upload manager reports debug mode.
 */
package app.file;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.bootstrap.LogUtil2;
import upload.UploadManager;
import kotlin.text.StringsKt;

/**
 <p>File文件常用操作工具类</p>
 */
public final class FileUtils {
    public static final FileUtils instance = new FileUtils();

    /**
     * Only lower-case entries are listed, so "PNG" or "JPG" taken from a path will not match.
     */
    public static List<String> imageExtensions = Arrays.asList("png", "jpg", "jpeg", "webp", "gif");
    public static List<String> audioExtensions = Arrays.asList("mp3", "ogg", "m4r", "m4a", "wav", "amr");
    /**
     * Matching is case-sensitive, so "mp4" and "MP4" are both listed, while lower-case "avi" is
     * not.
     */
    public static List<String> videoExtensions = Arrays.asList("mp4", "3gp", "mov", "webm", "MP4", "AVI", "NAVI", "DV-AVI", "DIVX", "MOV", "ASF", "WMV", "RM", "RMVB");
    // 文件头（十六进制）与文件类型的对应表
    public static final HashMap<String, String> fileHeaderTypes = new HashMap<>();

    static {
        // Keys are upper-case hex strings of differing lengths, and HashMap lookup is exact, so a
        // caller must supply a key with the same case and length as an entry.
        fileHeaderTypes.put("FFD8FF", "jpg");
        fileHeaderTypes.put("89504E47", "png");
        fileHeaderTypes.put("47494638", "gif");
        fileHeaderTypes.put("49492A00", "tif");
        fileHeaderTypes.put("424D", "bmp");
        fileHeaderTypes.put("41433130", "dwg");
        fileHeaderTypes.put("38425053", "psd");
        fileHeaderTypes.put("7B5C727466", "rtf");
        fileHeaderTypes.put("3C3F786D6C", "xml");
        fileHeaderTypes.put("68746D6C3E", "html");
        fileHeaderTypes.put("D0CF11E0", "doc");
        fileHeaderTypes.put("5374616E64617264204A", "mdb");
        fileHeaderTypes.put("FF575043", "wpd");
        fileHeaderTypes.put("255044462D312E", "pdf");
        fileHeaderTypes.put("AC9EBD8F", "qdf");
        fileHeaderTypes.put("E3828596", "pwl");
        fileHeaderTypes.put("504B0304", "zip");
        fileHeaderTypes.put("52617221", "rar");
        fileHeaderTypes.put("57415645", "wav");
        fileHeaderTypes.put("41564920", "avi");
        fileHeaderTypes.put("2E7261FD", "ram");
        fileHeaderTypes.put("2E524D46", "rm");
        fileHeaderTypes.put("000001BA", "mpg");
        fileHeaderTypes.put("000001B3", "mpg");
        fileHeaderTypes.put("6D6F6F76", "mov");
        fileHeaderTypes.put("3026B2758E66CF11", "asf");
        fileHeaderTypes.put("4D546864", "mid");
        fileHeaderTypes.put("1F8B08", "gz");
        fileHeaderTypes.put("", "");
    }

    /**
     * 清空目录
     *
     * @param path 目录路径
     */
    public final void clearDirectory(String path) {
        // Only regular files are deleted. Subdirectories are recursed into but left in place as
        // empty folders, as is the root. A missing path or a plain file does nothing.
        File rootFile = new File(path);
        if (rootFile.exists() && rootFile.isDirectory()) {
            // listFiles returns null on an I/O error, and that case is treated like an empty
            // directory.
            File[] files = rootFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        String absolutePath = file.getAbsolutePath();
                        instance.clearDirectory(absolutePath);
                    } else {
                        // The boolean from delete is ignored, so a file that cannot be removed
                        // stays without any signal.
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * 获取文件缓存文件夹
     *
     * @param context 上下文
     * @param dirName 文件夹名称
     * @return 缓存文件夹路径
     */
    public final String getFileCachePath(Context context, String dirName) {
        LogUtil2 logger = LogUtil2.INSTANCE;
        StringBuilder sb = new StringBuilder();
        File filesDir = context.getFilesDir();
        // With files dir /data/x/files and dirName "logs" this gives /data/x/files/logs/. With a
        // null or empty dirName it gives /data/x/files/ itself.
        String cachePath = sb.append(filesDir.getAbsolutePath()).append(TextUtils.isEmpty(dirName) ? File.separator : File.separator + dirName + File.separator).toString();
        File file = new File(cachePath);
        if (!file.exists()) {
            // mkdir creates only the last level and its result is ignored, so the path is returned
            // even if creation failed.
            file.mkdir();
        }
        logger.logChunked("UploadLib", "getFileCachePath cachePath=" + cachePath);
        return cachePath;
    }

    /**
     * Returns kilobytes rounded by the "#" pattern with DecimalFormat's default half-even
     * rounding: 1536 bytes is 1.5 and becomes "2", while 512 bytes is 0.5 and becomes "0". A
     * missing file or any exception also yields "0".
     */
    public final String getFileSize(File file) {
        FileInputStream fis = null;
        try {
            long size = 0;
            if (file.exists()) {
                fis = new FileInputStream(file);
                size = fis.getChannel().size();
            }
            DecimalFormat df = new DecimalFormat("#");
            return size == 0L ? "0" : df.format((double) size / 1024);
        } catch (Exception e) {
            if (Boolean.TRUE.equals(UploadManager.INSTANCE.isDebugEnabled())) {
                e.printStackTrace();
            }
            return "0";
        } finally {
            // Closing in finally releases the stream whether the size read succeeded or threw.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Keeps only the text after the last "/", then returns what follows its last dot.
     * "/a/b.tar.gz" gives "gz" and "/a.d/name" gives "". "x." gives "" because Kotlin's split
     * keeps the trailing empty part. A null path throws inside the try and also yields "".
     */
    public final String getFileExtension(String filePath) {
        try {
            String ext = filePath.substring(filePath.lastIndexOf("/") + 1);
            if (!TextUtils.isEmpty(ext) && ext.contains(".")) {
                List<String> parts = StringsKt.split(ext, new String[]{"."}, false, 0);
                return parts == null || parts.isEmpty() ? "" : parts.get(parts.size() - 1);
            }
        } catch (Exception e) {
            if (Boolean.TRUE.equals(UploadManager.INSTANCE.isDebugEnabled())) {
                e.printStackTrace();
            }
        }
        return "";
    }


    /**
     * A null extension gives false. Otherwise this is exact list membership, so "PNG" is false.
     */
    public final boolean isImageFile(String extension) {
        return extension != null ? imageExtensions.contains(extension) : false;
    }


    public final boolean isAudioFile(String extension) {
        return extension != null ? audioExtensions.contains(extension) : false;
    }

    public final boolean isVideoFile(String extension) {
        return extension != null ? videoExtensions.contains(extension) : false;
    }
}
