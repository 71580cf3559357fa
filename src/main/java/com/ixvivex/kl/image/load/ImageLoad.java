package com.ixvivex.kl.image.load;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixvivex.kl.image.callback.ImageLoadCallback;

import java.io.File;

/**
 * Loads a server file: the URL is String.format(type, module, imageId), sent with the auth headers.
 */
public interface ImageLoad {

    ImageLoad setModule(String module);

    /** URL template with two %s: the module, then the file id. */
    ImageLoad setType(String type);

    ImageLoad setImageId(String imageId);

    ImageLoad setOption(RequestOptions option);

    void load(ImageView view, ImageLoadCallback callback);

    void load(Context context, ImageView view, ImageLoadCallback callback);

    void load(Fragment fragment, ImageView view, ImageLoadCallback callback);

    void bitmap(RequestListener<Bitmap> listener, SimpleTarget<Bitmap> target);

    void gif(RequestListener<GifDrawable> listener, ImageView view);

    void file(RequestListener<File> listener, SimpleTarget<File> target);
}
