/*
 * Declares the login and logout calls as a Retrofit interface, with a nested Factory that lazily
 * creates and caches one proxy. Both calls POST a KDataBody and emit a Response wrapping a
 * ResultBean of UserInfo when subscribed.
 */
package com.ixvivex.kl.data.http.api;

import com.ixvivex.kl.data.http.KServiceFactory;
import com.ixvivex.kl.data.http.bean.KDataBody;
import com.ixvivex.kl.personalhomepage.model.UserInfo;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;

import io.reactivex.Flowable;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface LoginService {

    /**
     * Logout decodes its reply into the same UserInfo type that login uses.
     */
    @POST("im-act/logout")
    Flowable<Response<ResultBean<UserInfo>>> logout(@Body KDataBody kDataBody);


    /**
     * Login sends extra headers from the map next to the body; Retrofit fails the request if the
     * map, a header name or a header value is null, and sends each value as its toString() text.
     */
    @POST("im-act/login")
    Flowable<Response<ResultBean<UserInfo>>> login(@HeaderMap Map<String, Object> head,
                                                   @Body KDataBody kDataBody);



    /**
     * Keeps one LoginService proxy in a static field.
     */
    class Factory extends KServiceFactory {
        private static LoginService loginService;
        /**
         * Synchronized so that concurrent first calls cannot create two proxies.
         */
        public static synchronized LoginService api() {
            if (loginService == null) {
                // Created from the inherited getRetrofit() on first use.
                loginService = new Factory().getRetrofit().create(LoginService.class);
            }
            // Returns the same proxy to every caller.
            return loginService;
        }
    }
}
