/*
 * Builds per-package sticker folder paths under the emoticon library's sticker root, and passes
 * deletion to FileUtils and downloads to ImageManager.
 */
package com.ixvivex.kl.expression;

import com.blankj.utilcode.util.FileUtils;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.image.callback.DownloadCallback;
import com.pandaq.emoticonlib.PandaEmoManager;

import java.io.File;

public class ExpHelper {

    public static String getStickerPackagePath(String packageId) {
        // The path ends with a separator, so callers can append a file name directly.
        return PandaEmoManager.getInstance().getStickerPath() + File.separator + packageId +File.separator;
    }

    public static boolean delSticker(String packageId) {
        return FileUtils.delete(getStickerPackagePath(packageId));
    }

    public static void download(String sourceType, String imgUrl, String newName, String dir, DownloadCallback callback) {
        ImageManager.getInstance().download(sourceType, dir, imgUrl, newName, callback);
    }
}
