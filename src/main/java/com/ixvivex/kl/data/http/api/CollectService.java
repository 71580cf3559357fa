/*
 * Retrofit interface for the collect endpoints: each method POSTs a KDataBody and emits, as an
 * RxJava Flowable, the raw Retrofit Response around a ResultBean. Factory.api lazily creates one
 * shared implementation from KServiceFactory's Retrofit.
 */
package com.ixvivex.kl.data.http.api;

import com.ixvivex.kl.collect.bean.CollectBean;
import com.ixvivex.kl.data.http.KServiceFactory;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;

import io.reactivex.Flowable;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface CollectService {

    /**
     * Only this query carries the httpCache header; adding and deleting do not.
     */
    @POST(APIPath.Collect.QUERY_COLLECT_LIST)
    @Headers("httpCache:true")
    Flowable<Response<ResultBean<List<CollectBean>>>> queryCollectList(@Body KDataBody body);

    @POST(APIPath.Collect.ADD_COLLECT)
    Flowable<Response<ResultBean<Object>>> addCollect(@Body KDataBody body);

    @POST(APIPath.Collect.DELETE_COLLECT_BY_ID)
    Flowable<Response<ResultBean<Object>>> deleteCollectById(@Body KDataBody body);

    class Factory extends KServiceFactory {
        private static CollectService service;

        /**
         * synchronized so that concurrent first calls create a single instance; later calls return
         * the cached one.
         */
        public static synchronized CollectService api() {
            if (service == null) {
                service = new Factory().getRetrofit().create(CollectService.class);
            }
            return service;
        }
    }
}
