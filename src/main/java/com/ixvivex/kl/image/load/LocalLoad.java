package com.ixvivex.kl.image.load;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Loads a drawable resource or a local file (a URL is passed to Glide as it is).
 */
public class LocalLoad {
    private RequestOptions option;

    public LocalLoad setOption(RequestOptions option) {
        this.option = option;
        return this;
    }

    public void loadDrawableId(Context context, ImageView view, int drawableId) {
        apply(Glide.with(context).load(drawableId)).into(view);
    }

    public void loadPath(Context context, ImageView view, String path) {
        Object model = path != null && path.startsWith("/") ? new File(path) : path;
        apply(Glide.with(context).load(model)).into(view);
    }

    private <T> RequestBuilder<T> apply(RequestBuilder<T> builder) {
        return option == null ? builder : builder.apply(option);
    }
}
