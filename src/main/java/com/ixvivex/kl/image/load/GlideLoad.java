package com.ixvivex.kl.image.load;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.ixvivex.kl.image.HeaderFactory;
import com.ixvivex.kl.image.callback.ImageLoadCallback;
import com.ixvivex.kl.image.callback.ProgressCallbackMap;
import com.ixvivex.kl.main.KlApplication;

import java.io.File;

import okhttp3.Headers;

public class GlideLoad implements ImageLoad {
    private String module;
    private String type;
    private String imageId;
    private RequestOptions option;

    @Override
    public ImageLoad setModule(String module) {
        this.module = module;
        return this;
    }

    @Override
    public ImageLoad setType(String type) {
        this.type = type;
        return this;
    }

    @Override
    public ImageLoad setImageId(String imageId) {
        this.imageId = imageId == null ? "" : imageId;
        return this;
    }

    @Override
    public ImageLoad setOption(RequestOptions option) {
        this.option = option;
        return this;
    }

    /** A full http(s) URL or a local path is loaded as it is; a file id goes through the template. */
    private Object model() {
        if (imageId.startsWith("http") || imageId.startsWith("/")) {
            return imageId.startsWith("/") ? new File(imageId) : imageId;
        }
        LazyHeaders.Builder builder = new LazyHeaders.Builder();
        Headers headers = HeaderFactory.getLoadImageHeader(imageId);
        for (int i = 0; i < headers.size(); i++) {
            builder.addHeader(headers.name(i), headers.value(i));
        }
        return new GlideUrl(String.format(type, module, imageId), builder.build());
    }

    private <T> RequestBuilder<T> prepare(RequestBuilder<T> builder) {
        builder = builder.load(model());
        return option == null ? builder : builder.apply(option);
    }

    @Override
    public void load(ImageView view, ImageLoadCallback callback) {
        load(view.getContext(), view, callback);
    }

    @Override
    public void load(Context context, ImageView view, ImageLoadCallback callback) {
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        into(Glide.with(context), view, callback);
    }

    @Override
    public void load(Fragment fragment, ImageView view, ImageLoadCallback callback) {
        into(Glide.with(fragment), view, callback);
    }

    private void into(RequestManager manager, ImageView view, ImageLoadCallback callback) {
        Object model = model();
        String key = model.toString();
        if (callback != null) {
            callback.start();
            ProgressCallbackMap.addCallBack(key, callback);
        }
        prepare(manager.asDrawable()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object m, Target<Drawable> target, boolean isFirstResource) {
                ProgressCallbackMap.removeCallBack(key);
                if (callback != null) {
                    if (isExpired(e)) {
                        callback.expire(imageId);
                    } else {
                        callback.error(e == null ? imageId : e.getMessage());
                    }
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object m, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                ProgressCallbackMap.removeCallBack(key);
                if (callback != null) {
                    callback.finish();
                }
                return false;
            }
        }).into(view);
    }

    private static boolean isExpired(GlideException e) {
        if (e == null) {
            return false;
        }
        for (Throwable t : e.getRootCauses()) {
            if (t instanceof HttpException) {
                int code = ((HttpException) t).getStatusCode();
                if (code == 404 || code == 410) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void bitmap(RequestListener<Bitmap> listener, SimpleTarget<Bitmap> target) {
        prepare(Glide.with(KlApplication.getContext()).asBitmap()).listener(listener).into(target);
    }

    @Override
    public void gif(RequestListener<GifDrawable> listener, ImageView view) {
        prepare(Glide.with(view.getContext()).asGif()).listener(listener).into(view);
    }

    @Override
    public void file(RequestListener<File> listener, SimpleTarget<File> target) {
        prepare(Glide.with(KlApplication.getContext()).downloadOnly()).listener(listener).into(target);
    }
}
