/*
 * Small file helpers: they split names and extensions out of paths, read a file's length, resolve
 * the download root through FilePathProxy, and write a size-capped JPEG thumbnail to external
 * storage.
 */
package ixvivex.com.kimsdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    // /storage/emulated/0/github/index.jpg ----> index.jpg
    public static String getFileNameFully(String fullySpecifiedFilePath) {
        // With no slash, lastIndexOf gives -1 and the whole string is returned.
        return fullySpecifiedFilePath.substring(fullySpecifiedFilePath.lastIndexOf("/")+1);
    }

    // index.jpg ----> jpg
    public static String getFileType(String fileName) {
        // With no dot the whole name comes back; "a.tar.gz" gives "gz".
        return fileName.substring(fileName.lastIndexOf(".")+1);
    }

    public static long getFileLength(String absolutePath) {
        return new File(absolutePath).length();
    }

    /**
     * 获取下载根目录
     */
    public static String downloadRootDir() {
        // Depends on FilePathProxy having been set; the directory itself comes from that proxy.
        return FilePathProxy.getFilePathProxy().getAudioDownloadDir();
    }

    public static String createImageThumbnail(String originImagePath){
        Bitmap bitmap = BitmapFactory.decodeFile(originImagePath);
        ByteArrayOutputStream compressOs = new ByteArrayOutputStream();
        int quality = 80;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, compressOs);
        int scaleFactor = 1024;
        int limitKB = 200;
        // Integer division means the loop keeps going only from 201 KB up: 205,823 bytes gives 201
        // and another pass, while 205,000 gives 200 and stops. Quality falls 80, 70 and so on down
        // to 0 at most, so a picture still too big at quality 0 is written as it is.
        while (compressOs.toByteArray().length / scaleFactor > limitKB
                && quality > 0) {
            compressOs.reset();//清空图片缓存
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, compressOs);
        }
        FileOutputStream output = null;
        File f = null;
        try {
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixvivex/thumb/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            f = new File(dir, System.currentTimeMillis() + ".jpg");
            output = new FileOutputStream(f);
            output.write(compressOs.toByteArray());

        } catch(Exception e){
            e.printStackTrace();
            f = null;
        }finally{
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {

                }
            }
            try {
                compressOs.close();
            } catch (IOException e) {

            }
        }
        // An empty string means creating, opening or writing the file failed.
        return f != null ?  f.getAbsolutePath() : "";
    }
}
