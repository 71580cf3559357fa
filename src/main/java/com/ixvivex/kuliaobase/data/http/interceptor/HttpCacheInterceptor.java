package com.ixvivex.kuliaobase.data.http.interceptor;

import com.ixvivex.kuliaobase.app.KBaseApp;
import com.ixvivex.kuliaobase.utils.Utils;

import java.io.File;
import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * 带 "httpCache:true" 头的请求：成功的响应体存到缓存目录，网络失败时返回缓存的响应。
 * 键 = md5(url + actNo + 请求体)。
 */
public class HttpCacheInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!"true".equals(request.header("httpCache"))) {
            return chain.proceed(request);
        }
        request = request.newBuilder().removeHeader("httpCache").build();
        Buffer buffer = new Buffer();
        if (request.body() != null) {
            request.body().writeTo(buffer);
        }
        File file = new File(new File(KBaseApp.context.getCacheDir(), "http_cache"),
                Utils.md5(request.url() + "|" + request.header("actNo") + "|" + buffer.readUtf8()));
        try {
            Response response = chain.proceed(request);
            if (response.isSuccessful() && response.body() != null) {
                MediaType type = response.body().contentType();
                byte[] bytes = response.body().bytes();
                file.getParentFile().mkdirs();
                try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                    sink.write(bytes);
                }
                return response.newBuilder().body(ResponseBody.create(type, bytes)).build();
            }
            return response;
        } catch (IOException e) {
            if (!file.exists()) {
                throw e;
            }
            try (BufferedSource source = Okio.buffer(Okio.source(file))) {
                return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK (cache)")
                        .body(ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), source.readByteArray()))
                        .build();
            }
        }
    }
}
