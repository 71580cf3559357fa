/*
 * Declares the two nearby-people calls as a Retrofit interface, with a nested Factory that creates
 * and caches a single proxy. Both methods POST a KDataBody and decode a list of NearPersonModel.
 */
package com.ixvivex.kl.data.http.api;

import com.ixvivex.kl.data.http.KServiceFactory;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.main.model.NearPersonModel;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;

import io.reactivex.Flowable;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * nearySave posts to nearby/user/find and nearyQuery to nearby/user/query, yet both return the
 * same list type. Only nearyQuery adds the httpCache:true request header.
 */
public interface NearbyService {


    /**
     * 同步经纬度
     *
     */
    @POST("nearby/user/find")
    Flowable<Response<ResultBean<List<NearPersonModel>>>> nearySave(@Body KDataBody kDataBody);

    /**
     * 附近的人
     *
     */
    @Headers({"httpCache:true"})
    @POST("nearby/user/query")
    Flowable<Response<ResultBean<List<NearPersonModel>>>> nearyQuery(@Body KDataBody kDataBody);
    /**
     * Holds the single proxy in a static field.
     */
    class Factory extends KServiceFactory {
        private static NearbyService nearbyService;
        /**
         * The class-level lock makes the first creation happen at most once.
         */
        public static synchronized NearbyService api(){
            if(nearbyService==null){
                // Created through the inherited getRetrofit() the first time.
                nearbyService = new Factory().getRetrofit().create(NearbyService.class);
            }
            // Returns the cached proxy.
            return nearbyService;
        }
    }
}
