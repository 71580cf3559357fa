/*
 * Declares the verification-code, captcha and public-key calls as a Retrofit interface, with a
 * nested Factory that lazily creates and caches one proxy. Unlike the other services these are GET
 * requests. Their parameters travel in the URL query string, built from the QueryMap argument,
 * with each value's toString() text URL-encoded by Retrofit. Some calls also send extra headers
 * from a map.
 */
package com.ixvivex.kl.data.http.api;

import com.ixvivex.kl.data.http.KServiceFactory;
import com.ixvivex.kl.registered.model.CaptchaCodeBean;
import com.ixvivex.kl.registered.model.RandomCodeBean;
import com.ixvivex.kl.registered.model.RegisterCodeBean;
import com.ixvivex.kl.registered.model.VerifyCodeBean;
import com.ixvivex.kuliaobase.data.http.response.bean.ResultBean;

import io.reactivex.Flowable;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;

/**
 * getPublicTK and captchaCode take no arguments and send a bare GET. A null map, or a null key or
 * value in a query or header map, makes Retrofit fail the request.
 */
public interface VerifyCodeService {

    /**
     * Sends only query parameters, with no extra headers.
     */
    @GET("apply/registerCode")
    Flowable<Response<ResultBean<RegisterCodeBean>>> getRegisterCode(@QueryMap Map<String, Object> params);

    /**
     * The argument order is query map first, then header map. Both are Map<String, Object>, so
     * swapping them still compiles but puts the values in the wrong place.
     */
    @GET("apply/randomCode")
    Flowable<Response<ResultBean<RandomCodeBean>>> getRandomCode(@QueryMap Map<String, Object> params,
                                                                 @HeaderMap Map<String, Object> head);

    /**
     * Here the header map comes first and the query map second, the reverse of getRandomCode; the
     * later methods in this interface follow this order too.
     */
    @GET("apply/chkRegisterCode")
    Flowable<Response<ResultBean<RegisterCodeBean>>> getChkRegisterCode(@HeaderMap Map<String, Object> head,
                                                                        @QueryMap Map<String, Object> params);

    /**
     * 公钥
     */
    @GET("apply/publicTK")
    Flowable<Response<ResultBean<Map<String,String>>>> getPublicTK();


    /**
     * 验证码
     * @param params
     */
    @GET("apply/verifyCode")
    Flowable<Response<ResultBean<VerifyCodeBean>>> verifyCode(@QueryMap Map<String, Object> params);

    /**
     * 获取图形验证码
     */
    @GET("apply/captchaCode")
    Flowable<Response<ResultBean<CaptchaCodeBean>>> captchaCode();

    /**
     * 效验图形验证码
     * @param params
     */
    @GET("apply/chkCaptchaCode")
    Flowable<Response<ResultBean<CaptchaCodeBean>>> chkCaptchaCode(@HeaderMap Map<String, Object> head,@QueryMap Map<String, Object> params);

    /**
     * 获取密码重置的验证码
     * @param params
     */
    @GET("apply/passwdVerifyCode")
    Flowable<Response<ResultBean<VerifyCodeBean>>> pswverifyCode(@HeaderMap Map<String, Object> head, @QueryMap Map<String, Object> params);

    /**
     * Stores the single VerifyCodeService proxy in a static field.
     */
    class Factory extends KServiceFactory {
        private static VerifyCodeService verifyCodeService;

        /**
         * Synchronized so that concurrent first calls cannot build two proxies.
         */
        public static synchronized VerifyCodeService api() {
            if (verifyCodeService == null) {
                // Built from the inherited getRetrofit() on first use.
                verifyCodeService = new Factory().getRetrofit().create(VerifyCodeService.class);
            }
            // Returns the same proxy to every caller.
            return verifyCodeService;
        }
    }
}
