package com.ixvivex.kuliaobase.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 描述: ZIP扩展
 * 包名: com.ixvivex.kuliaobase.utils
 */

public class ZipUtils {
    private static final int BUFFER_SIZE = 2048;

    /**
     * @param srcFilePath 压缩文件路径
     * @param outputStream 输出
     * @param KeepDirStructure 是否保留文件结构
     * @return 已关闭的zip输出流，压缩失败时为null
     */
    public static ZipOutputStream zip(String srcFilePath, OutputStream outputStream, boolean KeepDirStructure) {
        // The returned stream is already closed, and closing it also closes outputStream. If
        // compressing fails, the error is printed and null is returned.
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(outputStream);
            File sourceFile = new File(srcFilePath);
            // The source's own name is the root entry, so directory contents become "dir/a.txt".
            compress(sourceFile, zos, sourceFile.getName(), KeepDirStructure);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (null != zos) {
                try {
                    zos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return zos;
    }

    /**
     * 递归压缩方法
     *
     * @param sourceFile       源文件
     * @param zos              zip输出流
     * @param name             压缩后的名称
     * @param KeepDirStructure 是否保留原来的目录结构,
     *                         true:保留目录结构;
     *                         false:所有文件跑到压缩包根目录下(注意：不保留目录结构可能会出现同名文件,会压缩失败)
     */
    private static void compress(File sourceFile, ZipOutputStream zos, String name,
                                 boolean KeepDirStructure) throws IOException {
        // A new 2 KB buffer is made on every call, including each directory level.
        byte[] buf = new byte[BUFFER_SIZE];
        if (sourceFile.isFile()) {
            //压缩单个文件
            // 压缩列表中添加子文件
            zos.putNextEntry(new ZipEntry(name));
            // 读取文件并将之存入zip中
            FileInputStream in = new FileInputStream(sourceFile);
            int len;
            while ((len = in.read(buf)) != -1) {
                zos.write(buf, 0, len);
            }
            zos.closeEntry();
            in.close();
        } else {
            File[] listFiles = sourceFile.listFiles();
            // A null listing, as for an unreadable directory, is handled the same as an empty one.
            // Without structure the empty folder is dropped entirely.
            if (listFiles == null || listFiles.length == 0) {
                // 需要保留原来的文件结构时,需要对空文件夹进行处理
                if (KeepDirStructure) {
                    // 空文件夹的处理
                    zos.putNextEntry(new ZipEntry(name + "/"));
                    // 没有文件，不需要文件的copy
                    zos.closeEntry();
                }
            } else {
                //压缩目录中的文件或子目录
                for (File file : listFiles) {
                    // 判断是否需要保留原来的文件结构
                    if (KeepDirStructure) {
                        // Builds the full path, e.g. "src/a/x.txt".
                        compress(file, zos, name + "/" + file.getName(), true);
                    } else {
                        // Nested files land at the root by bare name, e.g. "src/a/x.txt" becomes
                        // "x.txt".
                        compress(file, zos, file.getName(), false);
                    }
                }
            }
        }
    }
}
