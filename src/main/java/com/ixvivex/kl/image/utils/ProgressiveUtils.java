/*
 * Reads a response body fully into memory and, for JPEG data when the callback enables progressive
 * loading, decodes ever longer prefixes into preview bitmaps posted to the callback on the UI
 * thread. The body is then rebuilt from the same bytes, because reading consumed the original.
 */
package com.ixvivex.kl.image.utils;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.ixvivex.kl.image.callback.ImageLoadCallback;
import com.ixvivex.kuliaobase.utils.ThreadUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import okhttp3.ResponseBody;

/**
 * 渐进式核心处理
 */
public final class ProgressiveUtils {

    /**
     * Supplies the progressive switch, the view used for sizing, and the receiver of each preview.
     */
    private ImageLoadCallback callback;

    // 假如有8段，则只有7次回调机会,暂时按照足够丝滑的帧率采样
    private static final int FRAME_COUNT = 200;

    public ProgressiveUtils(ImageLoadCallback callback) {
        this.callback = callback;
    }

    @NonNull
    public ResponseBody dispatcherProgressive(ResponseBody bodySrc) {
        byte[] array = null;
        try {
            array = bodySrc.bytes();
            if (array.length == 0) {
                return bodySrc;
            }

            /**
             * 通过前两个字节码判断是不是一个jpeg图片
             * 高素质的人这里请使用ImageInputStream
             */
            if (array[0] == -1 && array[1] == -40) {
                // Only reached when the first two bytes are 0xFF 0xD8, the JPEG start marker;
                // previews are decoded on this thread before the body is returned.
                if (callback.enableProgressive()) {
                    streamConvertBuff(new ByteArrayInputStream(array), array.length);
                }
                return ResponseBody.create(bodySrc.contentType(), array);
            }
            return ResponseBody.create(bodySrc.contentType(), array);

        } catch (Exception e) {
            e.printStackTrace();
            // A one-byte body throws on the two-byte check and still comes back here as a new
            // body.
            if (array != null) {
                return ResponseBody.create(bodySrc.contentType(), array);
            }
        }
        return bodySrc;
    }

    @NonNull
    private byte[] streamConvertBuff(InputStream in, int available) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // 至少读取一个字节，避免空缓冲区导致死循环
            byte[] bytes = new byte[Math.max(1, available / FRAME_COUNT)];
            int read;
            // Example: 100000 bytes read in 500-byte chunks gives about 200 previews; each pass
            // decodes a fresh copy of everything read so far.
            while ((read = in.read(bytes)) > -1) {
                out.write(bytes, 0, read);
                byte[] nextBuff = out.toByteArray();
                buildTempBitmap(nextBuff);
            }
            in.close();
            out.flush();
            return out.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    private void buildTempBitmap(byte[] bytes) {
        // Prefixes shorter than two bytes are skipped.
        if (bytes.length < 2) {
            return;
        }
        byte last1 = bytes[bytes.length - 1];
        byte lastSecond1 = bytes[bytes.length - 2];

        // The JPEG end marker 0xFF 0xD9 replaces the last two bytes so the truncated prefix
        // decodes; the original bytes are put back after decoding.
        bytes[bytes.length - 2] = (byte) 0xff;
        bytes[bytes.length - 1] = (byte) 0xd9;

        if (callback == null) {
            return;
        }

        if (callback.getTarget() == null) {
            return;
        }

        Bitmap bitmap = BitmapUtils.adapterBitmap(bytes, callback.getTarget());

        bytes[bytes.length - 2] = lastSecond1;
        bytes[bytes.length - 1] = last1;

        if (bitmap == null) {
            return;
        }

        ThreadUtils.runOnUI(new ThreadUtils.UICallBack() {
            @Override
            public void next() {
                callback.progressive(bitmap);
            }
        });
    }
}
