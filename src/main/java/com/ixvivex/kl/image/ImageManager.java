/*
 * Entry point for image and file network work, held as a single instance. Uploads and downloads
 * each create a new UploadImage or DownloadFile and hand it the shared HTTP client from
 * BaseServiceFactory. Loading is exposed through net(), backed by Glide, and local(). Cache
 * clearing calls Glide directly, and runOnUI moves callbacks to the main thread. The single
 * instance lives in the nested Builder class, and the JVM creates it once, the first time
 * getInstance reads Builder.MANAGER.
 */
package com.ixvivex.kl.image;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.StringDef;

import com.bumptech.glide.Glide;
import com.ixvivex.kl.image.callback.DownloadCallback;
import com.ixvivex.kl.image.callback.UploadCallBack;
import com.ixvivex.kl.image.callback.UploadFileCallBack;
import com.ixvivex.kl.image.download.DownloadFile;
import com.ixvivex.kl.image.load.GlideLoad;
import com.ixvivex.kl.image.load.ImageLoad;
import com.ixvivex.kl.image.load.LocalLoad;
import com.ixvivex.kl.image.upload.DataBean;
import com.ixvivex.kl.image.upload.UploadImage;
import com.ixvivex.kl.main.KlApplication;
import com.ixvivex.kuliaobase.data.http.BaseServiceFactory;
import com.ixvivex.kuliaobase.utils.ThreadUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

public class ImageManager {

    /**
     * Created when the class loads. Because it is bound to the main Looper, posts from any thread
     * run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    //上传Module
    public static final String MODULE_APP_LOG = "app-log";
    /**
     * Every module name passed to upload or download must be one of these constants, as listed in
     * the Module annotation below.
     */
    public static final String MODULE_IM_AVATAR = "im-avatar";
    public static final String MODULE_IM_GROUP = "im-group";
    public static final String MODULE_IM_CHAT = "im-chat";
    public static final String MODULE_IM_DYNAMIC = "im-dynamic";
    public static final String MODULE_IM_EXP = "im-exp";
    public static final String MODULE_HEALTH_SHOES = "health-shoes";
    public static final String MODULE_FIND_MATE = "find-mate";

    private ImageManager() {
    }

    public static ImageManager getInstance() {
        return Builder.MANAGER;
    }

    /**
     * 上传图片
     *
     * @param module   模块
     * @param paths    paths
     * @param callBack 回调
     */
    public void upload(@Module String module, @NonNull List<String> paths, @NonNull UploadCallBack callBack, boolean flash) {
        // A new UploadImage is created per call, and the flash flag is passed straight through to
        // it.
        new UploadImage().upload(BaseServiceFactory.getHttpClient(), module, paths, callBack, flash);
    }

    /**
     * 上传单文件
     *
     * @param paths    paths
     * @param callBack 回调
     */
    public void upload(@Module String module, @NonNull String paths, @NonNull UploadFileCallBack callBack, boolean flash) {
        // The single-file overload wraps the path in a one-element list and adapts
        // UploadFileCallBack to UploadCallBack. next forwards only the first element, so an empty
        // result list would throw IndexOutOfBoundsException.
        List<String> data = new ArrayList<>();
        data.add(paths);
        new UploadImage().upload(BaseServiceFactory.getHttpClient(), module, data, new UploadCallBack() {

            @Override
            public void next(List<DataBean> data) {
                callBack.next(data.get(0));
            }

            @Override
            public void failed(int code, String msg) {
                callBack.failed(code, msg);
            }

            @Override
            public void permissionDenied() {
                // Runs UploadCallBack's own permissionDenied before forwarding the event to the
                // caller's callback.
                super.permissionDenied();
                callBack.permissionDenied();
            }
        }, flash);
    }

    /**
     * 上传图片
     *
     * @param module   模块
     * @param paths    paths
     * @param callBack 回调
     */
    public void upload(@Module String module, @NonNull List<String> paths, @NonNull UploadCallBack callBack) {
        // Same as the flash overload above, except that it calls the UploadImage.upload variant
        // that takes no flash argument.
        new UploadImage().upload(BaseServiceFactory.getHttpClient(), module, paths, callBack);
    }

    /**
     * 上传单文件
     *
     * @param paths    paths
     * @param callBack 回调
     */
    public void upload(@Module String module, @NonNull String paths, @NonNull UploadFileCallBack callBack) {
        // Adapts the callback in the same way as the flash single-file overload, using the variant
        // without flash.
        List<String> data = new ArrayList<>();
        data.add(paths);
        new UploadImage().upload(BaseServiceFactory.getHttpClient(), module, data, new UploadCallBack() {

            @Override
            public void next(List<DataBean> data) {
                callBack.next(data.get(0));
            }

            @Override
            public void failed(int code, String msg) {
                callBack.failed(code, msg);
            }

            @Override
            public void permissionDenied() {
                super.permissionDenied();
                callBack.permissionDenied();
            }
        });
    }

    /**
     * 下载文件
     *
     * @param module   module
     * @param url      url
     * @param fileName fileName
     * @param callback callback
     */
    public void download(@NonNull @Module String module, @NonNull String url, @NonNull String fileName, @NonNull DownloadCallback callback) {
        // Delegates to the five-argument overload with dirPath set to an empty string.
        download(module, url, fileName, "", callback);
    }

    /**
     * 下载文件
     *
     * @param module   模块
     * @param url      地址
     * @param fileName 保存的文件名
     * @param dirPath  文件夹路径
     * @param callback callback
     */
    public void download(@NonNull @Module String module, @NonNull String url, @NonNull String fileName, @NonNull String dirPath, @NonNull DownloadCallback callback) {
        new DownloadFile().download(BaseServiceFactory.getHttpClient(), module, url, fileName, dirPath, callback);
    }

    /**
     * Each call returns a new loader, so callers do not share loader state.
     */
    public ImageLoad net() {
        return new GlideLoad();
    }

    public LocalLoad local() {
        return new LocalLoad();
    }

    public void runOnUI(UICallBack callBack) {
        // On the main thread the callback runs synchronously, before runOnUI returns. From any
        // other thread it is posted and runs later, in main-queue order.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.next();
                }
            });
        } else {
            callBack.next();
        }
    }

    public void clear() {
        // Glide requires clearMemory on the main thread and clearDiskCache off it, so clear() must
        // be called from the main thread. The disk part is moved to a worker by clearDiskCache.
        clearMemory();
        clearDiskCache();
    }

    public void clearMemory() {
        Glide.get(KlApplication.getContext()).clearMemory();
    }

    public void clearDiskCache() {
        // Handed to ThreadUtils.runOnThread because Glide's clearDiskCache rejects being called on
        // the main thread.
        ThreadUtils.runOnThread(new ThreadUtils.ThreadCallBack() {
            @Override
            public void next() {
                Glide.get(KlApplication.getContext()).clearDiskCache();
            }
        });
    }

    public interface UICallBack {
        void next();
    }

    /**
     * 限定参数
     */
    @StringDef({
            // A new module needs both a constant above and an entry here. Retention is CLASS, so
            // only lint checks @Module arguments, and nothing validates the string at runtime.
            MODULE_APP_LOG,
            MODULE_IM_AVATAR,
            MODULE_IM_GROUP,
            MODULE_IM_CHAT,
            MODULE_IM_DYNAMIC,
            MODULE_IM_EXP,
            MODULE_HEALTH_SHOES,
            MODULE_FIND_MATE
    })
    @Target({ElementType.PARAMETER, ElementType.FIELD})
    @Retention(RetentionPolicy.CLASS)
    public @interface Module {
    }

    /**
     * A holder class: MANAGER is created when this class is first initialized, which happens on
     * the first getInstance call.
     */
    public static final class Builder {
        private static final ImageManager MANAGER = new ImageManager();
    }
}
