/*
 * Decodes image bytes at a reduced resolution fitted to an ImageView: a bounds-only pass reads the
 * image size without allocating pixels, then the real decode subsamples by the ratio of the
 * image's longer side to the view's shorter side.
 */
package com.ixvivex.kl.image.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * 图片处理工具类
 */

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * 适配展示的图片质量
     *
     * @param bytes     解析到的buff
     * @param imageView 目标图像
     */
    public static Bitmap adapterBitmap(byte[] bytes, ImageView imageView) {
        int viewWidth = imageView.getWidth() > 0
                ? imageView.getWidth()
                : 100;
        if (viewWidth == 100 && imageView.getMeasuredWidth() > 0) {
            viewWidth = imageView.getMeasuredWidth();
        }

        int viewHeight = imageView.getHeight() > 0
                ? imageView.getHeight()
                : 100;
        if (viewHeight == 100 && imageView.getMeasuredHeight() > 0) {
            viewHeight = imageView.getMeasuredHeight();
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
        int width = opts.outWidth;
        int height = opts.outHeight;
        // Example: a 4000x3000 image in a 400x300 view gives 4000/300 = 13; the divisor is at
        // least 1 because of the 100-pixel fallback above.
        int sampleRatio = Math.max(width, height) / Math.min(viewWidth, viewHeight);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleRatio;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
    }
}
