// Stand-in for LQREmojiLibrary (com.lqr.emoji.LQREmotionKit): gives the sticker folder
// (<files>/sticker); the image loader is accepted and unused (the stand-in has no sticker panel).
package com.lqr.emoji;

import android.content.Context;

import java.io.File;

public class LQREmotionKit {
    private static Context context;

    public static void init(Context context, IImageLoader imageLoader) {
        LQREmotionKit.context = context.getApplicationContext();
    }

    public static String getStickerPath() {
        File dir = new File(context.getFilesDir(), "sticker");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
