/*
 * Declares a Retrofit interface with two POST endpoints: one takes a header map and returns a
 * Version result, and the other posts a KDataBody with headers and returns a string result. Each
 * emits the raw Response through an RxJava Flowable. The nested Factory builds one shared
 * implementation from the inherited Retrofit instance on first use.
 */
package com.ixvivex.kl.data.http.api;

import com.ixvivex.kl.data.http.KServiceFactory;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.personalhomepage.model.Version;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;

import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface VersionService {

    @POST("app-svr/version/query")
    Flowable<Response<ResultBean<Version>>> query(@HeaderMap HashMap<String, Object> header);

    @POST("app-svr/feedback/submit")
    Flowable<Response<ResultBean<String>>> submit(@HeaderMap Map<String, Object> headerMap,
                                                  @Body KDataBody body);

    class Factory extends KServiceFactory {
        private static VersionService service;

        /**
         * Synchronized, so concurrent first calls still create only one instance.
         */
        public synchronized static VersionService api() {
            if (service == null) {
                service = new Factory().getRetrofit().create(VersionService.class);
            }
            return service;
        }
    }
}
