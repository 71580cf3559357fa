/*
 * Builds storage directory paths, copies files and formats byte counts for display. getDir and
 * getDir2 choose external storage when KCommonUtils reports it enabled, and otherwise the app
 * cache directory. They then append the name and a separator, and create the directory, returning
 * null if creation fails. getDir nests under ROOT_DIR, and getDir2 sits directly at the external
 * storage root.
 */
package com.ixvivex.kimui.util;

import android.os.Environment;

import com.ixvivex.kimui.app.KimUI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * 文件操作类
 *
 */
public class FileUtils {

    /**
     * Computed once when the class loads, so KimUI must already hold a context at that point.
     */
    public static final String ROOT_DIR = "Android/data/" + KimUI.ins().context().getPackageName();

    /**
     * Example: "voice" with storage enabled gives <storage>/Android/data/<package>/voice/, and
     * with it disabled gives <cacheDir>/voice/.
     */
    public static String getDir(String dirName) {
        StringBuilder sb = new StringBuilder();
        if (KCommonUtils.isSDCardEnableByEnvironment()) {
            sb.append(getExternalStoragePath());
        } else {
            sb.append(getCachePath());
        }
        sb.append(dirName);
        sb.append(File.separator);
        String path = sb.toString();
        if (createDirs(path)) {
            return path;
        }

        return null;
    }

    public static String getDir2(String dirName) {
        StringBuilder sb = new StringBuilder();
        if (KCommonUtils.isSDCardEnableByEnvironment()) {
            sb.append(getExternalStoragePath2());
        } else {
            sb.append(getCachePath());
        }
        sb.append(dirName);
        sb.append(File.separator);
        String path = sb.toString();
        if (createDirs(path)) {
            return path;
        }

        return null;
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + ROOT_DIR + File.separator;
    }

    public static String getExternalStoragePath2() {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator;
    }

    public static String getCachePath() {
        File f = KimUI.ins().context().getCacheDir();
        if (f == null) {
            return null;
        }
        return f.getAbsolutePath() + "/";
    }

    /**
     * 创建一级或多级目录
     */
    public static boolean createDirs(String dirs) {
        // An existing directory returns true here, because mkdirs returns false when nothing new
        // is created. A plain file at the path falls through to mkdirs and so yields false.
        File file = new File(dirs);
        if (file.exists()) {
            if (file.isDirectory()) {
                return true;
            }
        }

        return file.mkdirs();
    }

    public static boolean copyFile(final String oldPath, final String newPath, boolean deleteOrign) {
        return copyFile(new File(oldPath), new File(newPath), deleteOrign);
    }

    public static boolean copyFile(final File oldFile, final File newFile, boolean deleteOrign) {
        // Missing sources and directories return false before any stream is opened.
        if (!oldFile.exists() || !oldFile.isFile()) {
            return false;
        }
        InputStream inStream = null;
        OutputStream outStream = null;
        try {
            inStream = new FileInputStream(oldFile);
            // FileOutputStream replaces any existing content of the target.
            outStream = new FileOutputStream(newFile);
            byte[] buff = new byte[1024];
            int nRet;
            // Copies 1024 bytes at a time until read signals end of file with -1.
            while ((nRet = inStream.read(buff)) > 0) {
                outStream.write(buff, 0, nRet);
                outStream.flush();
            }

            // The source is removed only after every byte was written, and the delete result is
            // ignored.
            if (deleteOrign) {
                oldFile.delete();
            }

            return true;
        } catch (Exception e) {
            // copy failed, report false below
        } finally {
            // Both streams close in finally whether the copy succeeded or threw, output first.
            KCommonUtils.close(outStream);
            KCommonUtils.close(inStream);
        }

        return false;
    }

    public static String fileSizeToString(long fileS) {
        // Negative sizes print as 0B.
        if (fileS < 0) {
            return "0B";
        }

        DecimalFormat df = new DecimalFormat("0.#");
        String w2BStr = "K";
        String g2BStr = "M";
        String t2BStr = "G";

        // Each tier divides by 1024 and prints at most one decimal. For example, 1536 gives 1.5K,
        // and 1048576 reaches the M tier as 1M.
        if (fileS < 1024) {
            return String.format("%sB", df.format(fileS));
        } else if (fileS < 1048576) {
            return String.format("%s" + w2BStr, df.format((fileS / 1024.0)));
        } else if (fileS < 1073741824) {
            return String.format("%s" + g2BStr, df.format((fileS / 1024.0) / 1024.0));
        } else {
            return String.format("%s" + t2BStr, df.format(((fileS / 1024.0) / 1024.0) / 1024.0));
        }
    }
}
