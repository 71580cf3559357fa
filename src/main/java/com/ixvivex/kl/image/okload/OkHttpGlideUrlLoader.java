/*
 * Lets Glide load a GlideUrl as an InputStream through the OkHttp client from BaseServiceFactory.
 * Glide calls the Factory's build to get a loader, then calls buildLoadData, which pairs the URL,
 * used as the source key, with an OkHttpFetcher that does the actual request.
 */
package com.ixvivex.kl.image.okload;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.ixvivex.kuliaobase.data.http.BaseServiceFactory;

import java.io.InputStream;

/**
 * 使用 OkHttp 加载 GlideUrl 的 loader
 */
public final class OkHttpGlideUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    /**
     * Width, height and options are ignored, and each call builds a new OkHttpFetcher with
     * whatever client getHttpClient returns at that moment.
     */
    @Override
    @Nullable
    public ModelLoader.LoadData<InputStream> buildLoadData(@NonNull GlideUrl model, int width, int height,
                                                     @NonNull Options options) {
        return new ModelLoader.LoadData<>(model, new OkHttpFetcher(BaseServiceFactory.getHttpClient(), model));
    }

    /**
     * Accepts every GlideUrl, so this loader never declines a URL.
     */
    @Override
    public boolean handles(@NonNull GlideUrl url) {
        return true;
    }


    public static final class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {

        /**
         * Each build returns a new stateless loader, so teardown has nothing to release.
         */
        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new OkHttpGlideUrlLoader();
        }

        @Override
        public void teardown() {

        }
    }
}
