/*
 * Saves data records per serial number as append-only .dat files, then zips finished files and
 * uploads the zips. storage and externalStorage each append one record per call to
 * bleShoes/<sn>.dat. checkFileUpLoad walks the internal directory and skips the file of the serial
 * it is given. It passes each other file's first 8 characters to compress and hands the zip path
 * to upLoadFile. compress deletes the .dat once its zip is finished, and the upload callback
 * deletes the zip only on success. Both directory paths are resolved from the application context
 * when the class loads.
 */
package com.ixvivex.kl.utils;

import android.os.Environment;

import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.image.callback.UploadFileCallBack;
import com.ixvivex.kl.image.upload.DataBean;
import com.ixvivex.kl.main.KlApplication;
import com.ixvivex.kuliaobase.log.LogManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {
    /**
     * 行元素分隔符（内部分隔，文件存储）
     */
    private static final byte LINE_SPLIT_CHAR = 0x0A;
    /**
     * App-private internal directory used by storage, compress and checkFileUpLoad; it ends in a
     * separator so file names can be appended directly.
     */
    private static String FILE_DIR = KlApplication.getContext().getFilesDir().getAbsolutePath() + File.separator + "bleShoes" + File.separator;
    /**
     * External documents directory, which is null when external storage is unavailable at class
     * load; externalStorage resolves it again in that case.
     */
    private static String FILE_DIR_STORAGE = externalDir();

    private static String externalDir() {
        // getExternalFilesDir returns null when shared storage is not available, and that null is
        // passed on as the path.
        File dir = KlApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        return dir == null ? null : dir.getAbsolutePath() + File.separator + "bleShoes" + File.separator;
    }

    private static String getFileName(String sn) {
        // Maps a serial to its data file name, e.g. "12345678" becomes "12345678.dat".
        return String.format("%s%s", sn, ".dat");
    }

    private static String getZipFileName(String fileName) {
        // Maps a name to its zip name, e.g. "12345678" becomes "12345678.zip"; compress may also
        // pass a serial with a timestamp suffix.
        return String.format("%s%s", fileName, ".zip");
    }

    /**
     * Appends one record to the serial's internal .dat file and creates the directory and file on
     * first use. The record is date, newline, time, newline, the raw payload and a final newline,
     * with the strings in the default charset. For date "d", time "t" and payload {1,2}, the bytes
     * d 0x0A t 0x0A 0x01 0x02 0x0A are added. Errors on open and write are rethrown, while an
     * error on close is only logged.
     */
    public static void storage(String sn, String date, String time, byte[] bytes) throws IOException {
        File file = new File(FILE_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(file, getFileName(sn));
        if (!file.exists()) {
            file.createNewFile();
        }
        BufferedOutputStream bufferedOutputStream = null;
        try {
            // Append mode: each call adds to the file instead of replacing the records already
            // there.
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file, true));
            bufferedOutputStream.write(date.getBytes());
            bufferedOutputStream.write(LINE_SPLIT_CHAR);
            bufferedOutputStream.write(time.getBytes());
            bufferedOutputStream.write(LINE_SPLIT_CHAR);
            bufferedOutputStream.write(bytes);
            bufferedOutputStream.write(LINE_SPLIT_CHAR);
            bufferedOutputStream.flush();
            LogManager.i("FileUtils","内部存储--数据保存成功 "+ file.getPath());
        } catch (FileNotFoundException e) {
            LogManager.w("FileUtils","内部存储--文件存储异常："+e.getMessage());
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            // Close; an error here is logged and not thrown, so the method still
            // returns normally.
            try {
                if (null != bufferedOutputStream) {
                    bufferedOutputStream.close();
                }
            } catch (IOException e) {
                LogManager.w("FileUtils", "内部存储--文件输出流关闭异常：" + e.getMessage());
            }
        }
    }

    /**
     * Writes the same record format as storage, but to the external documents directory, which
     * compress and checkFileUpLoad do not read.
     */
    public static void externalStorage(String sn, String date, String time, byte[] bytes) throws IOException {
        // Resolves the directory again on each call while it is null, so storage that becomes
        // available after class load is used. If it is still missing, the call fails with an
        // IOException before touching the disk.
        if (FILE_DIR_STORAGE == null) FILE_DIR_STORAGE = externalDir();
        if (FILE_DIR_STORAGE == null) throw new IOException("external storage unavailable");
        File file = new File(FILE_DIR_STORAGE);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(file, getFileName(sn));
        if (!file.exists()) {
            file.createNewFile();
        }
        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file, true));
            bufferedOutputStream.write(date.getBytes());
            bufferedOutputStream.write(LINE_SPLIT_CHAR);
            bufferedOutputStream.write(time.getBytes());
            bufferedOutputStream.write(LINE_SPLIT_CHAR);
            bufferedOutputStream.write(bytes);
            bufferedOutputStream.write(LINE_SPLIT_CHAR);
            bufferedOutputStream.flush();
        } catch (FileNotFoundException e) {
            LogManager.w("FileUtils","外部存储--文件存储异常："+e.getMessage());
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            try {
                if (null != bufferedOutputStream) {
                    bufferedOutputStream.close();
                }
            } catch (IOException e) {
                LogManager.w("FileUtils","外部存储--文件输出流关闭异常："+e.getMessage());
            }
        }
    }

    /**
     * 对文件进行压缩
     */
    public static String compress(String fileName) {
        //待压缩文件
        File file = new File(new File(FILE_DIR), getFileName(fileName));
        //如果文件不存在-return
        if (!file.exists()) return null;

        // zip压缩后的文件
        File zipFile = new File(new File(FILE_DIR), getZipFileName(fileName));
        // A zip whose upload failed or is still running is kept; these records get a zip of their own.
        if (zipFile.exists()) zipFile = new File(new File(FILE_DIR), getZipFileName(fileName + "_" + System.currentTimeMillis()));
        // Returns the zip path, or null when the .dat file is missing or an IOException occurs.
        // The zip gets its end records in zipout.finish(), before the source is deleted.
        InputStream in = null;
        ZipOutputStream zipout = null;
        try {
            in = new FileInputStream(file);
            zipout = new ZipOutputStream(new FileOutputStream(zipFile));
            // A single entry named after the source file, e.g. "12345678.dat".
            zipout.putNextEntry(new ZipEntry(file.getName()));
            // Copies the source byte by byte into the single zip entry.
            int temp = 0;
            while ((temp = in.read()) != -1) {
                zipout.write(temp);
            }
            LogManager.healthyLog().file("FileUtils",zipFile.getName()+" 数据压缩成功 "+zipFile.getPath());
            zipout.finish();
            // Runs only after finish has succeeded; on any IOException the .dat stays in place and
            // the method returns null. Later records for this serial start a fresh .dat.
            deleteFile(file);
            return zipFile.getPath();
        } catch (IOException e) {
            LogManager.w("数据压缩："+e.getMessage());
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                LogManager.w("文件输入流关闭异常："+e.getMessage());
            }
            try {
                if (zipout != null) zipout.close();
            } catch (IOException e) {
                LogManager.w("压缩输出流关闭异常："+e.getMessage());
            }
        }
        return null;
    }

    /**
     * 检测文件上传
     */
    public static void checkFileUpLoad(String SN) {

        // Compresses and uploads the internal data files of every serial except SN, whose file may
        // still be receiving records from storage.
        File file = new File(FILE_DIR);
        LogManager.healthyLog().file("checkFileUpLoad() 检测文件上传---"+file.getPath());
        if (!file.exists()){
            LogManager.healthyLog().file("检测上传文件的路径不存在, return");
            return;
        }

        // This branch handles the case where a plain file sits at the directory path, and treats
        // that file as a single data file.
        if (!file.isDirectory()) {
            LogManager.healthyLog().file("checkFileUpLoad if----");
            if (!file.getName().equals(getFileName(SN))) {
                String path = FileUtils.compress(file.getName().substring(0, 8));
                upLoadFile(path);
            }
        } else {
            LogManager.healthyLog().file("checkFileUpLoad else----");
            for (File pic : file.listFiles()) {
                // Skips subdirectories and the active serial's .dat. Every other entry, including
                // a leftover zip, is cut to its first 8 characters, e.g. "12345678.zip" becomes
                // "12345678", and compress then looks for "12345678.dat", returning null if it is
                // gone.
                if (pic.isDirectory() || pic.getName().equals(getFileName(SN))) continue;
                String path = FileUtils.compress(pic.getName().substring(0, 8));
                // A null path from compress is only logged by upLoadFile.
                upLoadFile(path);
            }
        }
    }

    /**
     * Uploads the zip through ImageManager. The success callback deletes the zip; on failure the
     * zip stays, and a later compress of the same serial picks a timestamped name instead of
     * overwriting it.
     */
    public static void upLoadFile(String path) {
        LogManager.healthyLog().file("upLoadFile() 上传路径---"+path);
        if (path != null) {
            ImageManager.getInstance().upload(ImageManager.MODULE_HEALTH_SHOES, path, new UploadFileCallBack() {
                @Override
                public void next(DataBean bean) {
                    LogManager.healthyLog().file("上传文件成功！");
                    deleteFile(new File(path));
                }

                @Override
                public void failed(int code, String error) {
                    LogManager.healthyLog().file("failed()---上传文件失败 "+error);
                }

                @Override
                public void permissionDenied() {
                    super.permissionDenied();
                }
            });
        } else {
            LogManager.healthyLog().file("上传文件失败,文件路径为空！");
        }
    }
    /**
     * Behaves like upLoadFile, but passes isWindow through to ImageManager.upload; the callbacks
     * are the same.
     */
    public static void upLoadFileWithWindow(String path,boolean isWindow) {
        LogManager.healthyLog().file("upLoadFile()  window为true,上传路径---"+path);
        if (path != null) {
            ImageManager.getInstance().upload(ImageManager.MODULE_HEALTH_SHOES, path, new UploadFileCallBack() {
                @Override
                public void next(DataBean bean) {
                    LogManager.healthyLog().file("上传文件成功！");
                    deleteFile(new File(path));
                }

                @Override
                public void failed(int code, String error) {
                    LogManager.healthyLog().file("failed()---上传文件失败 "+error);
                }

                @Override
                public void permissionDenied() {
                    super.permissionDenied();
                }
            },isWindow);
        } else {
            LogManager.healthyLog().file("上传文件失败,文件路径为空！");
        }
    }

    /**
     * 删除文件
     */
    private static void deleteFile(File file) {
        LogManager.healthyLog().file("deleteFile() 删除路径---"+file.getPath());
        if (!file.exists()) {
            return;//判断文件是否存在
        }
        // Children are deleted first because File.delete removes only empty directories; the
        // result of delete is logged, not returned.
        if (file.isDirectory()) {//判断是否是文件夹
            File[] files = file.listFiles();//获取子目录
            for (File file1 : files) {//遍历子目录
                deleteFile(file1);//递归删除子目录
            }
        }
        LogManager.healthyLog().file("删除文件："+(file.delete())+" 路径:"+file.getPath());
    }


}
