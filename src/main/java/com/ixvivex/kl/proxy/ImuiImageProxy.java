/*
 * Serves the IM UI's image requests through ImageManager's network loader. Each method sets a
 * module, a URL template, an image id and usually RequestOptions, then ends in one terminal call:
 * load into an ImageView, bitmap, gif or file. Personal and group avatars use fixed modules and a
 * 200x200 thumbnail template, and chat previews use a 400x400 thumbnail. Full chat images,
 * expressions, gifs and saved files use the plain file-fetch template. The template is passed to
 * setType unformatted, with its two %s slots still open.
 */
package com.ixvivex.kl.proxy;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ixvivex.kimui.proxy.ImuiImage;
import com.ixvivex.kl.image.ImageManager;
import com.ixvivex.kl.image.callback.ImageLoadCallback;

import java.io.File;

public class ImuiImageProxy implements ImuiImage.Proxy {

    /**
     * The user number is the image id, and passing null as the callback means the load result is
     * not reported.
     */
    @Override
    public void loadAvatar(String userNo, ImageView view, RequestOptions option) {
        ImageManager.getInstance().net().setModule(ImageManager.MODULE_IM_AVATAR)
                .setType("https://im.service.example:7443/api/thumbnail/%s?fileId=%s&size=200x200")
                .setImageId(userNo)
                .setOption(option)
                .load(view, null);
    }

    @Override
    public void loadGroupAvatar(String groupNo, ImageView view, RequestOptions option) {
        ImageManager.getInstance().net().setModule(ImageManager.MODULE_IM_GROUP)
                .setType("https://im.service.example:7443/api/thumbnail/%s?fileId=%s&size=200x200")
                .setImageId(groupNo)
                .setOption(option)
                .load(view, null);
    }

    /**
     * The caller chooses the module, and all four load events (start, error, expire, finish) are
     * forwarded when callback is non-null.
     */
    @Override
    public void loadChat(String middleKey, String module, ImageView view, ImuiImage.ImageLoadCallback callback) {
        ImageManager.getInstance().net().setModule(module)
                .setType("https://im.service.example:7443/api/fs/get/%s?fileId=%s")
                .setImageId(middleKey)
                .load(view, new ImageLoadCallback(){

                    @Override
                    public void start() {
                        if(callback!=null) {
                            callback.start();
                        }
                    }

                    @Override
                    public void error(String msg) {
                        if(callback!=null) {
                            callback.error(msg);
                        }
                    }

                    @Override
                    public void expire(String msg) {
                        if(callback!=null) {
                            callback.expire(msg);
                        }
                    }

                    @Override
                    public void finish() {
                        if(callback!=null) {
                            callback.finish();
                        }
                    }
                });
    }

    /**
     * Only error and expire are overridden and forwarded to the UI callback; start and finish are
     * not passed on.
     */
    @Override
    public void loadExp(String url, String module, ImageView view, RequestOptions option, ImuiImage.ImageLoadCallback callback) {
        ImageManager.getInstance().net().setModule(module)
                .setType("https://im.service.example:7443/api/fs/get/%s?fileId=%s")
                .setImageId(url)
                .setOption(option)
                .load(view, new ImageLoadCallback() {
                    @Override
                    public void error(String msg) {
                        if (callback != null) {
                            callback.error(msg);
                        }
                    }

                    @Override
                    public void expire(String msg) {
                        if (callback != null) {
                            callback.expire(msg);
                        }
                    }
                });
    }

    /**
     * Delivers a 400x400 thumbnail as a bitmap to the given target instead of loading it into an
     * ImageView.
     */
    @Override
    public void loadPicFromChat(String picUrl, String module, RequestOptions option, RequestListener listener, SimpleTarget targer) {
        ImageManager.getInstance().net().setModule(module)
                .setType("https://im.service.example:7443/api/thumbnail/%s?fileId=%s&size=400x400")
                .setImageId(picUrl)
                .setOption(option)
                .bitmap(listener, targer);
    }

    /**
     * Loads through the loader's gif path into imageView, using the full-file template instead of
     * a thumbnail.
     */
    @Override
    public void loadPicBitmapFromChat(String picUrl, String module, RequestOptions option, RequestListener listener, ImageView imageView) {
        ImageManager.getInstance().net().setModule(module)
                .setType("https://im.service.example:7443/api/fs/get/%s?fileId=%s")
                .setImageId(picUrl)
                .setOption(option)
                .gif(listener, imageView);
    }

    /**
     * Uses the local loader with the drawable resource id loadingGif and makes no network request.
     */
    @Override
    public void loadLocal(Context context,ImageView loading,int loadingGif) {
        ImageManager.getInstance().local().loadDrawableId(context,loading, loadingGif);
    }

    /**
     * Fetches the full file as a File for fileTarget, with no RequestOptions applied.
     */
    @Override
    public void saveImageToLocal(String picUrl, String module, RequestListener<File> fileListener, SimpleTarget<File> fileTarget) {
        ImageManager.getInstance().net().setModule(module)
                .setType("https://im.service.example:7443/api/fs/get/%s?fileId=%s")
                .setImageId(picUrl)
                .file(fileListener, fileTarget);
    }

    /**
     * Same module and 200x200 template as loadGroupAvatar, but the result goes as a Bitmap to
     * target for notifications.
     */
    @Override
    public void loadNoticeGroupAvatar(String imageId, RequestOptions avatarOption, RequestListener listener, SimpleTarget<Bitmap> target) {
        ImageManager.getInstance().net().setModule(ImageManager.MODULE_IM_GROUP)
                .setType("https://im.service.example:7443/api/thumbnail/%s?fileId=%s&size=200x200")
                .setImageId(imageId)
                .setOption(avatarOption)
                .bitmap(listener, target);
    }

    /**
     * Same as loadAvatar's module and template, with the result delivered as a Bitmap to target.
     */
    @Override
    public void loadNoticeAvatar(String imageId, RequestOptions avatarOption, RequestListener listener, SimpleTarget<Bitmap> target) {
        ImageManager.getInstance().net().setModule(ImageManager.MODULE_IM_AVATAR)
                .setType("https://im.service.example:7443/api/thumbnail/%s?fileId=%s&size=200x200")
                .setImageId(imageId)
                .setOption(avatarOption)
                .bitmap(listener, target);
    }
}
