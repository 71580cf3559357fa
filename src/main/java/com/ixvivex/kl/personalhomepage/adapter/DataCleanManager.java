/*
 * Static helpers for the storage settings screens: they measure and clear the app cache and report
 * space on external storage and the data partition. Each storage query reads block size and block
 * counts from StatFs, using the long versions of the methods from API 18 and the int versions
 * before that. Some methods return raw byte counts; others format the bytes, either with the
 * platform Formatter or with bytes2kb. getFolderSize and deleteDir walk directories recursively.
 */
package com.ixvivex.kl.personalhomepage.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.File;
import java.text.DecimalFormat;

public class DataCleanManager {
    /**
     * 获取缓存大小
     */
    public static long getTotalCacheSize(Context context) throws Exception {
        // Only the internal cache directory is counted, while clearAllCache also empties the
        // external cache.
        return getFolderSize(context.getCacheDir());
    }

    /**
     * 清除缓存
     */
    public static void clearAllCache(Context context) {
        // The cache directories themselves are kept; only what they contain is deleted.
        deleteDir(context.getCacheDir().getAbsolutePath());
        // The external cache is touched only while external storage is reported as mounted.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            deleteDir(context.getExternalCacheDir().getAbsolutePath());
        }
    }

    /**
     * 获取SD卡总大小
     */
    public static long getSDTotalSize(Context context) {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = 0;
        long blockCount = 0;
        // JELLY_BEAN_MR2 is API 18, the first level with the long getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            blockCount = stat.getBlockCountLong();
        } else {
            blockSize = stat.getBlockSize();
            blockCount = stat.getBlockCount();

        }
        long totalBlocks = blockCount;
        // Total bytes are the block count times the block size; for example, 1,000,000 blocks of
        // 4096 bytes make 4,096,000,000 bytes.
        return totalBlocks * blockSize;
    }

    /**
     * 获取SD卡可用大小
     */
    public static String getSDAvailableSize(Context context) {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = 0;
        long availableBlocks = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        // Available bytes are formatted with bytes2kb instead of the platform Formatter that the
        // ROM methods use.
        return bytes2kb(availableBlocks * blockSize);
    }

    /**
     * 获取已用内存大小
     */
    public static long getUsedSize(Context context) {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = 0;
        long blockSum = 0;
        long availableBlocks = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            blockSum = stat.getBlockCountLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            blockSum = stat.getBlockCount();
            availableBlocks = stat.getAvailableBlocks();
        }
        // Used space is the total blocks minus the available blocks, times the block size.
        return (blockSum - availableBlocks) * blockSize;
    }

    /**
     * 获取机身内存总大小
     */
    public static String getRomTotalSize(Context context) {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = 0;
        long blockCount = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            blockCount = stat.getBlockCountLong();
        } else {
            blockSize = stat.getBlockSize();
            blockCount = stat.getBlockCount();
        }
        return Formatter.formatFileSize(context, blockCount * blockSize);
    }

    /**
     * 获取机身可用内存大小
     */
    public static String getRomAvailableSize(Context context) {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = 0;
        long availableBlocks = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        return Formatter.formatFileSize(context, blockSize * availableBlocks);
    }

    /**
     * 删除指定目录下的文件（子目录本身保留）
     */
    private static boolean deleteDir(String filePath) {
        // Deletes files at every depth but leaves all directories in place. It returns false when
        // the path is missing or is not a directory, and true only if at least one subdirectory
        // was found.
        File dir = new File(filePath);
        if (!dir.exists()) {
            return false;
        }
        if (!dir.isDirectory()) {
            return false;
        }
        boolean flag = false;
        String[] tempList = dir.list();
        File tempFile;
        for (int i = 0; i < tempList.length; i++) {
            // The separator is added only when the path does not already end with one.
            if (filePath.endsWith(File.separator)) {
                tempFile = new File(filePath + tempList[i]);
            } else {
                tempFile = new File(filePath + File.separator + tempList[i]);
            }
            if (tempFile.isFile()) {
                tempFile.delete();
            }
            if (tempFile.isDirectory()) {
                // The recursive path is built with a literal "/" separator, so on Android it names
                // the same directory as tempFile.
                deleteDir(filePath + "/" + tempList[i]);//删除子目录里面的文件
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 删除app的自有数据库
     **/
    public static void cleanDatabaseByName(Context context, String dbname) {
        context.deleteDatabase(dbname);
    }

    /**
     * 取得文件夹大小
     */
    public static long getFolderSize(File f) throws Exception {
        long size = 0;
        try {
            // If the directory cannot be listed, the error is caught and printed and the size
            // counted so far is returned, so an unreadable folder adds 0 instead of failing.
            File[] flist = f.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFolderSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;

    }

    /**
     * GB is 1024 cubed, 1073741824, which still fits in an int.
     */
    private static final int KB = 1024;
    private static final int MB = KB * KB;
    private static final int GB = MB * KB;

    /**
     * Picks the largest unit with a value of at least 1 and shows one decimal place. For example,
     * 1536 bytes gives 1536 / 1024.0 = 1.5, so "1.5KB". Values under 1024 are shown as a whole
     * number, such as "512B".
     */
    public static String bytes2kb(long bytes) {
        DecimalFormat format = new DecimalFormat("###.0");
        if (bytes / GB >= 1) {
            return format.format((bytes / (double) GB)) + "GB";
        } else if (bytes / MB >= 1) {
            return format.format((bytes / (double) MB)) + "MB";
        } else if (bytes / KB >= 1) {
            return format.format((bytes / (double) KB)) + "KB";
        } else
            return bytes + "B";

    }
}
