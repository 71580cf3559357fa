package com.ixvivex.kl.view.banner;

import android.content.Context;
import android.widget.ImageView;

import com.ixvivex.kl.image.ImageManager;
import com.youth.banner.loader.ImageLoader;

/**
 * Banner image loader: the path is a sticker-store file id (module im-exp) or a URL.
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        ImageManager.getInstance().net()
                .setModule(ImageManager.MODULE_IM_EXP)
                .setType("https://files.example:7443/api/fs/get/%s?fileId=%s")
                .setImageId(String.valueOf(path))
                .load(context, imageView, null);
    }
}
