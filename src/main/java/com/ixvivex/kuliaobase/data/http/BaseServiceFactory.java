package com.ixvivex.kuliaobase.data.http;

import android.text.TextUtils;

import com.ixvivex.ixvivex.BuildConfig;
import com.ixvivex.kuliaobase.data.http.interceptor.CommonHeaderInterceptor;
import com.ixvivex.kuliaobase.data.http.interceptor.HttpCacheInterceptor;
import com.ixvivex.kuliaobase.data.http.interceptor.TrafficLoadInterceptor;
import com.ixvivex.kuliaobase.data.http.livedata.HttpLiveDataWrapper;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 服务工厂：共享 OkHttpClient，子类给出 baseUrl（null 时用 BuildConfig.BASE_URL）和额外拦截器
 */
public abstract class BaseServiceFactory {

    private static OkHttpClient sHttpClient;

    public abstract String baseUrl();

    public abstract Interceptor[] addInterceptor();

    /**
     * 共享的基础客户端（只含超时设置），其它客户端由它 newBuilder 派生
     */
    public static synchronized OkHttpClient getHttpClient() {
        if (sHttpClient == null) {
            sHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return sHttpClient;
    }

    public Retrofit getRetrofit() {
        OkHttpClient.Builder builder = getHttpClient().newBuilder()
                .addInterceptor(new CommonHeaderInterceptor())
                .addInterceptor(new HttpCacheInterceptor())
                .addInterceptor(new TrafficLoadInterceptor());
        Interceptor[] interceptors = addInterceptor();
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        String url = baseUrl();
        return new Retrofit.Builder()
                .baseUrl(TextUtils.isEmpty(url) ? BuildConfig.BASE_URL : url)
                .client(builder.build())
                .addCallAdapterFactory(HttpLiveDataWrapper.FACTORY)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
