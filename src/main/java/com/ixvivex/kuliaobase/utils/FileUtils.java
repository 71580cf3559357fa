package com.ixvivex.kuliaobase.utils;

import android.os.Environment;

import com.ixvivex.kuliaobase.app.KBaseApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具：目录、复制、压缩、删除
 */
public class FileUtils {

    private static final String ROOT_DIR = "ixvivex";

    /** 外部存储根目录（不可用时为缓存目录）下的 dirName 目录，创建失败返回 null */
    public static String getDir2(String dirName) {
        File base = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : KBaseApp.context.getCacheDir();
        File dir = new File(base, dirName);
        if (dir.isDirectory() || dir.mkdirs()) {
            return dir.getAbsolutePath() + File.separator;
        }
        return null;
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ROOT_DIR + File.separator;
    }

    /** 复制文件（覆盖目标，目标目录不存在时创建），deleteOrigin 为 true 时复制成功后删除源文件 */
    public static boolean copyFile(String oldPath, String newPath, boolean deleteOrigin) {
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        if (!oldFile.isFile()) {
            return false;
        }
        if (newFile.getParentFile() != null) {
            newFile.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(oldFile); OutputStream out = new FileOutputStream(newFile)) {
            byte[] buff = new byte[8192];
            int n;
            while ((n = in.read(buff)) > 0) {
                out.write(buff, 0, n);
            }
        } catch (Exception e) {
            return false;
        }
        if (deleteOrigin) {
            oldFile.delete();
        }
        return true;
    }

    /** 把目录 dir 压缩为缓存目录下的 name.zip，返回压缩包路径，失败返回 null */
    public static String compress(String dir, String name) {
        File zip = new File(KBaseApp.context.getCacheDir(), name + ".zip");
        try {
            if (ZipUtils.zip(dir, new FileOutputStream(zip), true) == null) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        return zip.getAbsolutePath();
    }

    /** 删除文件或整个目录 */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
