/*
 * Declares the account registration call as a Retrofit interface, with a nested Factory that
 * lazily creates and caches its proxy. The call POSTs a KDataBody plus extra headers and decodes a
 * ResultBean whose payload is a map of strings to strings.
 */
package com.ixvivex.kl.data.http.api;

import com.ixvivex.kl.data.http.KServiceFactory;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;

import io.reactivex.Flowable;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

/**
 * Retrofit fails the request if the header map, or any key or value in it, is null.
 */
public interface RegisterService {


    /**
     * 注册账号
     */
    @POST("im-act/register")
    Flowable<Response<ResultBean<Map<String,String>>>> submitRegisterUserInfo(@HeaderMap Map<String, Object> head,
                                                                              @Body  KDataBody kDataBody);


    /**
     * Keeps the single RegisterService proxy in a static field.
     */
    class Factory extends KServiceFactory {
        private static RegisterService registerService;

        /**
         * Synchronized so that concurrent first calls create one proxy.
         */
        public static synchronized RegisterService api() {
            if (registerService == null) {
                // Built from the inherited getRetrofit() on first use.
                registerService = new Factory().getRetrofit().create(RegisterService.class);
            }
            // Returns the same proxy to every caller.
            return registerService;
        }
    }
}
