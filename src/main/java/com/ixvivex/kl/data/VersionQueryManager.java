/*
 * Asks the server for the current app version with one POST and hands the result to a callback on
 * the main thread. A lazily created singleton shares a main-looper Handler and one Gson across
 * calls. query builds a client from the shared base client plus a TrafficLoadInterceptor and
 * enqueues the call; a network failure, a non-2xx status, a missing body or unparsable JSON each
 * end in failed(), and a parsed Version goes to next(). The reply is unwrapped twice: into the
 * ResultBean envelope, then its data as a Version.
 */
package com.ixvivex.kl.data;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixvivex.kl.personalhomepage.model.Version;
import com.ixvivex.kuliaobase.data.http.BaseServiceFactory;
import com.ixvivex.kuliaobase.data.http.interceptor.TrafficLoadInterceptor;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class VersionQueryManager {

    /**
     * OkHttp runs its callbacks on a background thread, so each callback here is posted through
     * this Handler to the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Gson gson = new Gson();
    private static final class Builder {
        /**
         * Holder idiom: MANAGER is created on the first getInstance call, and class initialization
         * makes that thread-safe.
         */
        private static final VersionQueryManager MANAGER = new VersionQueryManager();
    }
    private VersionQueryManager() { }

    public static VersionQueryManager getInstance() {
        return Builder.MANAGER;
    }


    public void query(@NonNull final VersionQueryCallBack callBack) {
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, "");
        Request.Builder requestBuilder = new Request.Builder().url("http://im.service.example" +
                "/get/Ver")
                .post(body)
                .header("appType", "KIM")
                .header("appVer", "AD")
                .header("Content-Type", "application/json");
        // newBuilder shares the base client's pool and settings; each query builds a new client
        // carrying the extra interceptor.
        OkHttpClient client = BaseServiceFactory.getHttpClient().newBuilder()
                .addInterceptor(new TrafficLoadInterceptor()).build();

        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.failed();
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // Closing the unread response frees its connection.
                    response.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.failed();
                        }
                    });
                    return;
                }

                final ResponseBody body = response.body();
                if (body == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.failed();
                        }
                    });
                    return;
                }
                Version parsed = null;
                try {
                    // string() reads the whole body and closes it, so the body can be read only
                    // once.
                    final ResultBean resultBean = gson.fromJson(body.string(), ResultBean.class);

                    if (resultBean != null) {
                        // The raw ResultBean leaves data without a concrete type, so it is written
                        // back to JSON and read again as a Version.
                        String json = gson.toJson(resultBean.data);
                        parsed = gson.fromJson(json, Version.class);
                    }
                } catch (JsonParseException e) {
                    parsed = null;
                }
                final Version version = parsed;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (version == null) {
                            callBack.failed();
                            return;
                        }
                        callBack.next(version);
                    }
                });
            }
        });
    }

    public interface VersionQueryCallBack {
        void next(@NonNull Version version);

        void failed();
    }


}
