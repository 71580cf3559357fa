/*
 * Holds one process-wide image loading implementation in a static field, so UI code loads avatars,
 * chat pictures and expression images through getProxy without depending on a concrete loader. The
 * implementation must be installed with setImuiImageProxy before first use, since getProxy returns
 * null until then. The proxy methods take Glide options, listeners and targets, and
 * ImageLoadCallback reports load events back to callers.
 */
package com.ixvivex.kimui.proxy;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;

public class ImuiImage {
    private static Proxy sInstance;

    public static void setImuiImageProxy(Proxy proxy) {
        sInstance = proxy;
    }

    public static Proxy getProxy() {
        return sInstance;
    }

    public interface Proxy {
        void loadLocal(Context context, ImageView view, @DrawableRes int resId);

        void loadAvatar(String url, ImageView imageView, RequestOptions options);

        void loadGroupAvatar(String url, ImageView imageView, RequestOptions options);

        void loadChat(String tag, String url, ImageView imageView, ImageLoadCallback cb);

        void loadExp(String url, String sourceType, ImageView view, RequestOptions requestOptions, ImageLoadCallback imageLoadCallback);

        void loadNoticeAvatar(String url, RequestOptions options, RequestListener requestListener, SimpleTarget<Bitmap> simpleTarget);

        void loadNoticeGroupAvatar(String url, RequestOptions options, RequestListener requestListener, SimpleTarget<Bitmap> simpleTarget);

        void saveImageToLocal(String url, String tag, RequestListener<File> requestListener, SimpleTarget<File> simpleTarget);

        void loadPicFromChat(String tag, String url, RequestOptions options, RequestListener requestListener, SimpleTarget simpleTarget);

        void loadPicBitmapFromChat(String tag, String url, RequestOptions options, RequestListener requestListener, ImageView ivQrcode);
    }

    /**
     * Every method has an empty body, so callers override only the events they care about, as
     * ExpDetailActivity does for error and expire.
     */
    public static abstract class ImageLoadCallback {
        public void start() {
        }

        public void error(String imageUrl) {
        }

        public void expire(String imageUrl) {
        }

        public void finish() {
        }
    }


}
