package com.ixvivex.kl.image.callback;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Image load events; every method is optional.
 */
public abstract class ImageLoadCallback {

    public void start() {
    }

    public void finish() {
    }

    public void error(String msg) {
    }

    /** The file is gone from the server (HTTP 404 or 410). */
    public void expire(String msg) {
    }

    public void progress(int progress) {
    }

    /** True to get partial JPEG frames through {@link #progressive(Bitmap)}. */
    public boolean enableProgressive() {
        return false;
    }

    public ImageView getTarget() {
        return null;
    }

    public void progressive(Bitmap bitmap) {
    }
}
