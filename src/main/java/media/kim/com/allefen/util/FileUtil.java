package media.kim.com.allefen.util;

import com.allefen.kimsdk.kimchat.KimClient;

import java.io.File;

/**
 * 媒体调试写出的文件
 */
public class FileUtil {

    private FileUtil() {
    }

    /**
     * 通话开始前删除上次写出的文件（缓存目录下的 media 目录）
     */
    public static void deleteWriteFile() {
        File[] files = new File(KimClient.getInstance().getContext().getCacheDir(), "media").listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }
}
